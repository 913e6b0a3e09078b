/*
 * Shows a web page in a WebView and connects it to native screens. initData calls initWebView,
 * which sets up the view and installs a WebViewClient that keeps link loads inside this view and
 * sends page-finish and resource requests to a Sonic session when one exists. It then either hands
 * the view to the Sonic client or loads the start address, exposes this activity to page script as
 * "MyJSPhone", and registers a local receiver that loads addresses sent with action
 * "app.qx.culture". Page script calls testWithParam or resourceClassify to open native list
 * screens. onDestroy undoes the registration and tears down the view and session.
 */
package phone.qyg.com.qyg.activity;

import android.annotation.TargetApi;
import com.app.xutils.Xutils;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.app.application.QXApplication;
import com.app.base.tool.BaseActivity;
import com.app.utils.JSONTool;
import com.app.utils.SystemPrintl;
import com.app.utils.TransformController;
import com.app.view.view.SonicSessionClientImpl;
import com.tencent.sonic.sdk.SonicSession;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

import phone.qyg.com.qyg.R;
import phone.qyg.com.qyg.model.Base;

/**
 *   商品超市
 */
@ContentView(R.layout.super_market_act)
public class SupermarketActivity extends BaseActivity {

    @ViewInject(R.id.web_view)
    WebView web_view;
    @ViewInject(R.id.back)
    TextView back;

    /**
     * Start page, passed through Xutils.url; it is loaded directly only when sonicSessionClient is
     * null at setup time.
     */
    String url=Xutils.url("http://203.0.113.10:8787/resinfo/res_list/-1.shtml");
    /**
     * The client callbacks null-check sonicSession, so the page also works with no session:
     * resources then come from the network and no pageFinish is reported.
     */
    SonicSession sonicSession;
    SonicSessionClientImpl sonicSessionClient;
    BroadcastReceiver urlReceiver;

    @Override
    public void initSucessView() {

    }

    @Override
    public void initData(Bundle savedInstanceState) {
        initWebView();
    }

    @Override
    public void initViewHandler() {

    }

    private void initWebView() {
        WebSettings settings = web_view.getSettings();
        // JavaScript must be on for the page to call the MyJSPhone methods registered further
        // down.
        settings.setJavaScriptEnabled(true);
        //将图片调整到适合webview的大小
        settings.setUseWideViewPort(true);
        // 缩放至屏幕的大小
        settings.setLoadWithOverviewMode(true);
        //是否支持缩放
        settings.setSupportZoom(false);
        //设置是否使用其内置的变焦机制
        settings.setBuiltInZoomControls(false);
        settings.setDisplayZoomControls(false);
        //多窗口
        settings.setSupportMultipleWindows(true);
        settings.setGeolocationEnabled(true);
        // Fixes text zoom at 100 percent, so page text is shown at the size the page sets.
        settings.setTextZoom(100);
        web_view.setHorizontalScrollBarEnabled(false);

        web_view.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                SystemPrintl.systemPrintl("我加载的url--->>>"+url);
                view.loadUrl(url);
                return true;
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                boolean isHandled;
                // On Lollipop and later, this does the same as the string overload. Otherwise it
                // returns false and leaves the load to the WebView.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    SystemPrintl.systemPrintl("我加载的url-1111-->>>"+request.getUrl().toString());
                    view.loadUrl(request.getUrl().toString());
                    isHandled = true;
                } else {
                    isHandled = false;
                }

                return isHandled;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                if (sonicSession != null) {
                    SystemPrintl.systemPrintl("我加载的url-2222-->>>"+url);
                    // Lets the session client know which address finished, so it can close out its
                    // own work for that page.
                    sonicSession.getSessionClient().pageFinish(url);
                }
            }

            @TargetApi(Build.VERSION_CODES.LOLLIPOP)
            @Override
            public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
                // Forwards to the string overload so both API paths share a single lookup.
                return shouldInterceptRequest(view, request.getUrl().toString());
            }

            @Override
            public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
                // Returning null tells the WebView to fetch the resource itself. With a session,
                // the session client's answer is cast and served instead.
                return sonicSession != null ? (WebResourceResponse) sonicSession.getSessionClient().requestResource(url) : null;
            }
        });

        // bindWebView must come before clientReady, so the client has a view to load into when it
        // is told it is ready.
        if (sonicSessionClient != null) {
            sonicSessionClient.bindWebView(web_view);
            sonicSessionClient.clientReady();
        } else { // default mode
            web_view.loadUrl(url);
        }
        // Only methods marked @JavascriptInterface are reachable from page script, for example
        // MyJSPhone.testWithParam(...).
        web_view.addJavascriptInterface(this, "MyJSPhone");
        registerUrlReceiver();
    }

    private void registerUrlReceiver(){
        LocalBroadcastManager broadcastManager = LocalBroadcastManager.getInstance(this);
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("app.qx.culture");
        urlReceiver = new BroadcastReceiver() {

            @Override
            public void onReceive(Context context, Intent intent) {
                // The address travels in the "intent_key" extra and is loaded only if isRequestStr
                // accepts it, so a broadcast without that extra changes nothing.
                String url=intent.getStringExtra("intent_key");
                if(isRequestStr(url)){
                    SystemPrintl.systemPrintl("传递回来的url--->>"+url);
                    web_view.loadUrl(url);
                }
            }
        };
        // Paired with the unregister in onDestroy. Without it, the receiver would outlive the
        // activity and hold this WebView.
        broadcastManager.registerReceiver(urlReceiver, intentFilter);
    }


    /**
     * 获取url
     * @param result
     */
    @JavascriptInterface
    public void testWithParam(String result) {
        // Expects a JSON text that holds both keys. For example, {"subId":5,"title":"Books"}
        // builds Base(1, 5, "Books") and opens CultureListActivity with it. Any other text only
        // gets logged.
        if(result.contains("subId")&&result.contains("title")){
            int subID= JSONTool.requestJSONfindNameCount(result,null,"subId");
            String title=JSONTool.requestJSONfindName(result,"title");
            Base base=new Base(1,subID,title);
            TransformController.transformControllerModel(QXApplication.getContext(),CultureListActivity.class,base);
        }

        SystemPrintl.systemPrintl("我点击获取到的url--->>>"+result);
    }

    /**
     * 切换资源分类
     */
    @JavascriptInterface
    public void resourceClassify(){
        // Opens CultureTypeActivity with no model, using the application context as testWithParam
        // does.
        TransformController.transformController(QXApplication.getContext(),CultureTypeActivity.class);
        SystemPrintl.systemPrintl("我在点击切换界面");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The receiver is removed first because its onReceive uses web_view, which is destroyed
        // and set to null just below.
        if (urlReceiver != null) {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(urlReceiver);
            urlReceiver = null;
        }
        if (web_view != null) {
            // Clients are detached before destroy, so no callback reaches this activity while the
            // view shuts down.
            web_view.setWebChromeClient(null);
            web_view.setWebViewClient(null);
            web_view.destroy();
            web_view = null;
        }
        if (sonicSession != null) {
            sonicSession.destroy();
            sonicSession = null;
        }
    }

    @Event(R.id.back)
    private void viewOnClick(View view){
        // Only the back view is registered with @Event, and it just closes the screen.
        switch (view.getId()){
            case R.id.back:
                finish();
                break;
        }
    }

}
