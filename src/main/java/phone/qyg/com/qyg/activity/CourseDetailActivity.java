/*
 * Shows one course. onCreate reads a course id from the launching intent and builds four tab
 * fragments for it in a view pager. It then fetches the course details over HTTP to fill the
 * header, collect icon, play button and registration bar. One xUtils-bound click handler routes
 * every tap, and the tabs after the introduction, registration result, collecting and sharing all
 * read the fetched `model`. Video playback is prepared from the header play button or from a local
 * broadcast sent by a list click. It shares the saved position, buffered length and a pause timer
 * with a connectivity receiver that reloads or pauses the video. The lifecycle methods save and
 * restore the position, and orientation changes switch the header between a ratio-sized box and
 * full screen.
 */
package phone.qyg.com.qyg.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.MediaController;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.app.application.QXApplication;
import com.app.utils.CommonUtil;
import com.app.utils.JSONTool;
import com.app.utils.OptionImageUtils;
import com.app.utils.PromptManager;
import com.app.utils.ShareOtherUtils;
import com.app.utils.SharePrefUtil;
import com.app.utils.SystemPrintl;
import com.app.utils.TransformController;
import com.app.view.CustomVideoView;
import com.app.view.CustomViewPagerAddCache;
import com.app.view.RatioFrameLayout;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.socialize.ShareAction;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

import phone.qyg.com.qyg.R;
import phone.qyg.com.qyg.adapter.FramgmentAdapter;
import phone.qyg.com.qyg.fragment.course.detail.CatalogFragment;
import phone.qyg.com.qyg.fragment.course.detail.InterlocutionFragment;
import phone.qyg.com.qyg.fragment.course.detail.IntroduceFragment;
import phone.qyg.com.qyg.fragment.course.detail.NoteFragment;
import phone.qyg.com.qyg.model.Base;
import phone.qyg.com.qyg.model.CollectionItem;
import phone.qyg.com.qyg.model.CourseDetail;
import phone.qyg.com.qyg.model.CourseVideo;
import phone.qyg.com.qyg.model.Roll;
import phone.qyg.com.qyg.utils.AppHttpRequest;

@ContentView(R.layout.course_detail)
public class CourseDetailActivity extends FragmentActivity {

    /**
     * Course details parsed from the detail response; it stays null until that request succeeds,
     * so the click handlers check it for null before reading it.
     */
    CourseDetail model;
    @ViewInject(value = R.id.back)
    TextView back;
    @ViewInject(value = R.id.chollect)
    TextView chollect;
    @ViewInject(value = R.id.share)
    TextView share;
    @ViewInject(value = R.id.img)
    ImageView img;
    @ViewInject(value = R.id.course_play)
    TextView course_play;
    @ViewInject(value = R.id.full_video)
    TextView full_video;
    @ViewInject(value = R.id.course_regis)
    TextView course_regis;
    @ViewInject(value = R.id.course_regis_layout)
    RelativeLayout course_regis_layout;

    @ViewInject(value = R.id.course_regis_count)
    TextView course_regis_count;

    @ViewInject(value = R.id.home_view_pager)
    CustomViewPagerAddCache home_view_pager;

    @ViewInject(value = R.id.introduce)
    LinearLayout introduce;
    @ViewInject(value = R.id.catalog)
    LinearLayout catalog;
    @ViewInject(value = R.id.interlocution)
    LinearLayout interlocution;
    @ViewInject(value = R.id.note)
    LinearLayout note;

    @ViewInject(value = R.id.one_hint)
    View one_hint;
    @ViewInject(value = R.id.two_hint)
    View two_hint;
    @ViewInject(value = R.id.there_hint)
    View there_hint;
    @ViewInject(value = R.id.four_hint)
    View four_hint;


    /**
     * Width-to-height ratio of the header in portrait; onConfigurationChanged divides the screen
     * width by it to get the header height.
     */
    final double VIDEO_RATIO = 1.7778;
    @ViewInject(value = R.id.head_frame)
    RatioFrameLayout head_frame; // 改变最顶部的高度
    @ViewInject(value = R.id.title_layout)
    RelativeLayout title_layout;   // 标题的布局

    /**
     * MessageFormat pattern; setData passes regCount through String.valueOf so {0} gets plain
     * digits, e.g. 1200 stays 1200 instead of MessageFormat's grouped 1,200.
     */
    String REGIS_COUNT = "已有<font color='#ff6633'>{0}</font>位用户学习";

    /**
     * Stays 0 when the bundle holds none of the three handled types, and initData then builds
     * nothing.
     */
    int id; // 课程的id
    @ViewInject(value = R.id.video_view)
    CustomVideoView video_view;

    /**
     * Buffered length in milliseconds, computed on each network change as duration times buffer
     * percent divided by 100; -1 means not measured, set by play, restartPlayVideo and onResume,
     * while onStop sets it to 0.
     */
    int mLastLoadLength = -1;
    /**
     * Position in milliseconds to seek back to; saved by onPause and by network changes when
     * positive, consumed by onResume and restartPlayVideo, which reset it to 0, while play sets it
     * to -1.
     */
    int mPlayingPos;

    Uri mVideoUri;


    /**
     * Created only when the network drops before the video is fully buffered; restartPlayVideo and
     * onDestroy cancel and clear it.
     */
    Timer mCheckPlayingProgressTimer;
    /**
     * Margin in milliseconds: the timer pauses the video once the saved position comes within 2500
     * of the buffered length.
     */
    int deltaTime = 2500;
    ShareAction mShareAction; // 分享工具

    /**
     * Set true when a list-click broadcast is accepted and false again in onPrepared, so further
     * clicks are ignored until the chosen video is prepared.
     */
    boolean isTranVideoItem; // 是否传递了视频播放
    /**
     * Created lazily by registerNetworkReceiver and reused by its later calls.
     */
    BroadcastReceiver mNetworkReceiver; // 创建一个网络监控
    BroadcastReceiver mItemViewListClickReceiver; // 视频列表点击的本地广播, onDestroy 时注销

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature has to come before any content is set, so it runs before inject,
        // which applies the @ContentView layout.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        x.view().inject(this);
        /**
         * 判断intent的数据类型
         */
        Intent intent = getIntent();
        if(intent != null){
            Bundle bundle = intent.getBundleExtra("intent_key");
            if(bundle != null){
                // The id arrives as one of three parcelable types under "bundle_key" inside the
                // "intent_key" bundle; Base carries it as id, CollectionItem and Roll as objectId.
                Parcelable obj = bundle.getParcelable("bundle_key");
                if(obj instanceof Base){
                    Base base = (Base)obj;
                    id = base.id;
                }else if(obj instanceof CollectionItem){
                    CollectionItem collItem = (CollectionItem)obj;
                    id = collItem.objectId;
                }else if(obj instanceof Roll){
                    Roll roll = (Roll)obj;
                    id = roll.objectId;
                }
                // Runs whenever a bundle was present, even if no type matched; id is then still 0
                // and initData returns at once.
                initData();
            }
        }
    }

    /**
     * Adds the tabs in the order introduction, catalog, Q&A, notes, so their pager indices 0 to 3
     * match the setCurrentItem calls in viewOnClick; then requests the details and starts
     * listening for video list clicks.
     */
    private void initData() {
        if(id != 0){
            String courseID = String.valueOf(id);
            List<Fragment> mList = new ArrayList<Fragment>();
            IntroduceFragment introduce = IntroduceFragment.newInstance(courseID);
            CatalogFragment catalog = CatalogFragment.newInstance(courseID);
            InterlocutionFragment interlocu = InterlocutionFragment.newInstance(courseID);
            NoteFragment note = NoteFragment.newInstance(courseID);
            mList.add(introduce);
            mList.add(catalog);
            mList.add(interlocu);
            mList.add(note);
            FramgmentAdapter adapter = new FramgmentAdapter(getSupportFragmentManager());
            adapter.setFramgmentList(mList);
            home_view_pager.setAdapter(adapter);

            // 请求网络数据

            Map<String,String> map = new HashMap<String, String>();
            map.put("type","0");
            map.put("courseId",courseID);
            // A request that fails (isState false) is dropped without a message; a response whose
            // status check fails shows the server's error text instead of updating the header.
            AppHttpRequest.httpRequestDefalut("/mobi/course/getcoursedetail", map, new AppHttpRequest.OnAppHttpListener() {
                @Override
                public void onAppHttpState(boolean isState, String result) {
                    if(isState){
                        if(JSONTool.isStatus(result)){
                            model = JSONTool.jsonDefaluTranClazz(result,null,CourseDetail.class);
                            setData(); // 设置数据
                        }else{
                            PromptManager.showToast(JSONTool.errorHint(result));
                        }
                    }
                }
            });
            registerVideoItemReceiver();  // 接收视频的动态变化
        }
    }

    /**
     * 监听视频的变化状态
     */
    private void registerVideoItemReceiver() {
        LocalBroadcastManager broadcastManager = LocalBroadcastManager.getInstance(CourseDetailActivity.this);
        IntentFilter intentFilter = new IntentFilter();
        // Registered on LocalBroadcastManager, so only broadcasts from inside this app with action
        // "app.qx.course" arrive; the clicked video comes as JSON in the "intent_key" extra.
        intentFilter.addAction("app.qx.course");
        mItemViewListClickReceiver = new  BroadcastReceiver(){

            @Override
            public void onReceive(Context context, Intent intent) {
                // Guards against a second click starting another video before the first one is
                // prepared.
                if(!isTranVideoItem){
                    isTranVideoItem = true;
                    String result = intent.getStringExtra("intent_key");
                    SystemPrintl.systemPrintl("我点击视频传递过来的结果是--->>>"+result);
                    CourseVideo courseVideo = JSONTool.requestJSONClazz(result, CourseVideo.class);
                    if (courseVideo != null) {
                        /**
                         *  点击视频列表，我要先将播放器复原
                         */
                        if(mNetworkReceiver == null){
                            unregisterNetworkReceiver();
                        }
                        // Rewinds the current video once it is more than one second in, before
                        // play switches to the new address.
                        if (video_view.getCurrentPosition() > 1000){
                            video_view.seekTo(0);
                        }
                        play(courseVideo.videoUrl);
                    }
                }
            }
        };
        broadcastManager.registerReceiver(mItemViewListClickReceiver,intentFilter);

    }

    /**
     * The collect icon follows isCollection (0 means not collected), and the registration bar
     * shows only while isReg is 0.
     */
    private void setData() {
        if(model != null){
            back.setText(CommonUtil.setAttributeText(model.title));
            CommonUtil.setTextViewDrawableDirection(chollect,4,model.isCollection == 0 ? R.drawable.title_collect_normal : R.drawable.title_collect_select);
            ImageLoader.getInstance().displayImage(model.fixImgUrl, img, OptionImageUtils.getRectRatio43());
            course_play.setVisibility(model.videoStatus == 0 ? View.GONE : View.VISIBLE);    // 如果是0的话，我就不显示
            CommonUtil.textViewSetText(course_regis_count,MessageFormat.format(REGIS_COUNT,String.valueOf(model.regCount)));
            course_regis_layout.setVisibility(model.isReg != 0 ? View.GONE : View.VISIBLE);
        }
    }

    /**
     * xUtils binds this private method as the click listener of the ten listed views; each case
     * below handles one of them.
     */
    @Event(value = {R.id.back,R.id.course_play,R.id.full_video,R.id.course_regis,R.id.introduce,R.id.catalog
    ,R.id.interlocution,R.id.note,R.id.share,R.id.chollect})
    private void viewOnClick(View v){
        switch (v.getId()){
            case R.id.back:
                finish();
                break;
            case R.id.course_play:
                if(model != null){ // 详情未返回时没有视频地址
                    play(model.videoUrl);
                }
                break;

            case R.id.full_video:
                // getRequestedOrientation returns the value last requested, so before any request
                // it is not LANDSCAPE and the first tap switches to landscape.
                if(getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE){
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                    CommonUtil.setTextViewDrawableDirection(full_video,4,R.drawable.video_fullscreen);
                }else{
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                    CommonUtil.setTextViewDrawableDirection(full_video,4,R.drawable.video_nonfullscreen);
                }
                break;
            case R.id.course_regis:
                // When CommonUtil.isRequestStr accepts the stored "app_user" value the
                // registration request (type 1) is sent; otherwise LoginActivity opens and nothing
                // is sent.
                if(CommonUtil.isRequestStr(SharePrefUtil.getString("app_user",""))){
                    Map<String,String> map = new HashMap<String,String>();
                    map.put("type","1");
                    map.put("courseId",String.valueOf(id));
                    AppHttpRequest.appQuitState("/mobi/course/attendcourse", map, new AppHttpRequest.OnAppHttpListener() {
                        @Override
                        public void onAppHttpState(boolean isState, String result) {
                            if(isState){
                                // Marks the course as registered locally, so the locked tabs open
                                // without reloading the details; details still on their way bring
                                // isReg themselves.
                                if(model != null){
                                    model.isReg = 1;
                                }
                                PromptManager.showToast(R.string.regis_course_sucess);
                                course_regis_layout.setVisibility(View.GONE);
                            }
                        }
                    });
                }else{
                    TransformController.transformController(QXApplication.getContext(),LoginActivity.class);
                }

                break;
            case R.id.introduce:
                // setTitleState moves the hint line under the tapped tab before the pager
                // switches.
                setTitleState(v);
                if(home_view_pager != null){
                    home_view_pager.setCurrentItem(0);
                }
                break;
            case R.id.catalog:
                // The catalog, Q&A and note tabs open only once the details show isReg nonzero; the
                // introduction tab always opens.
                if(model == null || model.isReg == 0){
                    PromptManager.showToast(R.string.no_regis_course_hint);
                }else{
                    setTitleState(v);
                    if(home_view_pager != null){
                        home_view_pager.setCurrentItem(1);
                    }
                }
                break;
            case R.id.interlocution:
                if(model == null || model.isReg == 0){
                    PromptManager.showToast(R.string.no_regis_course_hint);
                }else{
                    setTitleState(v);
                    if(home_view_pager != null){
                        home_view_pager.setCurrentItem(2);
                    }
                }
                break;
            case R.id.note:
                if(model == null || model.isReg == 0){
                    PromptManager.showToast(R.string.no_regis_course_hint);
                }else{
                    setTitleState(v);
                    if(home_view_pager != null){
                        home_view_pager.setCurrentItem(3);
                    }
                }
                break;
            case R.id.share:
                if(model == null){ // 详情未返回时没有可分享的内容
                    break;
                }
                // A new ShareAction is built from the details on each tap and kept in the field so
                // onConfigurationChanged can close its panel.
                mShareAction = ShareOtherUtils.shareTool(this, model.shareAddress, model.title, model.detailContent, model.fixImgUrl);
                mShareAction.open();
                break;
            case R.id.chollect:
                if(CommonUtil.isRequestStr(SharePrefUtil.getString("app_user", ""))){
                    if(model == null){ // 详情未返回时还不知道是否收藏过
                        break;
                    }
                    // The value is captured before the request, so the callback flips it from the
                    // state that was sent: 0 becomes 1 (collected) and 1 becomes 0.
                    final int isCollection = model.isCollection; // 是否收藏过
                    AppHttpRequest.collection(model.id, isCollection, "2", model.title, new AppHttpRequest.OnAppHttpListener() {
                        @Override
                        public void onAppHttpState(boolean isState, String result) {
                            if(isState){
                                PromptManager.showToast(isCollection == 0? R.string.conllection_sucess :R.string.conllection_quit_sucess);
                                model.isCollection  = isCollection == 0? 1 : 0;
                                CommonUtil.setTextViewDrawableDirection(chollect, 4,
                                        model.isCollection == 0 ? R.drawable.title_collect_normal : R.drawable.title_collect_select);
                            }
                        }
                    });
                }else {
                    TransformController.transformController(QXApplication.getContext(), LoginActivity.class); //  需要登入
                }
                break;
        }
    }

    /**
     * Does nothing when CommonUtil.isRequestStr rejects the address, leaving the play button
     * visible; otherwise it swaps the button for the video view, stores the URI and attaches the
     * controller and listeners.
     */
    private void play(String videoUrl) {
        if (CommonUtil.isRequestStr(videoUrl)) {
            course_play.setVisibility(View.GONE);
            video_view.setVisibility(View.VISIBLE);
            mVideoUri = Uri.parse(videoUrl);
            MediaController mediaController = new MediaController(this);
            video_view.setMediaController(mediaController);
            mediaController.setMediaPlayer(video_view);
            video_view.requestFocus();

            mLastLoadLength = -1;
            mPlayingPos = -1;
            // When the video ends the header returns to the play button, hides the full-screen
            // toggle and goes back to portrait if landscape was requested.
            video_view.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                public void onCompletion(MediaPlayer mp) {
                    PromptManager.showToast(R.string.course_play_end);
                    course_play.setVisibility(View.VISIBLE);
                    video_view.setVisibility(View.GONE);
                    full_video.setVisibility(View.GONE);
                    if(getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE){
                        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                    }
                }
            });

            video_view.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mediaPlayer) {
                    SystemPrintl.systemPrintl("开始播放视频");
                    isTranVideoItem = false;
                }
            });

            // With no network it only shows a toast and leaves recovery to the connectivity
            // receiver; with a network it reloads the stored URI at once.
            video_view.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                @Override
                public boolean onError(MediaPlayer mediaPlayer, int what, int extra) {

                    SystemPrintl.systemPrintl("我在Error---->>>" + what+",mPlayingPos = " + mPlayingPos);
                    if(!CommonUtil.isNetWork()){
                        PromptManager.showToast(R.string.stop_phone);
                    }else{
                        restartPlayVideo();
                    }
                    // 如果返回true，不会回调onCompletion()
                    return true;
                }
            });
            // The URI is given to the view only in restartPlayVideo; CONNECTIVITY_ACTION is a
            // sticky broadcast, so registering delivers the current one at once and, with a
            // network, doWhenNetworkChange calls restartPlayVideo.
            registerNetworkReceiver(); // 注册一个新的广播
        }
    }

    /**
     * Cancels any pause timer, then reloads mVideoUri, starts and seeks to the saved position;
     * mPlayingPos becomes 0 so onResume does not seek again, and mLastLoadLength -1 marks the
     * buffer as unmeasured.
     */
    private void restartPlayVideo() {
        if (mCheckPlayingProgressTimer != null) {
            mCheckPlayingProgressTimer.cancel();
            mCheckPlayingProgressTimer = null;
        }
        video_view.setVideoURI(mVideoUri);
        video_view.start();
        video_view.seekTo(mPlayingPos);
        mLastLoadLength = -1;
        mPlayingPos = 0;
    }

    private void registerNetworkReceiver() {
        if (mNetworkReceiver == null) {
            mNetworkReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    String action = intent.getAction();
                    if (action.equalsIgnoreCase(ConnectivityManager.CONNECTIVITY_ACTION)) {
                        doWhenNetworkChange();
                    }
                }
            };
        }
        // Registered on the activity itself rather than the local manager, so it gets system
        // connectivity broadcasts; onDestroy unregisters it.
        registerReceiver(mNetworkReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    /**
     * Example: duration 600000 ms at 40 percent buffered gives mLastLoadLength 240000; the current
     * position is saved only when positive, so a 0 reading keeps the earlier value.
     */
    public void doWhenNetworkChange() {
        int bufferPos = video_view.getBufferPercentage();
        mLastLoadLength = video_view.getDuration() * bufferPos / 100;
        int curPos = video_view.getCurrentPosition();
        if (curPos > 0) {
            mPlayingPos = curPos;
        }
        SystemPrintl.systemPrintl("缓存长度----->>>" + bufferPos);
        // With a network, or with the whole video buffered, playback is reloaded; otherwise a
        // timer checks every second from now on.
        if (CommonUtil.isNetWork() || bufferPos >= 100) {
            restartPlayVideo();
        } else {
            if (mCheckPlayingProgressTimer == null) {
                mCheckPlayingProgressTimer = new Timer();
            }
            mCheckPlayingProgressTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    // Compares the position saved above, which the timer does not update; e.g.
                    // 238000 >= 240000 - 2500 is true, so the video is paused.
                    if (mPlayingPos >= (mLastLoadLength - deltaTime)) {
                        video_view.pause();
                    }
                }
            }, 0, 1000);
        }
    }

    private void unregisterNetworkReceiver() {
        // Does nothing before the first play, since the receiver is only created there.
        if (mNetworkReceiver != null) {
            unregisterReceiver(mNetworkReceiver);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Closes any open share panel first, then sizes the header for the new orientation.
        if (mShareAction != null) {
            mShareAction.close();
        }
        if(video_view != null){
            if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE){
                // 横屏
                getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                        WindowManager.LayoutParams.FLAG_FULLSCREEN);
                getWindow().getDecorView().invalidate();
                // Width and height are read after the rotation, so the header is stretched over
                // the whole landscape screen.
                float width = CommonUtil.getScreentWidth();
                float height = CommonUtil.getScreentHeight();
                head_frame.getLayoutParams().height = (int)height;
                head_frame.getLayoutParams().width = (int)width;
                title_layout.setVisibility(View.GONE); // 如果是横屏的话，我的标题栏就应该是消失

            } else {
                // 竖屏
                WindowManager.LayoutParams attr = getWindow().getAttributes();
                // Clears only the full-screen bit and keeps the other window flags.
                attr.flags &= (~WindowManager.LayoutParams.FLAG_FULLSCREEN);
                getWindow().setAttributes(attr);
                getWindow().clearFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
                float width = CommonUtil.getScreentWidth();
                // In portrait the header height is the screen width divided by VIDEO_RATIO; for
                // example 1080 / 1.7778 is about 607.49, which truncates to 607.
                float height =  (float)(width / VIDEO_RATIO);
                head_frame.getLayoutParams().height = (int)height;
                head_frame.getLayoutParams().width = (int)width; // 完成的高宽的比例
                title_layout.setVisibility(View.VISIBLE); // 竖屏标题显示
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Resumes only with a network and a positive saved position; resetting it to 0 keeps a
        // later resume from seeking again.
        if(!CommonUtil.isNetWork()){ // 首先判断的是网络问题
            PromptManager.showToast(R.string.network_error);
        }else{
            if (mPlayingPos > 0) {
                video_view.start();
                video_view.seekTo(mPlayingPos);
                mPlayingPos = 0;
                mLastLoadLength = -1;
            }
        }
    }

    @Override
    protected void onPause() {
        // The position is read before pausing so onResume can seek back to it.
        mPlayingPos = video_view.getCurrentPosition();
        video_view.pause();
        super.onPause();
    }

    @Override
    protected void onStop() {
        // Playback is stopped only when the view is playing or can pause; mLastLoadLength is then
        // set to 0.
        if (video_view.isPlaying() || video_view.canPause()) {
            video_view.stopPlayback();
        }
        mLastLoadLength = 0;
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels the pause timer, restores the window brightness to the system default and
        // unregisters both receivers.
        if (mCheckPlayingProgressTimer != null) {
            mCheckPlayingProgressTimer.cancel();
            mCheckPlayingProgressTimer = null;
        }
        Window mWindow = getWindow();
        WindowManager.LayoutParams mParams = mWindow.getAttributes();
        mParams.screenBrightness = WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_NONE;
        mWindow.setAttributes(mParams);
        unregisterNetworkReceiver();
        LocalBroadcastManager.getInstance(CourseDetailActivity.this).unregisterReceiver(mItemViewListClickReceiver);
    }

    @Override
    public void onBackPressed() { // 控制视频播放的重要位置
        /**
         * @Description: 横屏时切回竖屏，否则关闭
         */
        if (CourseDetailActivity.this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            CourseDetailActivity.this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }else{
            finish();  // 结束
        }
    }

    /**
     * @Description: 设置标签下方指示的显示
     * @param view
     */
    private void setTitleState(View view){
        // Views are compared by reference with the four tab layouts, so when the view is one of
        // them exactly one hint shows.
        one_hint.setVisibility(view == introduce ? View.VISIBLE : View.GONE);
        two_hint.setVisibility(view == catalog ? View.VISIBLE : View.GONE);
        there_hint.setVisibility(view == interlocution ? View.VISIBLE : View.GONE);
        four_hint.setVisibility(view == note ? View.VISIBLE : View.GONE);
    }

}
