/*
 * Hosts six fragments in a ViewPager, driven by the row of tab views in main_tabs. Tapping the
 * child at index i shows page i, and every page change re-highlights the matching tab. A
 * connectivity broadcast receiver is registered in initViewHandler and unregistered in onDestroy.
 * On each network change it passes the result of CommonUtil.isNetworkAvailable to every fragment
 * that is currently added.
 */
package phone.qyg.com.qyg;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.LinearLayout;

import com.app.base.tool.BaseActivity;
import com.app.base.tool.BaseFragment;
import com.app.utils.CommonUtil;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

import phone.qyg.com.qyg.fragment.ActFragment;
import phone.qyg.com.qyg.fragment.HomeFragment;
import phone.qyg.com.qyg.fragment.MapFragment;
import phone.qyg.com.qyg.fragment.MyFragment;
import phone.qyg.com.qyg.fragment.SuperMarketFragment;
import phone.qyg.com.qyg.fragment.TrainFragment;
import phone.qyg.com.qyg.utils.AppHttpRequest;

/**
 * 启动页: 底部六个标签 (首页, 活动, 培训, 地图, 资源, 我的) 切换 ViewPager 中的 Fragment
 */
@ContentView(R.layout.activity_main)
public class MainActivity extends BaseActivity {

    @ViewInject(R.id.main_pager)
    ViewPager main_pager;
    @ViewInject(R.id.main_tabs)
    LinearLayout main_tabs;

    /**
     * These instances are created once with the activity. The adapter and the receiver share them,
     * and the tab index i always means fragments[i].
     */
    final BaseFragment[] fragments = {new HomeFragment(), new ActFragment(), new TrainFragment(),
            new MapFragment(), new SuperMarketFragment(), new MyFragment()};

    /** 网络变化时通知每个标签 */
    final BroadcastReceiver netReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            int netMobile = CommonUtil.isNetworkAvailable(context);
            for (BaseFragment fragment : fragments) {
                // Fragments not yet attached are skipped, so onNetChange only reaches fragments
                // that are on screen or kept alive by the pager.
                if (fragment.isAdded()) {
                    fragment.onNetChange(netMobile);
                }
            }
        }
    };

    @Override
    public void initSucessView() {
        // 搜索等页面只读缓存的 app_info, 启动时先取一次
        AppHttpRequest.httpAppInfo(null);
        // With a limit of five, all six pages stay alive once created. Switching tabs therefore
        // never destroys a fragment or its state.
        main_pager.setOffscreenPageLimit(fragments.length - 1);
        main_pager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                // The same instances are returned every time. FragmentPagerAdapter only asks for a
                // fragment when its manager holds none for that position yet.
                return fragments[position];
            }

            @Override
            public int getCount() {
                return fragments.length;
            }
        });
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        for (int i = 0; i < main_tabs.getChildCount(); i++) {
            final int position = i;
            main_tabs.getChildAt(i).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Passing false switches pages without the scroll animation.
                    main_pager.setCurrentItem(position, false);
                }
            });
        }
        main_pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                selectTab(position);
            }
        });
        // Showing page 0 at the start does not fire onPageSelected, so the first tab is
        // highlighted by hand here.
        selectTab(0);
    }

    @Override
    public void initViewHandler() {
        registerReceiver(netReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    void selectTab(int position) {
        // This relies on the children of main_tabs being in the same order and number as the
        // fragments array.
        for (int i = 0; i < main_tabs.getChildCount(); i++) {
            main_tabs.getChildAt(i).setSelected(i == position);
        }
    }

    @Override
    protected void onDestroy() {
        // This is the counterpart of the registration in initViewHandler. Without it, the receiver
        // would outlive the activity.
        unregisterReceiver(netReceiver);
        super.onDestroy();
    }
}
