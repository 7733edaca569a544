/*
 * Builds a dialog whose only content is a ViewPager with one page per path. The adapter creates
 * each page when the pager asks for it and removes it when the pager drops it.
 */
package com.pritalio.io.controls;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.pritalio.io.R;
import com.pritalio.io.utils.PhotoHelper;

import java.util.List;

/**
 * 照片查看窗口：左右翻看照片，从第 index 张开始，点击照片关闭
 */
public class PhotoShowDialog extends Dialog {

    public PhotoShowDialog(Context context, final List<String> paths, int index) {
        super(context, R.style.Dialog);
        ViewPager viewPager = new ViewPager(context);
        viewPager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return paths.size();
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                // instantiateItem returns the ImageView itself as the page key, so a page matches
                // its key only by identity.
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                ImageView imageView = new ImageView(container.getContext());
                // The bitmap is decoded on the calling thread each time the page is created. A
                // page that the pager dropped is decoded again when it comes back.
                imageView.setImageBitmap(PhotoHelper.getFitSampleBitmap(paths.get(position), 1024, 1024));
                imageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dismiss();
                    }
                });
                container.addView(imageView);
                return imageView;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }
        });
        // Set after the adapter so the pager knows the count; ViewPager clamps an index past the
        // end to the last page.
        viewPager.setCurrentItem(index);
        setContentView(viewPager);
    }
}
