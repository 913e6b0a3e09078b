/*
 * Shows one image-type culture resource: it takes a resource id from the model handed to the
 * screen, fetches that resource's detail, fills the info fields and the collect icon, and passes
 * the image list to a banner whose page changes rewrite the caption. initData sends the resId that
 * initSucessView sets, so initSucessView must run first. model stays null until the reply arrives,
 * and the click handler relies on that to block every button except back. Collecting and sharing
 * read model, and a successful collect reply flips model.isCollection in place.
 */
package phone.qyg.com.qyg.activity;

import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.text.method.ScrollingMovementMethod;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.app.application.QXApplication;
import com.app.base.tool.BaseActivity;
import com.app.utils.CommonUtil;
import com.app.utils.JSONTool;
import com.app.utils.PromptManager;
import com.app.utils.ShareOtherUtils;
import com.app.utils.SystemPrintl;
import com.app.utils.TransformController;
import com.app.view.ConvenientBanner;
import com.bigkoo.convenientbanner.holder.CBViewHolderCreator;
import com.umeng.socialize.ShareAction;

import java.util.ArrayList;
import java.util.List;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

import phone.qyg.com.qyg.R;
import phone.qyg.com.qyg.model.Base;
import phone.qyg.com.qyg.model.CollectionItem;
import phone.qyg.com.qyg.model.CultureDetail;
import phone.qyg.com.qyg.model.Roll;
import phone.qyg.com.qyg.utils.AppHttpRequest;
import phone.qyg.com.qyg.utils.CultureImageHolderView;

/**
 * 文化区域 图片内容 界面
 */
@ContentView(R.layout.culture_img_detail)
public class CultureImgDetailActivity extends BaseActivity {
    @ViewInject(R.id.back) TextView back;
    @ViewInject(R.id.share) TextView share;
    @ViewInject(R.id.chollect) TextView chollect;
    @ViewInject(R.id.title) TextView title;
    @ViewInject(R.id.time) TextView time;
    @ViewInject(R.id.code) TextView code;
    @ViewInject(R.id.author) TextView author;
    @ViewInject(R.id.type) TextView type;
    @ViewInject(R.id.publish) TextView publish;
    @ViewInject(R.id.keyword) TextView keyword;
    @ViewInject(R.id.item_content) TextView item_content;
    @ViewInject(R.id.title_btn) TextView title_btn;
    @ViewInject(R.id.convenientBanner) ConvenientBanner convenientBanner;
    @ViewInject(R.id.info_linear) LinearLayout info_linear;
    /**
     * Parsed detail reply. It is null until the request succeeds, or if parsing yields nothing,
     * and in that case setData does nothing and most clicks are ignored.
     */
    CultureDetail model;
    /**
     * Image count from the reply, used as the denominator of the "n/total" caption. It comes from
     * the server, not from the size of imgList.
     */
    int total;
    int resId;
    /**
     * Kept so that a configuration change can close a share panel that is still open.
     */
    ShareAction mShareAction;

    @Override
    public void initSucessView() {
        // A Base supplies its id and a CollectionItem its objectId. For any other object resId
        // stays 0, and 0 is what gets requested.
        Object obj=getTransModels();
        if (obj instanceof Base) {
            Base base=(Base)obj;
            resId=base.id;
        }else if (obj instanceof CollectionItem) {
            CollectionItem item= (CollectionItem) obj;
            resId=item.objectId;
        }
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        // Sends the id captured in initSucessView as resId.
        mapKeys.put("resId",String.valueOf(resId));
        AppHttpRequest.httpRequestDefalut("/mobi/resinfo/getresinfodetail", mapKeys, new AppHttpRequest.OnAppHttpListener() {
            @Override
            public void onAppHttpState(boolean isState, String result) {
                if (isState) {
                    if (JSONTool.isStatus(result)) {
                        // A null key passes the whole reply to the parser; setData then does
                        // nothing if the result is null.
                        model = JSONTool.jsonDefaluTranClazz(result, null, CultureDetail.class);
                        setData();
                    } else PromptManager.showToast(JSONTool.errorHint(result));
                } else PromptManager.showToast(R.string.service_error);
            }
        });
    }

    /**
     * Fills every text field from model and sets the collect icon. It stores total before calling
     * setRoll, because setRoll builds its first caption from total.
     */
    private void setData() {
        if (model != null) {
            //头部与标题
            back.setText(model.title);
            title.setText(model.title);
            time.setText(addStr(R.string.appear_time, model.pubTime));
            //文章编号
            code.setText(addStr(R.string.res_code, model.code));
            //文章作者
            author.setText(addStr(R.string.author, model.author));
            //文章类型
            type.setText(addStr(R.string.type, model.resClassName));
            //文章的发布者
            publish.setText(addStr(R.string.publishing_unit, model.publishUnit));
            //关键词
            keyword.setText(addStr(R.string.keyword, model.keywords));
            //设置收藏
            CommonUtil.setTextViewDrawableDirection(chollect, 4, model.isCollection == 0 ? R.drawable.title_collect_normal : R.drawable.title_collect_select);
            //总图片数
            total = model.total;
            setRoll(model.imgList);
        }

    }

    /**
     * 滑动数据信息....
     * @param models
     */
    private void setRoll(final List<Roll> models) {
        // Only the first roll's caption is written here; later captions come from onPageSelected.
        // Example: with total 8 and a first roll whose content fails isRequestStr, the caption is
        // "1/8" followed directly by the img_content_empty text, with no separator.
        if (isRequestList(models)) {
            final List<String> urls = new ArrayList<>();
            // size is final so the page listener can check positions against the list it was built
            // from.
            final int size = models.size();
            for (int i=0;i<size;i++) {
                Roll roll = models.get(i);
                urls.add(roll.fixImgUrl);
                if (i == 0) {
                    String content = roll.content;
                    StringBuffer buffer=new StringBuffer(String.valueOf(i + 1)).append("/").append(total);
                    if (!isRequestStr(content)) content = QXApplication.getContext().getResources().getString(R.string.img_content_empty);
                    buffer.append(content);
                    item_content.setText(buffer.toString());
                }
            }
            //翻页时显示当前图片对应的文字
            convenientBanner.setPages(new CBViewHolderCreator<CultureImageHolderView>() {
                @Override
                public CultureImageHolderView createHolder() {
                    return new CultureImageHolderView();
                }
            }, urls)
            .setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

                }

                @Override
                public void onPageSelected(int position) {
                    SystemPrintl.systemPrintl("我现在在改变图片--->>"+position);
                    // Checks the position against the roll list before indexing models. Positions
                    // are zero-based, so position 2 shows "3/total".
                    if (position>=0&&position<size) {
                        Roll roll = models.get(position);
                        String content = roll.content;
                        StringBuffer buffer=new StringBuffer(String.valueOf(position + 1)).append("/").append(total);
                        if (!isRequestStr(content)) content = QXApplication.getContext().getResources().getString(R.string.img_content_empty);
                        buffer.append(content);
                        item_content.setText(buffer.toString());
                        // Leaving the first page collapses the info panel and shows the down
                        // arrow. Returning to page 0 does not reopen the panel; only title_btn
                        // does.
                        if (position>0) {
                            info_linear.setVisibility(View.GONE);
                            CommonUtil.setTextViewDrawableDirection(title_btn, 4, R.drawable.res_down_btn);
                        }
                    }
                }

                @Override
                public void onPageScrollStateChanged(int state) {

                }
            });
            // Redraws the banner once the pages and the listener are in place.
            convenientBanner.notifyDataSetChanged();
        }
    }

    /**
     * Lets the caption scroll inside its own bounds so long image text can be read. The null check
     * skips this if the view was not injected.
     */
    @Override
    public void initViewHandler() {

        //ScrollingMovementMethod这个可以使textview滚动.....
        if (item_content != null)
            item_content.setMovementMethod(ScrollingMovementMethod.getInstance());
    }

    @Event(value = {R.id.back, R.id.share, R.id.chollect, R.id.title_btn})
    private void viewOnClick(View v) {
        // While model is null only back goes through, so share, collect and the info toggle never
        // read a missing model.
        if (model==null&&v!=back) return;
        switch (v.getId()) {
            case R.id.back:
                finish();
                break;
            // Builds the share action from the model's address, title, text and image, and keeps
            // it in mShareAction for onConfigurationChanged.
            case R.id.share:
                //分享
                mShareAction = ShareOtherUtils.shareTool(this,model.shareAddress,model.title,model.content,model.fixImgUrl);
                mShareAction.open();
                break;
            // Logged-out users are sent to LoginActivity instead of the collection request; the
            // fixed "3" argument is passed through unchanged.
            case R.id.chollect:
                //收藏
                if (isUserLogin()) {
                    // The state at click time is captured, so the toast and the toggle agree even
                    // if model changes meanwhile. isState is true only when the reply's status is a
                    // success; AppHttpRequest.appQuitState toasts any other status itself.
                    final int isCollection=model.isCollection;
                    AppHttpRequest.collection(model.id, isCollection, "3", model.title, new AppHttpRequest.OnAppHttpListener() {
                        @Override
                        public void onAppHttpState(boolean isState, String result) {
                            if (isState) {
                                PromptManager.showToast(isCollection == 0 ? R.string.conllection_sucess : R.string.conllection_quit_sucess);
                                // Flips the value captured at click time, not the current one: 0
                                // becomes 1 and anything else becomes 0. The icon is then redrawn
                                // with the same rule setData uses.
                                model.isCollection=isCollection==0?1:0;
                                CommonUtil.setTextViewDrawableDirection(chollect, 4, model.isCollection== 0 ? R.drawable.title_collect_normal : R.drawable.title_collect_select);
                            }
                        }
                    });
                }else TransformController.transformController(QXApplication.getContext(), LoginActivity.class);
                break;
            case R.id.title_btn:
                // Toggles the info panel. When it is visible it becomes gone and shows the down
                // arrow; otherwise it becomes visible and shows the up arrow.
                boolean isVisbi=info_linear.getVisibility()==View.VISIBLE;
                info_linear.setVisibility(isVisbi?View.GONE:View.VISIBLE);
                CommonUtil.setTextViewDrawableDirection(title_btn, 4, isVisbi?R.drawable.res_down_btn:R.drawable.res_up_btn);
                break;
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Closes an open share panel when the configuration changes, for example on rotation;
        // nothing happens if share was never tapped.
        if (mShareAction != null) mShareAction.close();
    }
}
