/*
 * Shows a welcome pager, checks runtime permissions and then opens a screen chosen by the stored
 * user type. onCreate builds the views and the pager, then calls checkAndRequestPermissions. Once
 * every required permission is granted, either at once or in onRequestPermissionsResult, and the
 * pager holds a single image, CountDown runs. With a cached login it shows a three-second
 * countdown and then calls toNextActivity. Without one it starts a login whose result arrives in
 * loginChangedListener, which routes by user type the same way.
 */
package com.pritalio.soil.monitoring.activity;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.bumptech.glide.Glide;
import com.pritalio.io.data.TaskListDBHelper;
import com.pritalio.io.utils.PropertyHelper;
import com.pritalio.soil.monitoring.R;
import com.pritalio.soil.monitoring.statics.Constants;
import com.pritalio.soil.monitoring.statics.LoginChangedListener;
import com.pritalio.soil.monitoring.statics.UserLogin;

import java.util.ArrayList;
import java.util.List;

public class WelcomeActivity extends AppCompatActivity implements View.OnClickListener {
    private Context context;

    private ViewPager viewPager;
    private Button btn;
    /**
     * One ImageView per page, built in initCarousel and handed out by MyAdapter.instantiateItem,
     * so its size must match images.length.
     */
    private List<ImageView> iamgeList;
    private LinearLayout linearLayout;
    private ImageView lan_Iv;
    private TextView txtCount;
    /**
     * Pixel distance between the left edges of the first two indicator dots, measured after
     * layout; the sliding indicator moves this far per page.
     */
    private int pointWidth;
    /**
     * Permissions from Constants.REQUIRED_PERMISSION_LIST that were not granted at startup;
     * entries are removed as grants arrive.
     */
    private List<String> missingPermission = new ArrayList<>();
    private final int REQUEST_PERMISSION_CODE = 12345;
    private boolean isPermissionReasy = false;
    /**
     * One drawable per page; its length decides whether dots, the sliding indicator and the
     * automatic countdown are used.
     */
    private int[] images = {R.drawable.welcome};
    /**
     * Countdown length in seconds; multiplied by 1000 for the timer.
     */
    private int tim = 3;
    /**
     * Created only when a cached login exists, and cancelled in onDestroy so it cannot call
     * toNextActivity after the activity is destroyed.
     */
    private CountDownTimer mDownTimer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must precede setContentView, because requesting a window feature after content is added
        // throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_welcome_page);
        context = this;
        initView();
        initCarousel();
        // Runs last because CountDown, which can be reached from here, uses txtCount and the
        // images set up by the two calls above.
        checkAndRequestPermissions();
    }


    private void initView() {
        lan_Iv = (ImageView) findViewById(R.id.lan_Iv);
        linearLayout = (LinearLayout) findViewById(R.id.ll);
        btn = (Button) findViewById(R.id.btn);
        btn.setOnClickListener(this);
        viewPager = (ViewPager) findViewById(R.id.vp);
        iamgeList = new ArrayList<>();
        txtCount = findViewById(R.id.txt_count);
        // Stays hidden unless CountDown finds a cached login.
        txtCount.setVisibility(View.GONE);
    }

    private void initCarousel() {
        // 初始化图标
        for (int i = 0; i < images.length; i++) {
            ImageView imageview = new ImageView(this);
            imageview.setScaleType(ImageView.ScaleType.CENTER);
            iamgeList.add(imageview);
        }

        // 根据规则动态初始化小点
        if (images.length > 1) {
            for (int i = 0; i < images.length; i++) {
                ImageView imageView = new ImageView(this);
                imageView.setImageResource(R.drawable.hui_bg);
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                imageView.setLayoutParams(lp);
                if (i > 0) {
                    // The margin can be set after setLayoutParams because lp is the same object
                    // the view holds, and it takes effect at the next layout.
                    lp.leftMargin = 20;
                }
                linearLayout.addView(imageView);
            }
            // Dot positions are only known after layout, so the spacing is read in a global layout
            // callback; the listener is not removed and reruns on every layout pass.
            lan_Iv.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                public void onGlobalLayout() {
                    if (images.length > 1) {
                        // For example, dots with left edges 0 and 40 give a pointWidth of 40.
                        pointWidth = linearLayout.getChildAt(1).getLeft() - linearLayout.getChildAt(0).getLeft();
                    } else {
                        pointWidth = 12;
                    }
                    System.out.println(pointWidth);
                }
            });
        } else {
            lan_Iv.setVisibility(View.GONE);
        }

        viewPager.setAdapter(new MyAdapter());
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // The margin is pointWidth * (position + positionOffset); with pointWidth 40,
                // halfway from page 1 to page 2 (position 1, offset 0.5) gives 60.
                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) lan_Iv.getLayoutParams();
                // 根据比例 获取小点需要移动的距离
                layoutParams.leftMargin = (int) (pointWidth * positionOffset + position * pointWidth);
                lan_Iv.setLayoutParams(layoutParams);
                System.out.println("当前滑动的百分比   " + positionOffset);
            }

            // The enter button, whose click calls toNextActivity, is shown only once the last page
            // is selected.
            public void onPageSelected(int position) {
                if (position == images.length - 1) {
                    //如果是最后一个条目
                    btn.setVisibility(View.VISIBLE);
                } else {
                    btn.setVisibility(View.GONE);
                }
            }

            public void onPageScrollStateChanged(int state) {
            }
        });
    }

    private void CountDown() {
        TaskListDBHelper.getInstance();
        String user = UserLogin.getInstance().checkLogInCache();
        // Registered before either branch, so a login started here or later by toNextActivity
        // reports back to loginChangedListener.
        UserLogin.getInstance().setLoginChangedListener(loginChangedListener);
        if (!user.isEmpty()) { //缓存不为空
            txtCount.setVisibility(View.VISIBLE);
            // Ticks every 1000 ms for tim seconds; each tick shows the remaining whole seconds,
            // truncated by integer division.
            mDownTimer = new CountDownTimer(tim * 1000, 1000) {
                @Override
                public void onTick(final long millisUntilFinished) {
                    // Because the timer was created on the main thread, onTick already runs there,
                    // and runOnUiThread performs the update at once.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            txtCount.setText(millisUntilFinished / 1000 + "");
                        }
                    });
                }

                @Override
                public void onFinish() {
                    //此处加上一个页面跳转方法
                    toNextActivity();
                }
            };
            mDownTimer.start();
        } else {
            // With no cached user, a login starts here, and its result is handled by
            // loginChangedListener.
            UserLogin.getInstance().loginWithUserName(this);
        }
    }

    private void toNextActivity() {
        // Integer.parseInt throws NumberFormatException if the stored userType is not a number.
        int iUserType = Integer.parseInt(PropertyHelper.getUserProperty("userType"));
        if (iUserType == Constants.CY_ROLE || iUserType == Constants.CJ_ROLE) {
            // The listener is removed before leaving, so later login changes do not route a second
            // time.
            UserLogin.getInstance().removeLoginChangedListener(loginChangedListener);
            Intent intent = new Intent(context, MainActivity.class);
            startActivity(intent);
            finish();
        } else if (iUserType == Constants.ZY_ROLE) {
            UserLogin.getInstance().removeLoginChangedListener(loginChangedListener);
            Intent intent = new Intent(context, EnterSampleActivity.class);
            startActivity(intent);
            finish();
        }  else if (iUserType == Constants.LZ_ROLE) {
            UserLogin.getInstance().removeLoginChangedListener(loginChangedListener);
            Intent intent = new Intent(context, PackActivity.class);
            startActivity(intent);
            finish();
        } else if (iUserType == Constants.JC_ROLE || iUserType == Constants.JCUNIT_ROLE) {
            UserLogin.getInstance().removeLoginChangedListener(loginChangedListener);
            Intent intent = new Intent(context, TestPackageActivity.class);
            startActivity(intent);
            finish();
        } else {
            // For an unmatched type the listener stays registered, so the login started here is
            // routed again through loginChangedListener.
            UserLogin.getInstance().loginWithUserName(this);
            Toast.makeText(WelcomeActivity.this, "该角色功能暂未提供", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * @Function:
     * @Description: 监听回调
     */
    private LoginChangedListener loginChangedListener = new LoginChangedListener() {
        @Override
        public void LoginChanged(String user) {
            // An empty user means no login, so another login is started while this listener stays
            // registered.
            if (user.isEmpty()) {
                UserLogin.getInstance().loginWithUserName(WelcomeActivity.this);
            } else {
                // The listener is removed before routing; an unknown type registers it again for the
                // new login it starts.
                UserLogin.getInstance().removeLoginChangedListener(loginChangedListener);
                int iUserType = Integer.parseInt(PropertyHelper.getUserProperty("userType"));
                if (iUserType == Constants.CY_ROLE || iUserType == Constants.CJ_ROLE) {
                    Intent intent = new Intent(context, MainActivity.class);
                    startActivity(intent);
                    finish();
                } else if (iUserType == Constants.ZY_ROLE) {
                    Intent intent = new Intent(context, EnterSampleActivity.class);
                    startActivity(intent);
                    finish();
                }  else if (iUserType == Constants.LZ_ROLE) {
                    Intent intent = new Intent(context, PackActivity.class);
                    startActivity(intent);
                    finish();
                } else if (iUserType == Constants.JC_ROLE || iUserType == Constants.JCUNIT_ROLE) {
                    Intent intent = new Intent(context, TestPackageActivity.class);
                    startActivity(intent);
                    finish();
                }
                else {
                    UserLogin.getInstance().setLoginChangedListener(loginChangedListener);
                    UserLogin.getInstance().loginWithUserName(WelcomeActivity.this);
                    Toast.makeText(WelcomeActivity.this, "该角色暂未开放，请耐心等待", Toast.LENGTH_LONG).show();
                }
            }
        }
    };

    @Override
    public void onClick(View v) {
        // Only the enter button is wired to this listener, so this is the manual path to routing.
        if (v.getId() == R.id.btn) {
            toNextActivity();
        }

    }

    /**
     * 自定义适配器
     */
    class MyAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return images.length;
        }

        @Override
        public boolean isViewFromObject(View v, Object obj) {
            // Each page object is the ImageView itself, as returned by instantiateItem.
            return v == obj;
        }


        //设置ViewPager上要显示的内容，相当于BaseAdapter中的getView方法
        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // The view built in initCarousel is reused rather than created here; destroyItem
            // detaches it from the container before the same position can be instantiated again.
            ImageView imageView = iamgeList.get(position);
            Glide.with(context).load(images[position]).into(imageView);
            container.addView(imageView);
            return imageView;
        }

        // 把页面销毁
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }
    }

    private void checkAndRequestPermissions() {
        // Only permissions that are not yet granted are collected, so the request below asks for
        // nothing already held.
        for (String eachPermission : Constants.REQUIRED_PERMISSION_LIST) {
            if (ContextCompat.checkSelfPermission(this, eachPermission) != PackageManager.PERMISSION_GRANTED) {
                missingPermission.add(eachPermission);
            }
        }
        if (missingPermission.isEmpty()) {
            isPermissionReasy = true;
            // The automatic countdown is used only for a single-image pager; with more images,
            // routing waits for the enter button.
            if (images.length == 1) {
                CountDown();
            }

        } else if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
            ActivityCompat.requestPermissions(this, missingPermission.toArray(new String[missingPermission.size()]), REQUEST_PERMISSION_CODE);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == REQUEST_PERMISSION_CODE) {
            // Each granted entry is removed from missingPermission; on a partial grant, only the
            // denied ones remain.
            for (int i = grantResults.length - 1; i >= 0; i--) {
                if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                    missingPermission.remove(permissions[i]);
                }
            }
        }
        // This check runs for any request code, not only REQUEST_PERMISSION_CODE.
        if (missingPermission.isEmpty()) {
            isPermissionReasy = true;
            if (images.length == 1) {
                CountDown();
            }

        } else {
            // While any permission is still denied, neither the countdown nor a login starts from
            // here.
            isPermissionReasy = false;
        }

    }

    @Override
    protected void onResume() {
        super.onResume();

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The timer is null when no cached login was found, so this check is needed.
        if (mDownTimer != null) {
            mDownTimer.cancel();
        }
    }
}
