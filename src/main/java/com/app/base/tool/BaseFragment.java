/*
 * Base for fragments. onCreate stores the host activity as ct, onCreateView returns whatever
 * initView inflates, and onActivityCreated calls initData once the view exists. fMapKeys is a
 * static map separate from BaseActivity.mapKeys and is shared by every fragment.
 */
package com.app.base.tool;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.app.utils.CommonUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 所有 Fragment 的基类: initView 创建视图, initData 填充数据, onNetChange 接收网络变化
 */
public abstract class BaseFragment extends Fragment {

    /** 请求参数, 每次请求结束后由 MyCallBack 清空 */
    public static Map<String, String> fMapKeys = new HashMap<>();

    protected Context ct;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // ct keeps the activity attached at creation; getActivity would return null once the
        // fragment is detached.
        ct = getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return initView(inflater);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Runs after onCreateView, so initData can use the views built in initView.
        initData(savedInstanceState);
    }

    public abstract View initView(LayoutInflater inflater);

    public abstract void initData(Bundle savedInstanceState);

    /**
     * 网络状态变化, 参数同 CommonUtil.isNetworkAvailable
     */
    public abstract void onNetChange(int netMobile);

    public boolean isRequestStr(String str) {
        return CommonUtil.isRequestStr(str);
    }

    public boolean isRequestList(List<?> list) {
        return CommonUtil.isRequestList(list);
    }

    public String setAttributeText(Object obj) {
        return CommonUtil.setAttributeText(obj);
    }
}
