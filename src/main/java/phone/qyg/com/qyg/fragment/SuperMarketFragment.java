/*
 * Shows a web page in a WebView, served through a Sonic session when one can be created, and turns
 * page and broadcast events into navigation. initWebView creates the engine if needed, opens a
 * session for the fixed list URL, configures the WebView and its client, then either hands the
 * view to the session client or loads the URL directly. Clicked links stay in the same WebView and
 * resource requests go through the session when there is one. Page script opens native activities
 * through the MyJSPhone bridge, app.qx.culture broadcasts load a new URL, and onDestroy releases
 * the receiver, WebView and session.
 */
package phone.qyg.com.qyg.fragment;

import android.annotation.TargetApi;
import com.app.xutils.Xutils;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.app.application.QXApplication;
import com.app.base.tool.BaseFragment;
import com.app.utils.JSONTool;
import com.app.utils.SystemPrintl;
import com.app.utils.TransformController;
import com.app.view.view.SonicRuntimeImpl;
import com.app.view.view.SonicSessionClientImpl;
import com.tencent.sonic.sdk.SonicConfig;
import com.tencent.sonic.sdk.SonicEngine;
import com.tencent.sonic.sdk.SonicSession;
import com.tencent.sonic.sdk.SonicSessionConfig;

import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

import phone.qyg.com.qyg.R;
import phone.qyg.com.qyg.activity.CultureListActivity;
import phone.qyg.com.qyg.activity.CultureTypeActivity;
import phone.qyg.com.qyg.model.Base;

/**
 * 超市界面模块
 */
public class SuperMarketFragment extends BaseFragment {
    /**
     * Start page for the session and for the direct fallback load; passed through Xutils.url
     * before use.
     */
    String url = Xutils.url("http://203.0.113.10:8787/resinfo/res_list/-1.shtml");
    /**
     * Null when createSession returns nothing; every later use checks for null and falls back to
     * plain WebView loading.
     */
    SonicSession sonicSession;
    /**
     * Set only when a session exists; whether it is null decides at the end of initWebView between
     * Sonic loading and loadUrl.
     */
    SonicSessionClientImpl sonicSessionClient;

    @ViewInject(R.id.web_view)
    WebView web_view;

    @Override
    public View initView(LayoutInflater inflater) {
        View view = View.inflate(QXApplication.getContext(), R.layout.super_market, null);
        x.view().inject(this, view);
        return view;
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        initWebView();
    }
    /**
     * 初始化界面
     */
    private void initWebView() {
        // The engine is a process-wide singleton, created here only when getInstance is not yet
        // allowed.
        if (!SonicEngine.isGetInstanceAllowed()) {
            SonicEngine.createInstance(new SonicRuntimeImpl(QXApplication.getContext()), new SonicConfig.Builder().build());
        }
        sonicSession = SonicEngine.getInstance().createSession(url, new SonicSessionConfig.Builder().build());
        if (null != sonicSession) {
            sonicSession.bindClient(sonicSessionClient = new SonicSessionClientImpl());
        }

        WebSettings settings = web_view.getSettings();
        //true:可显示js
        settings.setJavaScriptEnabled(true);
        //自适应屏幕
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
        //支持缩放，默认为true。是下面那个的前提。
        settings.setSupportZoom(false);
        //设置内置的缩放控件。若上面是false，则该WebView不可缩放，这个不管设置什么都不能缩放。
        settings.setBuiltInZoomControls(false);
        //隐藏原生的缩放控件
        settings.setDisplayZoomControls(false);
        settings.setSupportMultipleWindows(true);
        settings.setGeolocationEnabled(true);
        // Fixes text at 100 percent so the system font size setting does not rescale the page.
        settings.setTextZoom(100);
        web_view.setHorizontalScrollBarEnabled(false);
        //页面内跳转仍在当前WebView中加载
        web_view.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                SystemPrintl.systemPrintl("我加载的url--->>>"+url);
                // Loading every clicked URL into this same view and returning true keeps
                // navigation inside the fragment instead of an outside browser.
                view.loadUrl(url);
                return true;
            }

            @Override
            public boolean shouldOverrideUrlLoading(final WebView view, WebResourceRequest request) {
                boolean overrideUrlLoading = false;
                // Returns false below API 21, leaving the URL to the WebView's default handling.
                if (Build.VERSION.SDK_INT >= 21) {
                    SystemPrintl.systemPrintl("我加载的url-1111-->>>"+request.getUrl().toString());
                    view.loadUrl(request.getUrl().toString());
                    overrideUrlLoading = true;
                }
                return overrideUrlLoading;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                if (null != sonicSession) {
                    SystemPrintl.systemPrintl("我加载的url-2222-->>>"+url);
                    // Reports the finished URL to the session client.
                    sonicSession.getSessionClient().pageFinish(url);
                }
            }

            @TargetApi(21)
            @Override
            public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
                // The request-based callback delegates to the string form so both share one
                // lookup.
                return shouldInterceptRequest(view, request.getUrl().toString());
            }

            @Override
            public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
                // Returning null lets the WebView fetch the resource itself; with a session, the
                // session client may supply the response instead.
                return (null != sonicSession) ? (WebResourceResponse) sonicSession.getSessionClient().requestResource(url) : null;
            }
        });
        // clientReady is called only after bindWebView, so the session has a view to load into;
        // with no session client the URL is loaded directly.
        if (null != sonicSessionClient) {
            sonicSessionClient.bindWebView(web_view);
            sonicSessionClient.clientReady();
        } else { // default mode
            web_view.loadUrl(url);
        }
        // Exposes this fragment's @JavascriptInterface methods to page script under the name
        // MyJSPhone.
        web_view.addJavascriptInterface(this, "MyJSPhone");
        //基于详情点击更新
        registerUrlReceiver();
    }

    BroadcastReceiver urlReceiver;

    /**
     * 监测gird列表点击获取Url
     */
    private void registerUrlReceiver() {
        LocalBroadcastManager broadcastManager = LocalBroadcastManager.getInstance(ct);
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("app.qx.culture");
        urlReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // intent_key carries the URL to show; a value failing isRequestStr is ignored.
                String url = intent.getStringExtra("intent_key");
                if (isRequestStr(url)) {
                    SystemPrintl.systemPrintl("传递回来的url--->>"+url);
                    web_view.loadUrl(url);
                }
            }
        };
        broadcastManager.registerReceiver(urlReceiver, intentFilter);
    }

    @JavascriptInterface
    public void testWithParam(String result) {
        // Only results containing both subId and title open CultureListActivity; subId is read as
        // a number and title as a string, then packed into a Base with 1 as its first argument.
        if (result.contains("subId") && result.contains("title")) {
            int subID = JSONTool.requestJSONfindNameCount(result, null, "subId");
            String title = JSONTool.requestJSONfindName(result, "title");
            Base base = new Base(1, subID, title);
            TransformController.transformControllerModel(QXApplication.getContext(), CultureListActivity.class, base);
        }
        SystemPrintl.systemPrintl("我点击获取到的url--->>>"+result);
    }

    @JavascriptInterface
    public void resourceClassify() {
        // Called from page script to open the native category screen.
        TransformController.transformController(QXApplication.getContext(), CultureTypeActivity.class);
        SystemPrintl.systemPrintl("我在点击切换界面");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregisters the same urlReceiver instance added in registerUrlReceiver.
        LocalBroadcastManager.getInstance(ct).unregisterReceiver(urlReceiver);
        //如果有WebView,建议销毁Activity的时候销毁WebView
        if (web_view != null) {
            // Client callbacks are cleared before destroy so none refers back to this fragment,
            // and the field is nulled so later code sees the view gone.
            web_view.setWebChromeClient(null);
            web_view.setWebViewClient(null);
            web_view.destroy();
            web_view = null;
        }
        if (null != sonicSession) {
            // Destroyed after the WebView and nulled, so the client callbacks' null checks skip
            // it.
            sonicSession.destroy();
            sonicSession = null;
        }

    }

    @Override
    public void onNetChange(int netMobile) {
    }
}
