/*
 * Empty BaseActivity subclass: initSucessView, initData and initViewHandler are all overridden
 * with empty bodies, adding no behavior.
 */
package phone.qyg.com.qyg.activity;

import android.os.Bundle;

import com.app.base.tool.BaseActivity;

/**
 * 课程详情点击的回复
 */
public class CourseDetailReply extends BaseActivity{

    @Override
    public void initSucessView() {

    }

    @Override
    public void initData(Bundle savedInstanceState) {

    }

    @Override
    public void initViewHandler() {

    }
}
