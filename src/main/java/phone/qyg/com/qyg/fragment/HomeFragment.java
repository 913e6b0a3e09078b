/*
 * Builds the app's home screen from two server responses, one for the banner images and one for
 * the news, venue, course, activity and supermarket sections. Each response is cached as a raw
 * JSON string in shared preferences, and that cache is replayed when there is no network.
 * Pull-to-refresh repeats both requests. Taps on list items, banner pages and section links open
 * other screens through TransformController or an Intent. When a user is stored, a login broadcast
 * or fragment start launches a repeating background check for new messages that updates the
 * message icon and posts notifications.
 */
package phone.qyg.com.qyg.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ToxicBakery.viewpager.transforms.ABaseTransformer;
import com.ToxicBakery.viewpager.transforms.AccordionTransformer;
import com.app.adapter.recycler.MultiItemTypeAdapter;
import com.app.adapter.recycler.RecyclerSpace;
import com.app.application.QXApplication;
import com.app.base.tool.BaseFragment;
import com.app.utils.CommonUtil;
import com.app.utils.JSONTool;
import com.app.utils.NotificationUtil;
import com.app.utils.OptionImageUtils;
import com.app.utils.SharePrefUtil;
import com.app.utils.SystemPrintl;
import com.app.utils.TransformController;
import com.app.view.ConvenientBanner;
import com.app.view.CustomScrollView;
import com.app.view.RatioFrameLayout;
import com.app.xutils.MyCallBack;
import com.app.xutils.Xutils;
import com.bigkoo.convenientbanner.holder.CBViewHolderCreator;
import com.bigkoo.convenientbanner.listener.OnItemClickListener;
import com.liaoinstan.springview.container.AliHeader;
import com.liaoinstan.springview.widget.SpringView;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

import phone.qyg.com.qyg.R;
import phone.qyg.com.qyg.activity.ActivityDetailActivity;
import phone.qyg.com.qyg.activity.ActivityListActivity;
import phone.qyg.com.qyg.activity.ActivityRegisActivity;
import phone.qyg.com.qyg.activity.AppFindActivity;
import phone.qyg.com.qyg.activity.ContentListActivity;
import phone.qyg.com.qyg.activity.CourseDetailActivity;
import phone.qyg.com.qyg.activity.CourseListActivity;
import phone.qyg.com.qyg.activity.CulturalListActivity;
import phone.qyg.com.qyg.activity.CulturalMarkActivity;
import phone.qyg.com.qyg.activity.CultureListActivity;
import phone.qyg.com.qyg.activity.HtmlActivity;
import phone.qyg.com.qyg.activity.LoginActivity;
import phone.qyg.com.qyg.activity.MsgActivity;
import phone.qyg.com.qyg.activity.MyActivity;
import phone.qyg.com.qyg.activity.SupermarketActivity;
import phone.qyg.com.qyg.activity.VenueListActivity;
import phone.qyg.com.qyg.activity.VenuesDetailActivity;
import phone.qyg.com.qyg.activity.VenuesListActivity;
import phone.qyg.com.qyg.activity.VideoActivity;
import phone.qyg.com.qyg.activity.VolunteerActivity;
import phone.qyg.com.qyg.adapter.AllAdapter;
import phone.qyg.com.qyg.model.Activity;
import phone.qyg.com.qyg.model.Base;
import phone.qyg.com.qyg.model.Content;
import phone.qyg.com.qyg.model.Course;
import phone.qyg.com.qyg.model.Message;
import phone.qyg.com.qyg.model.Roll;
import phone.qyg.com.qyg.model.SuperMarket;
import phone.qyg.com.qyg.model.Venues;
import phone.qyg.com.qyg.utils.AppHttpRequest;
import phone.qyg.com.qyg.utils.NetworkImageHolderView;

public class HomeFragment extends BaseFragment {

    /**
     * Pages are set in setRollData; auto-turning runs only between onResume and onPause.
     */
    @ViewInject(R.id.convenientBanner)
    ConvenientBanner convenientBanner;

    /**
     * Besides opening messages or login on tap, its drawable is switched by the background message
     * check to show whether new messages exist.
     */
    @ViewInject(R.id.msg)
    TextView msg;

    /**
     * Its scroll offset decides whether the title bar is transparent or filled.
     */
    @ViewInject(R.id.scroll_view)
    CustomScrollView scroll_view;


    @ViewInject(R.id.home_new_recycler)
    RecyclerView home_new_recycler;

    @ViewInject(R.id.home_venue_recycler)
    RecyclerView home_venue_recycler;

    @ViewInject(R.id.home_course_recycler)
    RecyclerView home_course_recycler;

    @ViewInject(R.id.home_act_recycler)
    RecyclerView home_act_recycler;

    @ViewInject(R.id.home_title_all_layout)
    LinearLayout home_title_all_layout;



    /**
     * Filled from the supermarket list by index: the *_one views show item 0, *_two item 1 and
     * *_there item 2.
     */
    @ViewInject(R.id.img_supermarket_one)
    ImageView img_supermarket_one;
    @ViewInject(R.id.img_supermarket_there)
    ImageView img_supermarket_there;
    @ViewInject(R.id.img_supermarket_two)
    ImageView img_supermarket_two;

    @ViewInject(R.id.text_supermarket_one)
    TextView text_supermarket_one;
    @ViewInject(R.id.text_supermarket_there)
    TextView text_supermarket_there;
    @ViewInject(R.id.text_supermarket_two)
    TextView text_supermarket_two;


    @ViewInject(R.id.act_more)
    TextView act_more;
    @ViewInject(R.id.broadcast_more)
    TextView broadcast_more;
    @ViewInject(R.id.venue_more)
    TextView venue_more;
    @ViewInject(R.id.course_more)
    TextView course_more;

    @ViewInject(R.id.supermarket_more)
    TextView supermarket_more;


    @ViewInject(R.id.home_title_layout)
    LinearLayout home_title_layout;
    @ViewInject(R.id.home_title_view)
    View home_title_view;


    @ViewInject(R.id.user_login)
    TextView user_login;
    @ViewInject(R.id.find)
    TextView find;

    /**
     * Whole section is hidden when the supermarket list is empty; super_two_linear and
     * super_there_linear are hidden when only one or two items arrive.
     */
    @ViewInject(R.id.super_linear)
    LinearLayout super_linear;

    @ViewInject(R.id.super_there_linear)
    RatioFrameLayout super_there_linear;

    @ViewInject(R.id.super_two_linear)
    LinearLayout super_two_linear;

    /**
     * Hosts the pull-to-refresh gesture; its header is closed by initHomeData.
     */
    @ViewInject(R.id.springview)
    SpringView springview;

    @ViewInject(R.id.video_rel)
    LinearLayout video_rel;

    @ViewInject(R.id.ll_cultural)
    LinearLayout ll_cultural;

    @ViewInject(R.id.ll_course_more)
    LinearLayout ll_course_more;

    @ViewInject(R.id.ll_cultural_mark)
    LinearLayout ll_cultural_mark;

    @ViewInject(R.id.venue_rela)
    LinearLayout venue_rela;

    @ViewInject(R.id.act_rela2)
    LinearLayout act_rela2;

    @ViewInject(R.id.ll_volunteer)
    LinearLayout ll_volunteer;

    @ViewInject(R.id.ll_qw)
    LinearLayout ll_qw;

    @Override
    public View initView(LayoutInflater inflater) {
        // Inflated with the application context and no parent view.
        View view = View.inflate(QXApplication.getContext(), R.layout.home, null);
        // Binds every @ViewInject field and the @Event click handler to this view; nothing in the
        // fragment can touch a view before this runs.
        x.view().inject(this, view);
        return view;
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        // The course grid and its spacing decoration are set once here; setCourseData never sets a
        // layout manager, so the course list relies on this call. Calling it again would stack a
        // second decoration.
        setCourseRecycleLayoutManager();
        // Both requests are asynchronous, so sections fill in whichever order the responses
        // arrive.
        initHomeRoll();
        initHomeData();
        // Starts the message check now if a user is already stored; the receiver registered next
        // restarts it after a later login.
        initAppInfo();
        registerLoginReceiver();
        scroll_view.setOnScollChangedListener(new CustomScrollView.OnScollChangedListener() {
            @Override
            public void onScrollChanged(CustomScrollView scrollView, int x, int y, int oldx, int oldy) {
                // Example: a scroll offset of 151 fills both title views with the button color,
                // while 150 or less makes them transparent again.
                if (y > 150) {
                    home_title_view.setBackgroundResource(R.color.login_fill_btn);
                    home_title_layout.setBackgroundResource(R.color.login_fill_btn);
                } else {
                    home_title_view.setBackgroundResource(R.color.no_color);
                    home_title_layout.setBackgroundResource(R.color.no_color);
                }
            }
        });

        springview.setListener(new SpringView.OnFreshListener() {
            @Override
            public void onRefresh() {
                // Both requests are repeated on pull-to-refresh. Only initHomeData closes the
                // refresh header: in its onFinished, or at once when offline.
                initHomeData();
                initHomeRoll();
            }
            @Override
            public void onLoadmore() {
            }
        });
        springview.setHeader(new AliHeader(ct,false));
    }

    /**
     * Online, the index list is fetched and the raw response is cached under "home_data"; offline,
     * the cached string is replayed if isRequestStr accepts it.
     */
    private void initHomeData() {
        if (CommonUtil.isNetWork()) {
            Xutils.Get("http://app.culture-portal.example//mobi/getindexdatalist", null, new MyCallBack<String>() {
                @Override
                public void onSuccess(String result) {
                    super.onSuccess(result);
                    setHomeData(result);
                    // The response is cached only after setHomeData has used it, giving the
                    // offline path something to rebuild from on the next launch.
                    SharePrefUtil.saveString("home_data", result);
                }

                @Override
                public void onFinished() {
                    super.onFinished();
                    springview.onFinishFreshAndLoad();
                }
            });
        } else {
            String saveData = SharePrefUtil.getString("home_data", null);
            if (isRequestStr(saveData)) {
                setHomeData(saveData);
            }
            // With no request to wait for, the offline path closes the refresh header immediately,
            // whether or not a cache existed.
            springview.onFinishFreshAndLoad();
        }
    }

    /**
     * Written only by setHomeData, with the most recent parsed supermarket list.
     */
    List<SuperMarket> supermarkets;
    private void setHomeData(String result) {
        // All five sections are parsed from separate keys of the same response string.
        List<Content> contents = JSONTool.jsonDefaluTranClazzs(result, "contentList", Content.class);
        List<Venues> venues = JSONTool.jsonDefaluTranClazzs(result, "venueList", Venues.class);
        List<Course> courses = JSONTool.jsonDefaluTranClazzs(result, "courseList", Course.class);
        List<Activity> acts = JSONTool.jsonDefaluTranClazzs(result, "actList", Activity.class);

        supermarkets = JSONTool.jsonDefaluTranClazzs(result, "resList", SuperMarket.class);
        // When a list fails isRequestList, the news, venue, course and activity setters leave
        // their recycler as it was, so an empty section keeps its previous rows; only the
        // supermarket section is hidden instead.
        setContentData(contents);
        setVenuesData(venues);
        setCourseData(courses);
        setActData(acts);
        setSuperMarket(supermarkets);
    }

    /**
     * Shows at most three items and ignores the rest. Example: 2 items fill tiles one and two and
     * hide super_there_linear; 5 items fill all three tiles.
     */
    private void setSuperMarket(List models) {
        if (!isRequestList(models)) {
            super_linear.setVisibility(View.GONE);
        } else {
            final SuperMarket oneMarket = (SuperMarket) models.get(0);
            OptionImageUtils.setImage43(img_supermarket_one,oneMarket.fixImgUrl);
            text_supermarket_one.setText(CommonUtil.setAttributeText(oneMarket.title));
            // Each listener captures its own final item, so a tap opens the model shown on that
            // tile.
            img_supermarket_one.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    superMarketItemOnClick(oneMarket);
                }
            });
            int size = models.size();
            if (size == 1) {
                super_two_linear.setVisibility(View.GONE);
            } else {
                final SuperMarket twoMarket = (SuperMarket) models.get(1);
                OptionImageUtils.setImage43(img_supermarket_two,twoMarket.fixImgUrl);
                text_supermarket_two.setText(CommonUtil.setAttributeText(twoMarket.title));
                img_supermarket_two.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        superMarketItemOnClick(twoMarket);
                    }
                });
                if (size == 2) {
                    super_there_linear.setVisibility(View.GONE);
                } else {
                    final SuperMarket thereMarket = (SuperMarket) models.get(2);
                    OptionImageUtils.setImage43(img_supermarket_there,thereMarket.fixImgUrl);
                    text_supermarket_there.setText(CommonUtil.setAttributeText(thereMarket.title));
                    img_supermarket_there.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            superMarketItemOnClick(thereMarket);
                        }
                    });
                }
            }
        }





    }

    /**
     * Builds a new vertical layout manager and adapter on each call; a tap opens
     * ActivityDetailActivity with the tapped model.
     */
    private void setActData(List models) {
        if (isRequestList(models)) {
            LinearLayoutManager layoutVerManager = new LinearLayoutManager(QXApplication.getContext());
            layoutVerManager.setOrientation(LinearLayoutManager.VERTICAL);

            home_act_recycler.setLayoutManager(layoutVerManager);

            final AllAdapter adapter = new AllAdapter(QXApplication.getContext(), models);
            adapter.setOnItemClickListener(new MultiItemTypeAdapter.OnItemClickListener() {
                @Override
                public void onItemClick(View view, RecyclerView.ViewHolder holder, int position) {
                    // The model is read back from the adapter at the tapped position, so the
                    // detail screen gets exactly the row that was shown.
                    Object obj = adapter.getDatas().get(position);
                    TransformController.transformControllerModel(QXApplication.getContext(), ActivityDetailActivity.class, obj);

                }

                @Override
                public boolean onItemLongClick(View view, RecyclerView.ViewHolder holder, int position) {
                    return false;
                }
            });
            home_act_recycler.setAdapter(adapter);
        }
    }

    /**
     * Only the adapter is replaced here; layout and spacing come from
     * setCourseRecycleLayoutManager. A tap opens CourseDetailActivity.
     */
    private void setCourseData(List models) {
        if (isRequestList(models)) {
            final AllAdapter adapter = new AllAdapter(QXApplication.getContext(), models);
            adapter.setOnItemClickListener(new MultiItemTypeAdapter.OnItemClickListener() {
                @Override
                public void onItemClick(View view, RecyclerView.ViewHolder holder, int position) {
                    Object obj = adapter.getDatas().get(position);
                    TransformController.transformControllerModel(QXApplication.getContext(), CourseDetailActivity.class, obj);
                }

                @Override
                public boolean onItemLongClick(View view, RecyclerView.ViewHolder holder, int position) {
                    return false;
                }
            });
            home_course_recycler.setAdapter(adapter);
        }
    }

    /**
     * Venues scroll sideways in a horizontal list; a tap opens VenuesDetailActivity with the
     * tapped model.
     */
    private void setVenuesData(List models) {
        if (isRequestList(models)) {
            LinearLayoutManager layoutVerManager = new LinearLayoutManager(QXApplication.getContext());
            layoutVerManager.setOrientation(LinearLayoutManager.HORIZONTAL);

            home_venue_recycler.setLayoutManager(layoutVerManager);
            final AllAdapter adapter = new AllAdapter(QXApplication.getContext(), models);
            adapter.setOnItemClickListener(new MultiItemTypeAdapter.OnItemClickListener() {
                @Override
                public void onItemClick(View view, RecyclerView.ViewHolder holder, int position) {
                    Object obj = adapter.getDatas().get(position);
                    TransformController.transformControllerModel(QXApplication.getContext(), VenuesDetailActivity.class, obj);
                }

                @Override
                public boolean onItemLongClick(View view, RecyclerView.ViewHolder holder, int position) {
                    return false;
                }
            });
            home_venue_recycler.setAdapter(adapter);
        }
    }

    /**
     * News items are listed vertically, and a tap opens HtmlActivity with the tapped model.
     */
    private void setContentData(List models) {
        if (isRequestList(models)) {
            LinearLayoutManager layoutVerManager = new LinearLayoutManager(QXApplication.getContext());
            layoutVerManager.setOrientation(LinearLayoutManager.VERTICAL);
            home_new_recycler.setLayoutManager(layoutVerManager);
            final AllAdapter adapter = new AllAdapter(QXApplication.getContext(), models);
            adapter.setOnItemClickListener(new MultiItemTypeAdapter.OnItemClickListener() {
                @Override
                public void onItemClick(View view, RecyclerView.ViewHolder holder, int position) {
                    Object obj = adapter.getDatas().get(position);
                    TransformController.transformControllerModel(QXApplication.getContext(), HtmlActivity.class, obj);
                }

                @Override
                public boolean onItemLongClick(View view, RecyclerView.ViewHolder holder, int position) {
                    return false;
                }
            });
            home_new_recycler.setAdapter(adapter);
        }
    }

    /**
     * Same online/offline pattern as initHomeData, cached under "home_roll", but it never touches
     * the refresh header.
     */
    private void initHomeRoll() {
        if (CommonUtil.isNetWork()) {
            // The rollType entry is set before every request, so each call sends "0".
            fMapKeys.put("rollType", "0");
            Xutils.Get("http://app.culture-portal.example//mobi/getindexrollpic", fMapKeys, new MyCallBack<String>() {
                @Override
                public void onSuccess(String result) {
                    super.onSuccess(result);
                    setHomeRoll(result);
                    SharePrefUtil.saveString("home_roll", result);
                }
            });
        } else {
            String saveData = SharePrefUtil.getString("home_roll", null);
            if (isRequestStr(saveData)) {
                setHomeRoll(saveData);
            }
        }
    }

    private void setHomeRoll(String result) {
        // The banner response also keeps its items under "contentList", parsed here as Roll
        // models.
        List<Roll> rolls = JSONTool.jsonDefaluTranClazzs(result, "contentList", Roll.class);
        setRollData(rolls);
    }

    /**
     * URLs are collected in list order, so banner page i always shows models.get(i); the click
     * handler relies on that shared index.
     */
    private void setRollData(final List<Roll> models) {
        if (isRequestList(models)) {
            List<String> urls = new ArrayList<>();
            int j = models.size();
            for (int i = 0; i < j; i++) {
                Roll roll = models.get(i);
                urls.add(roll.fixImgUrl);
            }
            // The holder creator makes a NetworkImageHolderView for each page; the indicator uses
            // the normal drawable for idle dots and the focus drawable for the current one.
            convenientBanner.setPages(
                    new CBViewHolderCreator<NetworkImageHolderView>() {
                        @Override
                        public NetworkImageHolderView createHolder() {
                            return new NetworkImageHolderView();
                        }
                    }, urls).setPageIndicator(new int[]{R.drawable.roll_normal, R.drawable.roll_focus})
                    .setOnItemClickListener(new OnItemClickListener() {
                        @Override
                        public void onItemClick(int position) {
                            Roll roll = models.get(position);
                            if (roll != null) {
                                int type = roll.type;
                                // Type picks the target screen: 1 HtmlActivity, 2
                                // ActivityDetailActivity, 3 VenuesDetailActivity, 4
                                // CultureListActivity, 5 CourseDetailActivity. Example: type 3
                                // opens the venue detail with this Roll; type 0 or any value above
                                // 5 leaves clazz null and the tap does nothing.
                                if (type != 0) {
                                    Class<?> clazz = null;
                                    if (type == 1) {
                                        clazz = HtmlActivity.class;
                                    } else if (type == 2) {
                                        clazz = ActivityDetailActivity.class;
                                    } else if (type == 3) {
                                        clazz = VenuesDetailActivity.class;
                                    } else if (type == 4) {
                                        clazz = CultureListActivity.class;
                                    }else if (type == 5) {
                                        clazz = CourseDetailActivity.class;
                                    }
                                    if (clazz != null) {
                                        TransformController.transformControllerModel(QXApplication.getContext(), clazz, roll);
                                    }
                                }
                            }
                        }
                    });
            //不能少---------------------------
            convenientBanner.notifyDataSetChanged();

            // The transformer class is looked up by a name built from AccordionTransformer's
            // simple name. If lookup or construction fails, the exception is printed and the pager
            // keeps whatever transformer it had.
            try {
                Class<?> cls = Class.forName("com.ToxicBakery.viewpager.transforms." +
                        AccordionTransformer.class.getSimpleName());
                ABaseTransformer transforemer = (ABaseTransformer) cls.newInstance();
                // Passing true asks the ViewPager to draw pages in reverse order while the
                // transformer runs.
                convenientBanner.getViewPager().setPageTransformer(true, transforemer);
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
            } catch (java.lang.InstantiationException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            }

        }
    }

    private void setCourseRecycleLayoutManager() {
        // Two columns in a vertical grid for the course section; RecyclerSpace supplies the
        // spacing between cells.
        GridLayoutManager girdLayoutManager = new GridLayoutManager(QXApplication.getContext(),
                2, // 2列
                GridLayoutManager.VERTICAL,
                false);
        RecyclerSpace space = new RecyclerSpace(10,-1,1);
        home_course_recycler.addItemDecoration(space);
        home_course_recycler.setLayoutManager(girdLayoutManager);
    }

    /**
     * The xUtils injection in initView routes clicks on every listed id to this method.
     */
    @Event({R.id.find, R.id.broadcast_more, R.id.venue_more,
            R.id.course_more, R.id.act_more,R.id.supermarket_more,R.id.user_login,R.id.msg,R.id.ll_cultural,R.id.ll_course_more,R.id.video_rel,R.id.ll_cultural_mark,R.id.venue_rela,R.id.act_rela2,R.id.ll_volunteer,R.id.ll_qw})
    private void viewOnClick(View v) {
        // Most cases only pick a class and share the final TransformController call; find,
        // ll_volunteer and ll_qw start their screens themselves and leave clazz null.
        Class<?> clazz = null;
        switch (v.getId()) {
            case R.id.find:
                // AppFindActivity receives a Base built from the "all" string resource.
                TransformController.transformControllerModel(QXApplication.getContext(), AppFindActivity.class, new Base(QXApplication.getContext().getString(R.string.all)));
                break;
            case R.id.broadcast_more:
                clazz = ContentListActivity.class;
                break;
            case R.id.venue_more:
                clazz = VenuesListActivity.class;
                break;
            case R.id.course_more:
                clazz = CourseListActivity.class;
                break;
            case R.id.act_more:
                clazz = ActivityListActivity.class;
                break;

            case R.id.supermarket_more:
                clazz = SupermarketActivity.class;
                break;
            case R.id.user_login:
                clazz =MyActivity.class;
                break;
            case R.id.msg:
                // The empty default means a missing user fails isRequestStr, so the tap goes to
                // LoginActivity instead of MsgActivity.
                String appUser = SharePrefUtil.getString("app_user", "");
                if(isRequestStr(appUser)){
                    clazz =MsgActivity.class;
                }else{
                    clazz = LoginActivity.class;
                }
                break;
            case R.id.ll_cultural:
                clazz = CulturalListActivity.class;
                break;
            case R.id.ll_course_more:
                clazz = CourseListActivity.class;
                break;

            case R.id.video_rel:
                clazz = VideoActivity.class;
                break;
            case R.id.ll_cultural_mark:
                clazz = CulturalMarkActivity.class;
                break;
            case R.id.venue_rela:
                clazz = VenueListActivity.class;
                break;
            case R.id.act_rela2:
                clazz = ActivityRegisActivity.class;
                break;
            case R.id.ll_volunteer:
                // Both volunteer links open the same activity; the "type" extra is 0 here and 1
                // for ll_qw.
                Intent intent = new Intent(QXApplication.getContext(),VolunteerActivity.class);
                intent.putExtra("type",0);
                startActivity(intent);
                break;
            case R.id.ll_qw:
                Intent intent2 = new Intent(QXApplication.getContext(),VolunteerActivity.class);
                intent2.putExtra("type",1);
                startActivity(intent2);
                break;
        }
        if (clazz != null) {
            TransformController.transformController(QXApplication.getContext(), clazz);
        }
    }

    /**
     * Kept in a field so onDestroy can unregister the same instance.
     */
    BroadcastReceiver loginReceiver;

    /**
     * Listens on the local broadcast manager for "app.qx.login"; a broadcast whose "intent_key"
     * extra passes isRequestStr restarts the message check.
     */
    private void registerLoginReceiver() {
        LocalBroadcastManager broadcastManager = LocalBroadcastManager.getInstance(ct);
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("app.qx.login");
        loginReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String result = intent.getStringExtra("intent_key");
                if (CommonUtil.isRequestStr(result)) {
                    // initAppInfo cancels the previous poll first, so repeated logins never leave
                    // two polls running.
                    initAppInfo();
                }
            }
        };
        broadcastManager.registerReceiver(loginReceiver, intentFilter);
    }

    /**
     * The executor is created on first use and reused; the future is the current poll, replaced on
     * each initAppInfo call.
     */
    ScheduledExecutorService service;
    ScheduledFuture scheduledFuture;

    /**
     * Any running poll is cancelled first; with no stored user nothing new is scheduled.
     * Otherwise, the fragment's single-thread executor runs the check right away and then every
     * 240 seconds. If an exception escapes run(), later runs are suppressed.
     */
    private void initAppInfo() {
        if (scheduledFuture != null) {
            // Passing true also interrupts a check that is running at that moment.
            scheduledFuture.cancel(true);
        }
        if (!CommonUtil.isRequestStr(SharePrefUtil.getString("app_user", ""))) {
            return;
        }
        if (service == null) {
            service = Executors.newSingleThreadScheduledExecutor();
        }
        scheduledFuture = service.scheduleAtFixedRate(new Runnable() {
            public void run() {
                // The switch is read on each run, so turning it on or off takes effect at the next
                // 240-second tick without rescheduling; while false, a run does nothing.
                boolean appInfoSwitch = SharePrefUtil.getBoolean("app_info_switch", false);
                if (appInfoSwitch) {
                    AppHttpRequest.httpNoticeServiceHost(new AppHttpRequest.OnAppInfoListener() {
                        @Override
                        public void onAppInfo(final boolean isNewInfo, final String result) {
                            SystemPrintl.systemPrintl("消息请求结果是-->" + result);
                            // The check is started from the executor thread, so touching the msg
                            // view is posted to the UI thread.
                            CommonUtil.runOnUIThread(new Runnable() {
                                @Override
                                public void run() {
                                    // The selected drawable marks new messages and the normal one
                                    // clears the mark, so the icon follows each check's result.
                                    CommonUtil.setTextViewDrawableDirection(msg, 6, isNewInfo ? R.drawable.home_msg_select : R.drawable.home_msg_normal);
                                    if (isNewInfo) {
                                        // One notification is posted for each parsed message; an
                                        // empty or missing "messList" posts none.
                                        List<Message> msgs = JSONTool.jsonDefaluTranClazzs(result, "messList", Message.class);
                                        if (isRequestList(msgs)) {
                                            int j = msgs.size();
                                            for (int i = 0; i < j; i++) {
                                                NotificationUtil.sendNotification(ct, msgs.get(i));
                                            }
                                        }
                                    }
                                }
                            });
                        }
                    });
                }
            }
        }, 0, 240, TimeUnit.SECONDS);
    }

    private void superMarketItemOnClick(SuperMarket itemMarket) {
        // Every supermarket tile opens CultureListActivity with its own model.
        TransformController.transformControllerModel(QXApplication.getContext(),CultureListActivity.class,itemMarket);
    }

    @Override
    public void onNetChange(int type) {

    }

    @Override
    public void onResume() {
        super.onResume();
        // Pages advance every 3000 ms while the fragment is resumed; onPause stops it, so the
        // banner never turns while hidden.
        convenientBanner.startTurning(3000);
    }

    @Override
    public void onPause() {
        super.onPause();
        convenientBanner.stopTurning();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregisters the receiver added in registerLoginReceiver. The executor exists only if a
        // user was stored at some check, and shutdownNow stops the poll and interrupts any check
        // in progress.
        LocalBroadcastManager.getInstance(ct).unregisterReceiver(loginReceiver);
        if (service != null) {
            service.shutdownNow();
        }
    }
}
