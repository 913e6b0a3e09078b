/*
 * Composes and submits course Q&A text. Type 1 posts a new question with a title, type 2 a reply
 * to a message and type 3 a reply to a comment, with the type and ids taken from the
 * CourseInterTrans passed in. initData adapts the screen to the type, hiding the title row and
 * changing the content hint for anything other than a question. The TextWatcher callbacks keep the
 * submit button enabled and blue only while the required fields pass their checks. A successful
 * post shows a toast and finishes the screen; for types 1 and 2 it also broadcasts the server
 * reply locally on app.qx.course.inter.
 */
package phone.qyg.com.qyg.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.app.application.QXApplication;
import com.app.base.tool.BaseActivity;
import com.app.utils.PromptManager;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

import phone.qyg.com.qyg.R;
import phone.qyg.com.qyg.model.CourseInterTrans;
import phone.qyg.com.qyg.utils.AppHttpRequest;

@ContentView(R.layout.releas_interlocu)
public class CourseReleaseInterlocuActivity extends BaseActivity implements TextWatcher{

    @ViewInject(R.id.back)
    TextView back;
    @ViewInject(R.id.submit)
    TextView submit;

    @ViewInject(R.id.title_linear)
    RelativeLayout title_linear;

    @ViewInject(R.id.title)
    EditText title;
    @ViewInject(R.id.content)
    EditText content;

    CourseInterTrans trans;

    /**
     * Stays 0 when no CourseInterTrans was passed.
     */
    int type;
    /**
     * Hint resource shown in content. It is also handed to the length check in onTextChanged, so
     * it must match the hint that initData set.
     */
    int contentHint=R.string.please_problem;

    @Override
    public void initViewHandler(){
        title.addTextChangedListener(this);
        content.addTextChangedListener(this);
    }

    @Override
    public void initSucessView(){
        trans=(CourseInterTrans)getTransModels();
    }

    @Override
    public void initData(Bundle savedInstanceState){
        if(trans!=null){
            type=trans.type;//  1 问题  2 留言回复   3评论回复
            boolean isQuestion=type==1;
            back.setText(isQuestion?R.string.my_quiz:R.string.reply);
            title_linear.setVisibility(!isQuestion?View.GONE:View.VISIBLE);
            contentHint=!isQuestion?R.string.please_edit_reply_content:R.string.please_problem;
            content.setHint(contentHint);
        }
    }

    @Event({R.id.back,R.id.submit})
    private void viewOnClick(View v){
        switch(v.getId()){
            case R.id.back:
                finish();
                break;
            case R.id.submit:{
                String titleStr=getEditToString(title);
                String contentStr=getEditToString(content);
                // Only questions require a title. When content is missing, the toast text is
                // chosen by type.
                if(type==1&&!isRequestStr(titleStr)){
                    PromptManager.showToast(R.string.please_title_hint);
                    break;
                }
                if(!isRequestStr(contentStr)){
                    if(type==1){
                        PromptManager.showToast(R.string.please_problem_course);
                    }else if(type==2){
                        PromptManager.showToast(R.string.please_edit_reply_content);
                    }else if(type==3){
                        PromptManager.showToast(R.string.please_edit_reply_content);
                    }
                    break;
                }
                // Disabled before the request to block a second submit. Only the text watcher
                // turns it back on, when the text changes.
                submit.setEnabled(false);
                setReleaseInterlocu();
                break;
            }
        }
    }

    int object_id;
    /**
     * Builds the request in the shared mapKeys. Every type sends content and trans.id; questions
     * add title, and comment replies add parent_id and reply_user_id. Types 2 and 3 post to the
     * same answer endpoint.
     */
    private void setReleaseInterlocu(){
        String contentStr=getEditToString(content);
        mapKeys.put("content",contentStr);
        if(type==1){
            mapKeys.put("id",String.valueOf(trans.id));
            mapKeys.put("title",getEditToString(title));
            AppHttpRequest.appQuitState("/mobi/courseques/addcoursequestion",mapKeys,new AppHttpRequest.OnAppHttpListener(){

                @Override
                public void onAppHttpState(boolean isState,String result){
                    if(isState){
                        PromptManager.showToast(R.string.release_course_problem_sucess);
                        finish();
                        // finish() does not stop this method, so the broadcast still runs and
                        // delivers the server reply to any local receivers.
                        sendBroadcast(result);

                    }
                }
            });
        }else if(type==2){
            mapKeys.put("id",String.valueOf(trans.id));
            AppHttpRequest.appQuitState("/mobi/courseques/addcourseanswer",mapKeys,new AppHttpRequest.OnAppHttpListener(){

                @Override
                public void onAppHttpState(boolean isState,String result){
                    if(isState){
                        PromptManager.showToast(R.string.release_reply_sucess);
                        finish();
                        sendBroadcast(result);

                    }
                }
            });
        }else if(type==3){
            mapKeys.put("id",String.valueOf(trans.id));
            mapKeys.put("parent_id",String.valueOf(trans.parent_id));
            mapKeys.put("reply_user_id",String.valueOf(trans.reply_user_id));
            AppHttpRequest.appQuitState("/mobi/courseques/addcourseanswer",mapKeys,new AppHttpRequest.OnAppHttpListener(){

                @Override
                public void onAppHttpState(boolean isState,String result){
                    if(isState){
                        PromptManager.showToast(R.string.release_reply_sucess);
                        finish();

                    }
                }
            });
        }
    }

    private void sendBroadcast(String result){
        Intent intent=new Intent("app.qx.course.inter");
        intent.putExtra("intent_key",result);
        LocalBroadcastManager.getInstance(QXApplication.getContext()).sendBroadcast(intent);
    }

    @Override
    public void beforeTextChanged(CharSequence s,int start,int count,int after){
        // Every edit greys out the button first, and onTextChanged then decides whether to
        // re-enable it.
        submit.setEnabled(false);
        submit.setBackgroundResource(R.drawable.ash_btn_frame);
    }

    @Override
    public void onTextChanged(CharSequence s,int start,int before,int count){
        boolean isState=false;
        // Content must pass isNotEmptyOrHintMinCount with contentHint and a minimum of 1.
        // Questions also need the title to pass isNotEmptyOrHint, so valid content with a failing
        // title leaves the button disabled and grey.
        if(isNotEmptyOrHintMinCount(content,contentHint,1)){
            if(type==1){
                isState=isNotEmptyOrHint(title,R.string.please_title_hint);
                submit.setEnabled(isState);
                submit.setBackgroundResource(0);
                submit.setBackgroundResource(isNotEmptyOrHint(title,R.string.please_title_hint)?R.drawable.blue_btn_frame:R.drawable.ash_btn_frame);
            }else{
                isState=true;
                submit.setEnabled(isState);
                submit.setBackgroundResource(R.drawable.blue_btn_frame);
            }
        }else{
            submit.setEnabled(false);
            submit.setBackgroundResource(0);
            submit.setBackgroundResource(R.drawable.ash_btn_frame);
        }
    }

    @Override
    public void afterTextChanged(Editable s){

    }
}
