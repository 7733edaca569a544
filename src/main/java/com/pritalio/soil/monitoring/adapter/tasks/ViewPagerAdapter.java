package com.pritalio.soil.monitoring.adapter.tasks;

import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.pritalio.soil.monitoring.fragment.taskmanage.Fragment_Page_Local;
import com.pritalio.soil.monitoring.fragment.taskmanage.Fragment_Page_Online;

/**
 * 任务管理的两页：本地任务、在线任务；getItem 返回已加入的页面实例
 */
public class ViewPagerAdapter extends FragmentPagerAdapter {
    private Fragment[] mFragments = new Fragment[]{new Fragment_Page_Local(), new Fragment_Page_Online()};

    public ViewPagerAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public Fragment getItem(int position) {
        return mFragments[position];
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // 重建时 FragmentManager 恢复的页面替换缓存
        mFragments[position] = (Fragment) super.instantiateItem(container, position);
        return mFragments[position];
    }

    @Override
    public int getCount() {
        return mFragments.length;
    }
}
