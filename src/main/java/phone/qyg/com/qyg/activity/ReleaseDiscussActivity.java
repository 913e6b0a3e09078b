/*
 * Screen for posting a comment on a venue (type 1) or an activity (type 2), or a reply to an
 * existing comment. initSucessView inspects the model handed to the screen to set type, object_id
 * and, for replies, the parent and reply-user keys. initData then shows the star rating only for
 * first-level venue comments and sets the title. A TextWatcher keeps isRelease current, and the
 * release button posts content and grade to /mobi/comment/pubcomment, closing on success.
 */
package phone.qyg.com.qyg.activity;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.app.base.tool.BaseActivity;
import com.app.utils.JSONTool;
import com.app.utils.PromptManager;
import com.app.utils.SystemPrintl;
import com.app.view.RatingBar;

import java.text.MessageFormat;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

import phone.qyg.com.qyg.R;
import phone.qyg.com.qyg.model.ActivityDetail;
import phone.qyg.com.qyg.model.Discuss;
import phone.qyg.com.qyg.model.DiscussItem;
import phone.qyg.com.qyg.model.VenueDetail;
import phone.qyg.com.qyg.utils.AppHttpRequest;

@ContentView(R.layout.release_discuss)
public class ReleaseDiscussActivity extends BaseActivity implements TextWatcher{
	
	@ViewInject(R.id.back)
	TextView back;//TitleMsg
	@ViewInject(R.id.content)
	EditText content;//评论内容
	@ViewInject(R.id.content_num)
	TextView content_num;//内容数量
	@ViewInject(R.id.release)
	TextView release;//发布
	@ViewInject(R.id.rating_rela)
	RelativeLayout rating_rela;
	@ViewInject(R.id.rating_bar)
	RatingBar rating_bar;//分数楼
	int object_id;//传递类目的ID
	/**
	 * Set to 1 or 2 from the passed model; a reply copies the type of the comment it answers, and
	 * an unrecognised model leaves 0.
	 */
	int type;//传递类目的ID的Key 1 场馆   2是活动
	/**
	 * String resource id for the title; 0 means no override, and only replies set it.
	 */
	int hintTitle;//提示标题
	boolean isRelease;
	/**
	 * Grade sent to the server, equal to twice the integer star count, for example 4 stars gives
	 * 8; it stays 0 until the rating is touched.
	 */
	int selectRatingCount;
	boolean isSecond;//二次评论
	
	
	@Event({R.id.back,R.id.release})
	private void viewOnClick(View view){
		switch (view.getId()) {
		case R.id.back:
			finish();
			break;
		case R.id.release:
			if (!isRelease) {
				PromptManager.showToast(R.string.plerase_edit_discuss_content);
				return;
			}
			if (type==1) {//如果是场馆
				// A rating is required only for first-level venue comments, so activity comments
				// and replies may send grade 0.
				if (selectRatingCount<=0&&!isSecond) {
					PromptManager.showToast(R.string.plerase_score);
					return;
				}
			}
			// Left disabled on success, since the screen finishes, and re-enabled by the callback
			// on failure.
			release.setEnabled(false);//不可再次点击
			setReleaseDiscuss();
			break;
		}
	}
	/**
	 * 	发布评论
	 */
	private void setReleaseDiscuss() {
		final String contentStr = getEditToString(content);
		
		// For replies, initSucessView puts parent_id and reply_user_id into mapKeys, so they are
		// sent too. Every request clears mapKeys when it ends (MyCallBack.onFinished), so they are
		// put again here for a send after a failed one.
		initSucessView();
		mapKeys.put("objectId", String.valueOf(object_id));
		mapKeys.put("type", String.valueOf(type));
		mapKeys.put("content", contentStr);
		mapKeys.put("grade", String.valueOf(selectRatingCount));
		AppHttpRequest.appQuitState("/mobi/comment/pubcomment", mapKeys, new AppHttpRequest.OnAppHttpListener() {
			public void onAppHttpState(boolean isState, String response) {
				if (isState) {//评论成功
					PromptManager.showToast(JSONTool.errorHint(response));
					finish();
				} else {
					release.setEnabled(true);//失败后可再次发布
				}
			}
		});
	}
	@Override
	public void initSucessView() {
		// Each model type is tested in turn; Discuss and DiscussItem are handled identically as
		// replies.
		Object transForm = getTransModels();
		if (transForm instanceof VenueDetail) {
			VenueDetail venueDetail =(VenueDetail)transForm;
			this.type=1;
			object_id=venueDetail.id;
		}else if(transForm instanceof ActivityDetail){
			ActivityDetail actDetail =(ActivityDetail)transForm;
			this.type=2;
			object_id=actDetail.id;
		}else if (transForm instanceof Discuss){
			Discuss discuss=(Discuss)transForm;
			isSecond=true;
			this.type=discuss.type;
			object_id=discuss.objectId;
			mapKeys.put("parent_id", String.valueOf(discuss.id));
			mapKeys.put("reply_user_id", String.valueOf(discuss.userId));
			hintTitle=R.string.reply;
		}else if (transForm instanceof DiscussItem){
			DiscussItem discuss=(DiscussItem)transForm;
			isSecond=true;
			this.type=discuss.type;
			object_id=discuss.objectId;
			mapKeys.put("parent_id", String.valueOf(discuss.id));
			mapKeys.put("reply_user_id", String.valueOf(discuss.userId));
			hintTitle=R.string.reply;
		}
	}
	
	@Override
	public void initViewHandler() {
		content.addTextChangedListener(this);
		rating_bar.setStepSize(RatingBar.StepSize.Full);//如果要选半颗星,将这个换成StepSize.Half
		rating_bar.setOnRatingChangeListener(new RatingBar.OnRatingChangeListener() {
			public void onRatingChange(float ratingCount) {
				SystemPrintl.systemPrintl("RatingBar-Count="+ratingCount);
				// The cast applies before the multiplication, so 3.5 would give (int)3.5*2 = 6;
				// with Full step size only whole counts arrive.
				selectRatingCount=(int)ratingCount*2;
			}
		});
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		// Cleared before every edit so that isRelease reflects only the check in onTextChanged.
		isRelease=false;//正在输入时不能发布
	}
	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		String contentStr = getEditToString(content);
		// Text equal to the release_dynamic_experience string counts as empty, so it cannot be
		// posted.
		if (isRequestStr(contentStr)&&!contentStr.equals(getString(R.string.release_dynamic_experience))) {
			//不为空或者不等于暂无修改
			content_num.setText(MessageFormat.format(getString(R.string.release_content_num), contentStr.length()));
			isRelease=true;
		}else{
			isRelease=false;
		}
	}
	@Override
	public void afterTextChanged(Editable s) {}
	@Override
	public void initData(Bundle savedInstanceState) {
		// Uses type and isSecond as set by initSucessView, so the rating row appears only for type
		// 1 when the comment is not a reply.
		rating_rela.setVisibility(type==1&&!isSecond?View.VISIBLE:View.GONE);
		back.setText(type==1?R.string.release_discuss_two:R.string.release_discuss);
		// A reply title replaces the venue or activity title chosen above.
		if (hintTitle>0) {
			back.setText(hintTitle);
		}
		
	}
}
