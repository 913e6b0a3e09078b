/*
 * Lets the user write a new course note or edit an existing one, and submit it. initSucessView
 * inspects the passed model. A CourseInterTrans supplies an id for a new note. A CourseNote
 * supplies its own id and sets type to 1, and its content, or its title when the content fails
 * isRequestStr, prefills the editor. On submit the id is sent as nid when editing and as id
 * otherwise. A successful reply shows a toast, finishes the screen and broadcasts the result
 * locally on app.qx.course.note.
 */
package phone.qyg.com.qyg.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.app.application.QXApplication;
import com.app.base.tool.BaseActivity;
import com.app.utils.PromptManager;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

import phone.qyg.com.qyg.R;
import phone.qyg.com.qyg.model.CourseInterTrans;
import phone.qyg.com.qyg.model.CourseNote;
import phone.qyg.com.qyg.utils.AppHttpRequest;

@ContentView(R.layout.release_note)
public class CourseReleaseNoteActivity extends BaseActivity implements TextWatcher{

    @ViewInject(R.id.back)
    TextView back;
    @ViewInject(R.id.submit)
    TextView submit;

    @ViewInject(R.id.content)
    EditText content;

    /**
     * The id from CourseInterTrans for a new note, or the CourseNote's id when editing.
     */
    int id;

    @Override
    public void initViewHandler(){
        content.addTextChangedListener(this);
    }


    String contentStr;
    /**
     * 1 when editing a CourseNote, otherwise 0.
     */
    int type;

    @Override
    public void initSucessView(){
        Object obj=getTransModels();
        if(obj instanceof CourseInterTrans){
            CourseInterTrans trans=(CourseInterTrans)obj;
            id=trans.id;
        }else if(obj instanceof CourseNote){
            CourseNote note=(CourseNote)obj;
            String s=note.content;
            if(!isRequestStr(s)){
                s=note.title;
            }
            contentStr=s;
            id=note.id;
            type=1;
        }
    }


    @Override
    public void initData(Bundle savedInstanceState){
        // type is set only in initSucessView, so prefilling depends on that method having run
        // first.
        if(type==1){
            content.setText(contentStr);
        }
    }

    @Event({R.id.back,R.id.submit})
    private void viewOnClick(View v){
        switch(v.getId()){
            case R.id.back:
                finish();
                break;
            case R.id.submit:{
                String contentStr=getEditToString(content);
                if(!isRequestStr(contentStr)){
                    PromptManager.showToast(R.string.please_note_hint);
                    break;
                }
                // Disabled to block a second submit; only the text watcher turns it back on.
                submit.setEnabled(false);
                setReleaseNote();
                break;
            }
        }
    }

    private void setReleaseNote(){
        String contentStr=getEditToString(content);
        // nid carries the edited note's id, and id carries the CourseInterTrans id for a new note.
        mapKeys.put(type==1?"nid":"id",String.valueOf(id));
        mapKeys.put("content",contentStr);
        AppHttpRequest.appQuitState("/mobi/coursenote/addcoursenote",mapKeys,new AppHttpRequest.OnAppHttpListener(){

            @Override
            public void onAppHttpState(boolean isState,String result){
                if(isState){
                    PromptManager.showToast(R.string.release_note_sucess);
                    finish();
                    Intent intent=new Intent("app.qx.course.note");
                    intent.putExtra("intent_key",result);
                    LocalBroadcastManager.getInstance(QXApplication.getContext()).sendBroadcast(intent);
                }
            }
        });
    }

    @Override
    public void beforeTextChanged(CharSequence s,int start,int count,int after){
        // Each edit greys out the button first, and onTextChanged re-enables it once content
        // passes the check.
        submit.setEnabled(false);
        submit.setBackgroundResource(R.drawable.ash_btn_frame);
    }

    @Override
    public void onTextChanged(CharSequence s,int start,int before,int count){
        if(isNotEmptyOrHintMinCount(content,R.string.please_note_hint,1)){
            submit.setEnabled(true);
            submit.setBackgroundResource(R.drawable.blue_btn_frame);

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
