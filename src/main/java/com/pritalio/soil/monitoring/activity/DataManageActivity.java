/*
 * Hosts data management as two fixed pages, the attribute table and the map, switched from the
 * bottom navigation. The toolbar menu toggles the track layer and exports the current task, both
 * through shared singletons. Returning from the object editor rebinds the shared MapHelper to this
 * screen's map control.
 */
package com.pritalio.soil.monitoring.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.pritalio.io.controls.NoScrollViewPager;
import com.pritalio.io.data.SDKTaskDataDBHelper;
import com.pritalio.io.map.MapHelper;
import com.pritalio.soil.monitoring.R;
import com.pritalio.soil.monitoring.fragment.datamanage.Fragment_Page_Attr;
import com.pritalio.soil.monitoring.fragment.datamanage.Fragment_Page_Spatial;
import com.pritalio.soil.monitoring.statics.Constants;
import com.pritalio.soil.monitoring.statics.DataExport;

import srs.tools.MapControl;

/**
 * 数据管理：属性表与地图两页，地图页的对象列表在右侧抽屉中
 */
public class DataManageActivity extends AppCompatActivity {
    private NoScrollViewPager viewPager;
    /**
     * Both pages are made once with the activity and handed out by index: position 0 is the
     * attribute page and 1 the map page.
     */
    private final Fragment[] pages = {new Fragment_Page_Attr(), new Fragment_Page_Spatial()};
    /**
     * Starts false, so the first tap on the track item asks MapHelper to show the track and the
     * next to hide it.
     */
    private boolean showTrack = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_datamanage);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle(R.string.drawer_item_2_2);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        viewPager = findViewById(R.id.viewpager);
        // Swiping is turned off, leaving the bottom navigation as the way to change page.
        viewPager.setScroll(false);
        viewPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                return pages[position];
            }

            @Override
            public int getCount() {
                return pages.length;
            }
        });
        BottomNavigationView bottomNavigationView = findViewById(R.id.navigation);
        bottomNavigationView.inflateMenu(R.menu.menu_datamanage);
        bottomNavigationView.setOnNavigationItemSelectedListener(new BottomNavigationView.OnNavigationItemSelectedListener() {
            @Override
            public boolean onNavigationItemSelected(MenuItem item) {
                // The menu item's order is used as the page index, so the items in menu_datamanage
                // must be ordered 0 and 1 to match pages.
                viewPager.setCurrentItem(item.getOrder());
                return true;
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                return true;
            case R.id.navigation_datanamage_track:
                showTrack = !showTrack;
                MapHelper.getInstance().loadTrack(showTrack);
                return true;
            case R.id.navigation_datanamage_export:
                // Exports the task SDKTaskDataDBHelper reports as current, whichever page is
                // showing.
                DataExport.init(this, SDKTaskDataDBHelper.getInstance().getCurrentTask());
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // resultCode is not checked, so the rebind also happens when editing was cancelled.
        if (requestCode == Constants.ObjectEditActivity_CODE) {
            // 编辑页使用了自己的地图控件，返回后重新绑定本页地图并刷新对象
            MapHelper.getInstance().initMapControl((MapControl) findViewById(R.id.map_control), true, 2);
            MapHelper.getInstance().refreshObject();
        }
    }
}
