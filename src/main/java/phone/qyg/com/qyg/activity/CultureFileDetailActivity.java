/*
 * Loads and shows the details of one archive resource. initSucessView takes resId from the
 * transferred object, which is either a Base or a CollectionItem. initData requests the detail for
 * that id and, on success, parses it into model and calls setData to fill the views. Taps on the
 * file area, share and collect all read model, so they are ignored until the request has
 * succeeded; back works at all times. The file tap chooses a viewer by file extension, and the
 * collect tap toggles model.isCollection and its icon after the server confirms.
 */
package phone.qyg.com.qyg.activity;

import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.app.application.QXApplication;
import com.app.base.tool.BaseActivity;
import com.app.utils.CommonUtil;
import com.app.utils.JSONTool;
import com.app.utils.OptionImageUtils;
import com.app.utils.PopuPdfData;
import com.app.utils.PromptManager;
import com.app.utils.ShareOtherUtils;
import com.app.utils.TransformController;
import com.artifex.mupdfdemo.MuPDFActivity;
import com.umeng.socialize.ShareAction;

import java.text.MessageFormat;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

import phone.qyg.com.qyg.R;
import phone.qyg.com.qyg.model.Base;
import phone.qyg.com.qyg.model.CollectionItem;
import phone.qyg.com.qyg.model.CultureDetail;
import phone.qyg.com.qyg.utils.AppHttpRequest;

// 文化档案详情

@ContentView(R.layout.culture_file_detail)
public class CultureFileDetailActivity extends BaseActivity {

    @ViewInject(R.id.back)
    TextView back;
    /** title */
    @ViewInject(R.id.title)
    TextView title;
    /** 发布时间 */
    @ViewInject(R.id.time)
    TextView time;
    /** 资源编号 */
    @ViewInject(R.id.code)
    TextView code;
    /** 作者 */
    @ViewInject(R.id.author)
    TextView author;
    /** 类型 */
    @ViewInject(R.id.type)
    TextView type;
    /** 发布单位 */
    @ViewInject(R.id.publish)
    TextView publish;
    /** 关键词 */
    @ViewInject(R.id.keyword)
    TextView keyword;
    /** 内容描述 */
    @ViewInject(R.id.content)
    TextView content;
    @ViewInject(R.id.item_img)
    ImageView item_img;
    /** 点击查看档案 */
    @ViewInject(R.id.look_file)
    RelativeLayout look_file;
    @ViewInject(R.id.file_size)
    TextView file_size;
    @ViewInject(R.id.file_page)
    TextView file_page;
    @ViewInject(R.id.chollect)
    TextView chollect;
    @ViewInject(R.id.share)
    TextView share;
    @ViewInject(R.id.file_layout)
    LinearLayout file_layout;
    /**
     * Stays 0 when the transferred object is neither a Base nor a CollectionItem.
     */
    int resId;
    /**
     * Null until the detail request succeeds. The collect handler also changes its isCollection
     * field.
     */
    CultureDetail model;
    /**
     * Popup shown while a PDF is prepared; the success callback dismisses it and clears this
     * field.
     */
    PopupWindow pdfPopup;
    /**
     * Kept so onConfigurationChanged can close the share panel.
     */
    ShareAction mShareAction;
    /**
     * MessageFormat pattern, with {0} replaced by the value. MessageFormat treats single quotes as
     * quoting and drops them, so "2MB" gives the label followed by <font color=#ffa200>2MB</font>.
     */
    String FILE_SIZE = "文件大小：<font color='#ffa200'>{0}</font>";
    /**
     * Same pattern style as FILE_SIZE, for the page count.
     */
    String FILE_PAGE = "页数：<font color='#ffa200'>{0}</font>页";

    @Override
    public void initSucessView() {
        // Picks the id field that matches the object's type: Base.id or CollectionItem.objectId.
        Object obj = getTransModels();
        if (obj instanceof Base) {
            Base base = (Base) obj;
            resId = base.id;
        } else if (obj instanceof CollectionItem) {
            CollectionItem collItem = (CollectionItem) obj;
            resId = collItem.objectId;
        }

    }

    @Override
    public void initData(Bundle savedInstanceState) {
        // The request carries the resolved resId, which is 0 if neither type matched.
        mapKeys.put("resId", String.valueOf(resId));
        AppHttpRequest.httpRequestDefalut("/mobi/resinfo/getresinfodetail",
                mapKeys, new AppHttpRequest.OnAppHttpListener() {
                    @Override
                    public void onAppHttpState(boolean isState, String result) {
                        // isState false means the request itself failed (service error toast). A
                        // status check that fails shows the server's own error text instead.
                        if (isState) {
                            if (JSONTool.isStatus(result)) {
                                model = JSONTool.jsonDefaluTranClazz(result,
                                        null, CultureDetail.class);
                                // setData runs only after a successful parse, and from then on the
                                // click handlers can use model.
                                setData();
                            } else {
                                PromptManager.showToast(JSONTool
                                        .errorHint(result)); // 返回错误原因
                            }
                        } else {
                            PromptManager.showToast(R.string.service_error);
                        }
                    }
                });
    }

    private void setData() {
        // If parsing gave null, the views stay as they were inlaid in the layout.
        if (model != null) {
            back.setText(model.title);
            title.setText(model.title);
            time.setText(addStr(R.string.appear_time, model.pubTime));
            code.setText(addStr(R.string.res_code, model.code));
            author.setText(addStr(R.string.author, model.author));
            type.setText(addStr(R.string.type, model.resClassName));
            publish.setText(addStr(R.string.publishing_unit, model.publishUnit));
            keyword.setText(addStr(R.string.keyword, model.keywords));
            content.setText(setAttributeText(model.content));
            // The collect icon shows as normal when isCollection is 0 and as selected for any
            // other value.
            CommonUtil.setTextViewDrawableDirection(
                    chollect,
                    4,
                    model.isCollection == 0 ? R.drawable.title_collect_normal
                            : R.drawable.title_collect_select);
            setImgPath(model.fixImgUrl, item_img, OptionImageUtils.getRectRatio43());
            // hasFile 1 hides the whole file section; any other value fills in the size and page
            // labels.
            if (model.hasFile == 1) {
                file_layout.setVisibility(View.GONE);
            } else {
                CommonUtil.textViewSetText(file_size,
                    MessageFormat.format(FILE_SIZE, model.fileSize));
            CommonUtil.textViewSetText(file_page,
                    MessageFormat.format(FILE_PAGE, String.valueOf(model.filepage)));
            }
            
        }
    }

    @Event({ R.id.back, R.id.look_file, R.id.share, R.id.chollect })
    private void viewOnClick(View v) {
        // back always closes the screen; the other views act only once model is loaded. The check
        // compares the view reference itself, not its id.
        if (model != null || v == back) {
            switch (v.getId()) {
                case R.id.back:
                    finish();
                    break;
                case R.id.look_file:
                    // Chooses a viewer from the end of the path. The checks are case-sensitive, so
                    // "a.PDF" falls through to the view-on-PC toast.
                    String filePath = model.filePath;
                    if (filePath.endsWith(".docx") || filePath.endsWith(".doc")) {
                        // 跳转doc,docx
                        Base base = new Base(filePath, model.title);
                        TransformController.transformControllerModel(
                                QXApplication.getContext(), WordActivity.class,
                                base);
                    } else if (filePath.endsWith(".pdf")) {
                        // 跳转pdf
                        pdfPopup = PopuPdfData.showPdfPopup(
                                back, filePath, new PopuPdfData.OnPdfState() {
                                    @Override
                                    public void state(PopuPdfData.OnPdfState.PDFSTATE state,
                                            final String url,
                                            final PopupWindow popupWindow) {
                                        if (state
                                                .equals(PopuPdfData.OnPdfState.PDFSTATE.SUCESS)) {
                                            // Dismissing the popup and starting the viewer are UI
                                            // work, so both go through CommonUtil.runOnUIThread.
                                            CommonUtil
                                                    .runOnUIThread(new Runnable() {
                                                        @Override
                                                        public void run() {
                                                            if (pdfPopup != null
                                                                    && pdfPopup
                                                                            .isShowing()) {
                                                                pdfPopup
                                                                        .dismiss();
                                                                pdfPopup = null;
                                                            }
                                                            Uri path = Uri
                                                                    .parse("content://"
                                                                            + url);
                                                            Intent intent = new Intent(
                                                                    QXApplication
                                                                            .getContext(),
                                                                    MuPDFActivity.class);
                                                            intent.setAction(Intent.ACTION_VIEW);
                                                            // Starting an activity from the application context
                                                            // rather than from an Activity requires
                                                            // FLAG_ACTIVITY_NEW_TASK in Android.
                                                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                                            intent.setData(path);
                                                            QXApplication
                                                                    .getContext()
                                                                    .startActivity(
                                                                            intent);
                                                        }

                                                    });
                                        }

                                    }
                                });
                    } else if (filePath.endsWith(".jpg")
                            || filePath.endsWith(".png")) {
                        // 跳转至显示图片的activity
                        Base base = new Base(filePath, model.title);
                        TransformController.transformControllerModel(
                                QXApplication.getContext(),
                                CultureFileImgLookActivity.class, base);
                    } else if (filePath.endsWith("txt")) {
                        Base base = new Base(filePath, model.title);
                        TransformController.transformControllerModel(
                                QXApplication.getContext(),
                                CultureFileTxtActivity.class, base);
                    } else {
                        PromptManager.showToast(R.string.culture_file_pc_look);
                    }
                    break;
                case R.id.share:
                    // The share content is built from model's share address, title, content and
                    // image. The action is stored so it can be closed later.
                    mShareAction = ShareOtherUtils.shareTool(this,
                            model.shareAddress, model.title,
                            model.content, model.fixImgUrl);
                    mShareAction.open();
                    break;
                case R.id.chollect:
                    // A user who is not logged in is sent to LoginActivity, and nothing is
                    // requested.
                    if (isUserLogin()) {
                        // The state at tap time is captured for the callback. Example: 0 sends 0;
                        // on success the collected toast shows, isCollection becomes 1 and the
                        // icon switches to selected.
                        final int isCollection = model.isCollection;
                        AppHttpRequest.collection(model.id, isCollection, "3",
                                model.title, new AppHttpRequest.OnAppHttpListener() {
                                    @Override
                                    public void onAppHttpState(
                                            boolean isState, String result) {
                                        // On failure model and the icon stay unchanged, with no
                                        // toast.
                                        if (isState) {
                                            PromptManager
                                                    .showToast(isCollection == 0 ? R.string.conllection_sucess
                                                            : R.string.conllection_quit_sucess);
                                            model.isCollection = isCollection == 0 ? 1
                                                    : 0;
                                            CommonUtil
                                                    .setTextViewDrawableDirection(
                                                            chollect,
                                                            4,
                                                            model.isCollection == 0 ? R.drawable.title_collect_normal
                                                                    : R.drawable.title_collect_select);
                                        }
                                    }
                                });
                    } else {
                        TransformController.transformController(
                                QXApplication.getContext(), LoginActivity.class);
                    }
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Closes any open share panel when the configuration changes.
        if (mShareAction != null) {
            mShareAction.close();
        }
    }

    @Override
    public void initViewHandler() {
    }

}
