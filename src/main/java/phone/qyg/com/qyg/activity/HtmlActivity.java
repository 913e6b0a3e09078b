/*
 * Shows a web page whose address and title come from the model object handed to the activity. The
 * page loads through a Sonic session when one can be created, and otherwise straight into the
 * WebView. initSucessView must run before initData, because initData builds the WebView only once
 * url is set. Links stay inside the WebView except .docx files, which go to an external online
 * viewer. After each page loads, a script makes page images open ShowWebImageActivity through the
 * "imagelistner" JavaScript bridge, and back steps through web history before closing.
 */
package phone.qyg.com.qyg.activity;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.app.base.tool.BaseActivity;
import com.app.utils.SystemPrintl;
import com.app.view.view.SonicRuntimeImpl;
import com.app.view.view.SonicSessionClientImpl;
import com.tencent.sonic.sdk.SonicConfig;
import com.tencent.sonic.sdk.SonicEngine;
import com.tencent.sonic.sdk.SonicSession;
import com.tencent.sonic.sdk.SonicSessionConfig;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareAPI;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

import phone.qyg.com.qyg.R;
import phone.qyg.com.qyg.model.About;
import phone.qyg.com.qyg.model.ActivityDetail;
import phone.qyg.com.qyg.model.Base;
import phone.qyg.com.qyg.model.Content;
import phone.qyg.com.qyg.model.Roll;
import phone.qyg.com.qyg.model.VenueDetail;

@ContentView(R.layout.html_layout)
public class HtmlActivity extends BaseActivity {
    @ViewInject(R.id.back)
    TextView back;
    @ViewInject(R.id.web_view)
    WebView web_view;
    /**
     * Page address chosen in initSucessView; when isRequestStr rejects it, initData sets up
     * nothing.
     */
    String url;
    String title, fixImgUrl, abstractStr;
    int aboutApp;
    /**
     * Set only for About models; it suppresses the image-click script in onPageFinished.
     */
    boolean isCloseImg;
    ShareAction mShareAction;
    SonicSession sonicSession;
    /**
     * Non-null only when a Sonic session was created and bound; initWebView uses it to choose
     * Sonic loading over loadUrl.
     */
    SonicSessionClientImpl sonicSessionClient;


    @Override
    public void initSucessView() {
        // Each branch copies address and title from one model type. Base is tested last, so an
        // earlier type wins for an object that is also a Base, and an object of none of these
        // types leaves url null.
        Object object = getTransModels();
        if (object instanceof VenueDetail) {
            VenueDetail detail = (VenueDetail) object;
            this.url = detail.more;
            this.title = detail.title;

        } else if (object instanceof ActivityDetail) {
            ActivityDetail actDetail = (ActivityDetail) object;
            // isHtml 0 selects the more link; any other value uses actDeclare as the address.
            this.url = actDetail.isHtml == 0 ? actDetail.more : actDetail.actDeclare;
            this.title = actDetail.title;

        } else if (object instanceof Content) {
            Content content = (Content) object;
            this.url = content.more;
            this.title = content.title;
        } else if (object instanceof Roll) {
            Roll roll = (Roll) object;
            this.url = roll.sourceUrl;
            this.title = roll.title;
        } else if (object instanceof About) {
            About about = (About) object;
            this.url = about.url;
            this.title = about.title;
            this.isCloseImg = true;
        } else if (object instanceof Base) {
            Base base = (Base) object;
            this.url = base.url;
            this.title = base.title;
        }
        if (isRequestStr(url)) {
            // The Sonic engine is process-wide, so it is created only when no instance is
            // available yet.
            if (!SonicEngine.isGetInstanceAllowed()) {
                SonicEngine.createInstance(new SonicRuntimeImpl(getApplication()), new SonicConfig.Builder().build());
            }
            // createSession can return null, which is checked below; sonicSessionClient then stays
            // null and initWebView falls back to a plain loadUrl.
            sonicSession = SonicEngine.getInstance().createSession(url, new SonicSessionConfig.Builder().build());
            if (sonicSession != null) {
                sonicSession.bindClient(sonicSessionClient = new SonicSessionClientImpl());
            }
        }

    }


    @Override
    public void initData(Bundle savedInstanceState) {
        // Without a url, the title and WebView are left untouched and the page stays blank.
        if (isRequestStr(url)) {
            back.setText(setAttributeText(title));
            initWebView();
        }
    }

    private void initWebView() {
        WebSettings settings = web_view.getSettings();//获取浏览器属性
        settings.setJavaScriptEnabled(true);//设置可以执行js
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
        settings.setSupportZoom(false);//是否支持缩放
        settings.setBuiltInZoomControls(false);//设置内置的缩放控件。若为false,则该webview不可缩放
        settings.setDisplayZoomControls(false);
        settings.setSupportMultipleWindows(true);//多窗口
        settings.setGeolocationEnabled(true);//设置地理位置
        settings.setTextZoom(100);//文本缩放
        // Always fetches from the network; any cached content comes only from Sonic through
        // shouldInterceptRequest.
        settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        web_view.setWebChromeClient(new WebChromeClient());
        web_view.setHorizontalScrollBarEnabled(false);//隐藏滚动条
        web_view.setBackgroundColor(0);
        // This name must match window.imagelistner, which the script in addImageClickListner
        // calls.
        web_view.addJavascriptInterface(new JavascriptInterface(this), "imagelistner");

        // clientReady lets the bound Sonic session start feeding the page to this WebView, in
        // place of a direct loadUrl.
        if (sonicSessionClient != null) {
            sonicSessionClient.bindWebView(web_view);
            sonicSessionClient.clientReady();
        } else { // default mode
            web_view.loadUrl(url);
        }

        web_view.setWebViewClient(new WebViewClient() {




            // Path for older APIs. Returning true after loading s here keeps every navigation in
            // this WebView. Only links ending in .docx leave: they are appended as the src
            // parameter of an online viewer address and opened with ACTION_VIEW.
            @Override
            public boolean shouldOverrideUrlLoading(WebView webView, String s) {
                if (s.endsWith(".docx")){
                    StringBuffer actionUrl = new StringBuffer("https://view.officeapps.live.com/op/view.aspx?src=");
                    actionUrl.append(s);
                    Uri uri = Uri.parse(actionUrl.toString());
                    Intent intent = new Intent(Intent.ACTION_VIEW,uri);
                    startActivity(intent);
                }else {
                    webView.loadUrl(s);
                }

                return true;
            }

            @TargetApi(Build.VERSION_CODES.LOLLIPOP)
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                // The framework calls this overload only on Lollipop and later, and the version
                // test keeps the request accessors from running otherwise. On older versions,
                // false lets the WebView handle the load itself. The .docx rule matches the other
                // overload.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
                    String tempURL = request.getUrl().toString();
                    if (tempURL.endsWith(".docx")){
                        StringBuffer actionUrl = new StringBuffer("https://view.officeapps.live.com/op/view.aspx?src=");
                        actionUrl.append(tempURL);
                        Uri uri = Uri.parse(actionUrl.toString());
                        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                        startActivity(intent);
                    }else {
                        view.loadUrl(tempURL);
                    }
                    return true;
                }else {
                    return false;
                }
            }

            @Override
            public void onPageFinished(WebView webView, String s) {
                super.onPageFinished(webView, s);
                // The script is injected again after every finished page, since each new document
                // loses the earlier onclick handlers.
                if (!isCloseImg)
                    addImageClickListner();
                if (sonicSession != null) {
                    // Tells Sonic the page has finished so it can complete its session work for
                    // that URL.
                    sonicSession.getSessionClient().pageFinish(s);
                }
            }

            @TargetApi(Build.VERSION_CODES.LOLLIPOP)
            @Override
            public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
                // Routes newer-API requests to the String overload, so both paths share one Sonic
                // lookup.
                return shouldInterceptRequest(view, request.getUrl().toString());
            }

            @Override
            public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
                // Returns Sonic's response when it has one for the url; null lets the WebView
                // fetch the resource itself.
                if (sonicSession != null) {
                    return (WebResourceResponse) sonicSession.getSessionClient().requestResource(url);
                }
                return null;
            }


        });
    }

    /**
     * The script walks every img, skips three fixed images by file name, and gives the rest an
     * onclick that passes the image src to openImage.
     */
    private void addImageClickListner() {
        // 这段js函数的功能就是，遍历所有的img节点（跳过几张固定图片），并添加onclick函数，在点击的时候调用本地接口传递url过去
        web_view.loadUrl("javascript:(function(){" +
                "var objs = document.getElementsByTagName(\"img\"); " +
                "for(var i=0;i<objs.length;i++)  " +
                "{var imgValue = objs[i].src;" +
                "if(imgValue.endsWith(\"back_top.png\") || " +
                "       imgValue.endsWith(\"time_03.jpg\") || " +
                "       imgValue.endsWith(\"bi_03.jpg\")){" +
                "continue;}  " +
                "  objs[i].onclick=function()  " +
                "    {  " +
                "        window.imagelistner.openImage(this.src);  " +
                "    }  " +
                "}" +
                "})()");

    }

    // 点击的时候调用的java函数
    public class JavascriptInterface {


        /**
         * Used only as the source Context for the intent that opens the full-size image screen.
         */
        private Context context;

        public JavascriptInterface(Context context) {
            this.context = context;
        }

        /**
         * 点击的时候调用的方法
         *
         * @param img 点击的当前图片地址
         */
        @android.webkit.JavascriptInterface
        public void openImage(String img) {
            // Called from page JavaScript, which the WebView runs on its own thread rather than
            // the main thread.
            SystemPrintl.systemPrintl("图片地址是---->>>" + img);
            // 在这里做查看大图逻辑

            if (isRequestStr(img)) {
                // Passes the image address to ShowWebImageActivity under the key "image".
                Intent intent = new Intent();
                intent.putExtra("image", img);
                intent.setClass(context, ShowWebImageActivity.class);
                startActivity(intent);
            }
        }
    }

    @Event(R.id.back)
    private void viewOnClick(View view) {
        switch (view.getId()) {
            case R.id.back:
                // Follows the same rule as the hardware back key in onKeyDown: step back in page
                // history first, and close only when there is none.
                if (web_view.canGoBack()) {
                    web_view.goBack();
                } else {
                    finish();
                }
                break;
        }
    }

    @Override
    public void initViewHandler() {

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if ((keyCode == KeyEvent.KEYCODE_BACK) && web_view.canGoBack()) {
            web_view.goBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwards activity results to the share SDK so QQ and WeChat share callbacks can
        // complete.
        UMShareAPI.get(HtmlActivity.this).onActivityResult(requestCode, resultCode, data);//qq微信的回调
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Closes the share panel, if one was opened, when the configuration changes.
        if (mShareAction != null) {
            mShareAction.close();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Detaches both clients before destroying the WebView and nulling the field; the Sonic
        // session is then destroyed and cleared the same way.
        if (web_view != null) {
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
}
