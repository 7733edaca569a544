/*
 * Hosts the task-management pages in a view pager with swiping disabled. Pages change only through
 * the bottom navigation bar: local tasks are page 0 and online tasks are page 1. Leaving is
 * allowed only once SDKTaskDataDBHelper reports a current task, and the activity then finishes
 * with RESULT_OK and an empty extras bundle. With no current task, leaving shows a prompt instead.
 * On the onBackPressed path that prompt also offers to clear the stored user and login time and
 * end the process.
 */
package com.pritalio.soil.monitoring.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MenuItem;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.pritalio.io.controls.NoScrollViewPager;
import com.pritalio.io.data.SDKTaskDataDBHelper;
import com.pritalio.io.utils.PropertyHelper;
import com.pritalio.soil.monitoring.R;
import com.pritalio.soil.monitoring.adapter.tasks.ViewPagerAdapter;

public class TaskManageActivity extends AppCompatActivity implements BottomNavigationView.OnNavigationItemSelectedListener  {

    private BottomNavigationView bottomNavigationView;
    private NoScrollViewPager viewPager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pageview);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        getSupportActionBar().setTitle(R.string.drawer_item_2_1);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);

        this.viewPager = (NoScrollViewPager) findViewById(R.id.viewpager);
        // Keeps up to two pages on each side alive, so switching tabs does not rebuild them.
        this.viewPager.setOffscreenPageLimit(2);
        this.viewPager.setScroll(false);   //此处是禁用滑动
        this.viewPager.setAdapter(new ViewPagerAdapter(getSupportFragmentManager()));
        this.bottomNavigationView = (BottomNavigationView) findViewById(R.id.navigation);
        this.bottomNavigationView.inflateMenu(R.menu.menu_taskmanage);
        this.bottomNavigationView.setOnNavigationItemSelectedListener(this);
        // Selecting the local item here triggers onNavigationItemSelected, so the screen opens on
        // page 0.
        this.bottomNavigationView.setSelectedItemId(R.id.navigation_tasks_local);
    }


    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        switch(item.getItemId()){
            case R.id.navigation_tasks_local:
                this.viewPager.setCurrentItem(0);
                break;
            case R.id.navigation_tasks_online:
                this.viewPager.setCurrentItem(1);
                break;
        }
        // Returning false tells the navigation view not to mark the item itself, so it is checked
        // here by hand.
        item.setChecked(true);
        return false;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            // The up arrow goes through onBackPressed, so it gets the same current-task check.
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    public NoScrollViewPager getViewPager() {
        return viewPager;
    }

    @Override
    public void onBackPressed() {
        // With a current task the activity returns RESULT_OK with an empty bundle as extras.
        if (SDKTaskDataDBHelper.getInstance().getCurrentTask() != null) {
            Intent intent = new Intent();
            Bundle bundle = new Bundle();
            setResult(RESULT_OK, intent.putExtras(bundle));
            finish();
            super.onBackPressed();
        } else {
            AlertDialog dialog = new AlertDialog.Builder(this)
                    .setMessage("请设置当前调查任务")
                    .setNegativeButton("退出程序", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            // Removes the stored user and login time, closes every activity in
                            // this task's stack and then ends the process.
                            PropertyHelper.removeUserProperty("user");
                            PropertyHelper.removeUserProperty("logintime");
                            TaskManageActivity.this.finishAffinity();
                            System.exit(0);
                        }
                    }).setPositiveButton("确定", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            dialogInterface.dismiss();
                        }
                    }).create();
            dialog.setCanceledOnTouchOutside(true);
            dialog.show();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key is always consumed here (returns true), so this path uses its own check and
        // a button-less prompt, which is dismissed by touching outside it.
        if (keyCode == KeyEvent.KEYCODE_BACK) { // 监控/拦截/屏蔽返回键
            if (SDKTaskDataDBHelper.getInstance().getCurrentTask() != null) {
                Intent intent = new Intent();
                Bundle bundle = new Bundle();
                setResult(RESULT_OK, intent.putExtras(bundle));
                finish();
            } else {
                AlertDialog dialog = new AlertDialog.Builder(this)
                        .setMessage("请设置当前调查任务")
                        .create();
                dialog.setCanceledOnTouchOutside(true);
                dialog.show();
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
