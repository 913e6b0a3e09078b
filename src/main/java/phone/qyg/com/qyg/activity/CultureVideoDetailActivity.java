/*
 * Shows one culture resource's details and plays its videos in a header player. initSucessView
 * takes the resource id from the object handed to the screen; initData requests the details with
 * it; setData fills the text fields and the horizontal video list. Choosing a video, or the play
 * button, calls play, which wires the player listeners and registers a connectivity receiver. On
 * each connectivity change, doWhenNetworkChange records buffered length and position, and then
 * either schedules a timer that pauses near the buffered end or restarts from the saved position.
 * Rotation toggles between a full-screen header and a 16:9 one, and the collect button flips the
 * favourite state on the server.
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
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.MediaController;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.app.adapter.recycler.CommonAdapter;
import com.app.adapter.recycler.MultiItemTypeAdapter;
import com.app.adapter.recycler.RecyclerViewItemDecoration;
import com.app.adapter.recycler.base.ViewHolder;
import com.app.application.QXApplication;
import com.app.base.tool.BaseActivity;
import com.app.utils.CommonUtil;
import com.app.utils.JSONTool;
import com.app.utils.OptionImageUtils;
import com.app.utils.PromptManager;
import com.app.utils.ShareOtherUtils;
import com.app.utils.SystemPrintl;
import com.app.utils.TransformController;
import com.app.view.CustomVideoView;
import com.app.view.RatioFrameLayout;
import com.umeng.socialize.ShareAction;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

import phone.qyg.com.qyg.R;
import phone.qyg.com.qyg.model.Base;
import phone.qyg.com.qyg.model.CollectionItem;
import phone.qyg.com.qyg.model.CultureDetail;
import phone.qyg.com.qyg.model.CultureVideo;
import phone.qyg.com.qyg.utils.AppHttpRequest;

/**
 * [ 视频页面 ]
 */
@ContentView(R.layout.culture_video_detail)
public class CultureVideoDetailActivity extends BaseActivity {

    @Override
    public void initViewHandler() {        
    	
    }

    @ViewInject(R.id.back)
    TextView back;
    @ViewInject(R.id.chollect)
    TextView chollect;
    @ViewInject(R.id.share)
    TextView share;
    @ViewInject(R.id.title)
    TextView title;
    /**发布*/
    @ViewInject(R.id.publish)
    TextView publish;
    /**编码*/
    @ViewInject(R.id.code)
    TextView code;
    /*相关作者*/
    @ViewInject(R.id.author)
    TextView author;
    @ViewInject(R.id.type)
    TextView type;
    @ViewInject(R.id.time)
    TextView time;
    @ViewInject(R.id.keyword)
    TextView keyword;
    @ViewInject(R.id.img)
    ImageView img;
    @ViewInject(R.id.content)
    TextView content;



    /**
     * Resource id sent with the detail request; stays 0 if the transferred object is neither a
     * Base nor a CollectionItem.
     */
    int resId;
    /**
     * Null until the detail request succeeds; while null, viewOnClick ignores every button but
     * back.
     */
    CultureDetail model;
    List<CultureVideo> videos;
    @Override
    public void initSucessView() {
    	Object obj = getTransModels();
		if(obj instanceof Base) {
			Base base = (Base)obj;
			resId = base.id;
		}else if(obj instanceof CollectionItem) {
			CollectionItem item = (CollectionItem)obj;
			resId = item.objectId;
		}

	}

    @ViewInject(R.id.title_layout)
    RelativeLayout title_layout;
    @ViewInject(R.id.head_frame)
    RatioFrameLayout head_frame;
    @ViewInject(R.id.video_view)
    CustomVideoView video_view;
    @ViewInject(R.id.course_play)
    TextView course_play;

    //全屏播放
    @ViewInject(R.id.full_video)
    TextView full_video;

    final double VIDEO_RATIO = 1.7778;
    @ViewInject(R.id.recycler)
    RecyclerView recycler;


    @Override
    public void initData(Bundle savedInstanceState) {
        // Uses resId from initSucessView, so that method must have run before this one.
        mapKeys.put("resId",String.valueOf(resId));
        AppHttpRequest.httpRequestDefalut("/mobi/resinfo/getresinfodetail", mapKeys, new AppHttpRequest.OnAppHttpListener() {
            @Override
            public void onAppHttpState(boolean isState, String result) {
                // Transport failure shows the generic service error; a response whose status is
                // not OK shows the server's own error hint.
                if(isState) {
                    if(JSONTool.isStatus(result)) {
                        // A null key parses the whole response as one CultureDetail.
                        model = JSONTool.jsonDefaluTranClazz(result,null,CultureDetail.class);
                        setData();
                    }else {
                        PromptManager.showToast(JSONTool.errorHint(result));
                    }
                }else {
                    PromptManager.showToast(R.string.service_error);
                }
            }
        });
    }

    private void setData() {
        if(model != null) {
            back.setText(model.title);
            title.setText(model.title);
            time.setText(addStr(R.string.appear_time,model.pubTime));
            code.setText(addStr(R.string.res_code,model.code));
            author.setText(addStr(R.string.author,model.author));
            type.setText(addStr(R.string.type,model.resClassName));
            publish.setText(addStr(R.string.publishing_unit,model.publishUnit));
            keyword.setText(addStr(R.string.keyword,model.keywords));
            content.setText(setAttributeText(model.content));
            setImgPath(model.fixImgUrl,img,OptionImageUtils.getRectRatio43());
            // isCollection 0 shows the normal icon; any other value shows the selected one.
            CommonUtil.setTextViewDrawableDirection(chollect, 4, model.isCollection==0?R.drawable.title_collect_normal:R.drawable.title_collect_select);
            videos = model.videoList;
            // The play button appears only when there is at least one video to play.
            course_play.setVisibility(isRequestList(videos)?View.VISIBLE:View.GONE);
            setVideosData(videos);
        }
    }

    private void setVideosData(List<CultureVideo> models) {
        if(isRequestList(models)) {
            final CommonAdapter<CultureVideo> adapter = new CommonAdapter<CultureVideo>(QXApplication.getContext(), R.layout.culture_item_video, models) {
                @Override
                protected void convert(ViewHolder holder, CultureVideo model, int position) {
                    String duration = model.duration;
                    holder.setText(R.id.item_address,model.duration);
                    holder.setText(R.id.item_title,model.title);
                    holder.setImage(R.id.item_img,model.fixImgUrl,OptionImageUtils.getRectRatio43());
                    // The duration label is hidden when isRequestStr rejects the duration string.
                    holder.setVisible(R.id.item_address,isRequestStr(duration));
                }
            };
            adapter.setOnItemClickListener(new MultiItemTypeAdapter.OnItemClickListener() {
                @Override
                public void onItemClick(View view, RecyclerView.ViewHolder holder, int position) {
                    CultureVideo model = adapter.getData().get(position);
                    if(model != null) {
                        // Drops the connectivity receiver before switching videos; play registers
                        // it again.
                        if(mNetworkReceiver != null) {
                            unregisterNetworkReceiver();
                        }
                        // Acts when nothing has played yet or the tapped URL differs from the
                        // current URI's path; a blank URL enters this branch but plays nothing.
                        String videoURL = model.videoUrl;
                        //当点击视频不相同的时候
                        if(mVideoUri == null || !isRequestStr(videoURL) || !mVideoUri.getPath().equals(videoURL)) {
                            //首先移动到起点
                            if(video_view.getCurrentPosition()>1000) {
                                // Rewinds only when the current video is more than one second in.
                                video_view.seekTo(0);
                            }
                            if(isRequestStr(videoURL))play(videoURL);

                        }
                    }

                }

                @Override
                public boolean onItemLongClick(View view, RecyclerView.ViewHolder holder, int position) {
                    return false;
                }
            });
            LinearLayoutManager layoutVerManager=new LinearLayoutManager(QXApplication.getContext());
            // Horizontal, despite the variable name, so the videos scroll sideways under the
            // player.
            layoutVerManager.setOrientation(LinearLayoutManager.HORIZONTAL);
            // Adds a 10 dp divider-coloured gap between items; this runs only when the list is
            // non-empty.
            recycler.addItemDecoration(new RecyclerViewItemDecoration(RecyclerViewItemDecoration.MODE_VERTICAL,getResources().getColor(R.color.divider), CommonUtil.dip2px(QXApplication.getContext(),10f),0,0));
            recycler.setLayoutManager(layoutVerManager);
            recycler.setAdapter(adapter);
        }
    }

    Uri mVideoUri;
    /**
     * 播放视频
     * @param videoUrl 地址
     */
    private void play(String videoUrl) {
        if(CommonUtil.isRequestStr(videoUrl)) {
            // Swaps the play button for the player.
            course_play.setVisibility(View.GONE);
            video_view.setVisibility(View.VISIBLE);
            // play never sets the URI on the player itself; playback begins in restartPlayVideo,
            // reached from doWhenNetworkChange once the connectivity receiver fires
            // (CONNECTIVITY_ACTION is a sticky broadcast, so registration delivers it straight
            // away).
            mVideoUri = Uri.parse(videoUrl);
            MediaController mediaController = new MediaController(this);
            video_view.setMediaController(mediaController);
            mediaController.setMediaPlayer(video_view);
            video_view.requestFocus();
            // -1 marks both the buffered end and the resume position as not yet known.
            mLastLoadLength = -1;
            mPlayingPos = -1;
            //视频播放结束的回调
            video_view.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    // Restores the play button, hides the player and the full-screen button, and
                    // returns to portrait if the screen was landscape.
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
                video_view.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                    @Override
                    public boolean onError(MediaPlayer mediaPlayer, int what, int extra) {
                        SystemPrintl.systemPrintl("我在Error---->>>"+what+",mPlayingPos = "+mPlayingPos);
                        // Offline errors only show a toast; online errors reload and resume from
                        // the saved position. Returning true marks the error handled, so the
                        // completion listener is not called.
                        if(!CommonUtil.isNetWork()) {
                            PromptManager.showToast(R.string.video_error);
                        }else {
                            restartPlayVideo();
                        }
                        return true;
                    }
                });

            //检测播放是否卡
            registerNetworkReceiver();

        }
    }

    /**
     * 如果是没网络导致的,重新播放
     */
    private void restartPlayVideo() {
        // Stops the offline pause check so it cannot pause the reloaded video.
        if(mCheckPlayingProgressTimer != null) {
            mCheckPlayingProgressTimer.cancel();
            mCheckPlayingProgressTimer = null;
        }
        // Reloads the stored URI, starts it, seeks to the saved position and then resets the
        // markers.
        video_view.setVideoURI(mVideoUri);
        video_view.start();
        video_view.seekTo(mPlayingPos);
        mLastLoadLength = -1;
        mPlayingPos = 0;
    }

    BroadcastReceiver mNetworkReceiver;
    private void registerNetworkReceiver() {
        // The receiver is built once and reused, but it is registered on every call.
        if(mNetworkReceiver == null) {
            mNetworkReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    // Reacts only to connectivity changes.
                    if(intent.getAction().equalsIgnoreCase(ConnectivityManager.CONNECTIVITY_ACTION)){
                        doWhenNetworkChange();
                    }
                }
            };
        }
        registerReceiver(mNetworkReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }
    /**
     * 网络改变
     * */
    public void doWhenNetworkChange() {
        int bufferPercentage = video_view.getBufferPercentage();
        // Converts the buffer percentage to milliseconds: a 200000 ms video buffered at 40 % gives
        // 200000 * 40 / 100 = 80000.
        mLastLoadLength = video_view.getDuration()*bufferPercentage/100;
        int currentPosition = video_view.getCurrentPosition();
        // Only a positive position replaces the saved one, so a reset player does not erase the
        // resume point.
        if(currentPosition>0) {
            mPlayingPos = currentPosition;
        }
        SystemPrintl.systemPrintl("缓存长度----->>>"+bufferPercentage);
        // When offline and only partly buffered, a check runs every second. It pauses once the
        // playing position comes within deltaTime of the buffered end; with 80000 ms buffered,
        // that is at 77500 ms or later.
        if(!CommonUtil.isNetWork() && bufferPercentage<100) {
            // One Timer is kept, and each offline change schedules another once-a-second task on
            // it.
            if(mCheckPlayingProgressTimer == null) {
                mCheckPlayingProgressTimer = new Timer();
            }
            mCheckPlayingProgressTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    if(video_view.getCurrentPosition()>=mLastLoadLength-deltaTime) {
                        video_view.pause();
                    }
                }
            },0,1000);
        }else {
            // When online, or when the whole video is buffered, playback reloads from the saved
            // position.
            restartPlayVideo();
        }
    }


    /**
     * Buffered end in milliseconds, or -1 when not yet measured.
     */
    int mLastLoadLength = -1;
    /**
     * Resume position in milliseconds used by restartPlayVideo.
     */
    int mPlayingPos;
    Timer mCheckPlayingProgressTimer;
    /**
     * Margin in milliseconds before the buffered end at which the offline check pauses playback.
     */
    int deltaTime = 2500;

    /**
     * 解除网络注册
     */
    private void unregisterNetworkReceiver() {
        if(mNetworkReceiver != null) {
            unregisterReceiver(mNetworkReceiver);
        }
    }

    @Event({R.id.back,R.id.course_play,R.id.full_video,R.id.share,R.id.chollect})
    private void viewOnClick(View v){
        // Back always works; the other buttons need the loaded model.
        if(model != null || v == back)
            switch (v.getId()){
                case R.id.back:
                    finish();
                    break;
                case R.id.course_play:
                    if(isRequestList(videos)) {
                        // The play button always starts the first video in the list.
                        play(videos.get(0).videoUrl);
                    }
                    break;
                //全屏播放
                case R.id.full_video:
                    // Only requests the new orientation and swaps the icon; onConfigurationChanged
                    // resizes the layout.
                    if(getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE){
                        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                        CommonUtil.setTextViewDrawableDirection(full_video,4,R.drawable.video_fullscreen);
                    }else{
                        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                        CommonUtil.setTextViewDrawableDirection(full_video,4,R.drawable.video_nonfullscreen);
                    }
                    break;
                case R.id.share:
                    // The share panel is kept in a field so a rotation can close it.
                    mShareAction = ShareOtherUtils.shareTool(this,model.shareAddress,model.title,model.content,model.fixImgUrl);
                    mShareAction.open();
                    break;
                //看看用户登录没,然后操作收藏
                case R.id.chollect:
                    if(isUserLogin()) {
                        // Captures the state sent to the server; on success it flips between 0 and
                        // 1 and the icon follows.
                        final int isCollection = model.isCollection;
                        AppHttpRequest.collection(model.id, isCollection, "3", model.title, new AppHttpRequest.OnAppHttpListener() {
                            @Override
                            public void onAppHttpState(boolean isState, String result) {
                                if(isState) {
                                    PromptManager.showToast(isCollection==0?R.string.conllection_sucess:R.string.conllection_quit_sucess);
                                    model.isCollection = isCollection==0?1:0;
                                    CommonUtil.setTextViewDrawableDirection(chollect,4,model.isCollection==0?R.drawable.title_collect_normal:R.drawable.title_collect_select);
                                }
                            }
                        });
                    }else {
                        // Users who are not logged in are sent to the login screen instead.
                        TransformController.transformController(QXApplication.getContext(), LoginActivity.class);
                    }
                    break;
            }
    }

    ShareAction mShareAction;
    boolean isTranVideoItem;

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels the pause check so its task stops touching the player after the screen is gone.
        if(mCheckPlayingProgressTimer != null) {
            mCheckPlayingProgressTimer.cancel();
            mCheckPlayingProgressTimer = null;
        }
    }


    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Closes any open share panel, since a rotation leaves it misplaced.
        if(mShareAction != null) {
            mShareAction.close();
        }
        if(video_view!=null){
            // Landscape: full-screen window flag, header stretched to the whole screen, title bar
            // hidden.
            if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) { //屏幕方向
                getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                        WindowManager.LayoutParams. FLAG_FULLSCREEN);
                getWindow().getDecorView().invalidate();
                //将他的父 ParentView 也修改
                float width = CommonUtil.getScreentWidth();
                float height = CommonUtil.getScreentHeight();
                head_frame.getLayoutParams().height = (int)height;
                head_frame.getLayoutParams().width = (int)width;
                title_layout.setVisibility(View.GONE);



            } else {
                WindowManager.LayoutParams attrs = getWindow().getAttributes();
                // Portrait: clears the full-screen flag bit and layout limits, then restores the
                // header to full width at 16:9.
                attrs.flags &=(~WindowManager.LayoutParams.FLAG_FULLSCREEN);
                getWindow().setAttributes(attrs);
                getWindow().clearFlags(WindowManager.LayoutParams. FLAG_LAYOUT_NO_LIMITS);
                //将ParentView变为原来的参数
                //视频子页面的宽度不变,编写上下结构,通过父页面来控制 高度
                float width = CommonUtil.getScreentWidth();
                // Height follows the 16:9 ratio: a 1080 px wide screen gives 1080 / 1.7778 =
                // 607.5, stored as 607.
                float height = (float)(width/VIDEO_RATIO);
                head_frame.getLayoutParams().height = (int)height;
                head_frame.getLayoutParams().width = (int)width;

                title_layout.setVisibility(View.VISIBLE);
            }
        }
    }
}
