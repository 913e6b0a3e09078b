/*
 * Plays five fixed web pages inside a WebView, one per tab. The tab bar is built in initData and
 * the first page loads at once. Selecting a tab loads the address stored for that position. A
 * progress dialog is shown at the start of each load and closed by the WebViewClient when the page
 * finishes, fails or hits an SSL error; the WebView is destroyed along with the activity.
 */
package phone.qyg.com.qyg.activity;

import android.app.ProgressDialog;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;
import android.widget.Toast;

import com.app.base.tool.BaseActivity;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

import phone.qyg.com.qyg.R;

@ContentView(R.layout.activity_video)
public class VideoActivity extends BaseActivity {

    @ViewInject(R.id.back)
    TextView back;
    @ViewInject(R.id.webView)
    WebView webView;
    @ViewInject(R.id.tab)
    TabLayout tab;

    /**
     * Page addresses for tab positions 0 to 4, in tab order.
     */
    String url1 = "https://shangzhibo.tv/watch/8432915";
    String url2 = "https://shangzhibo.tv/watch/4873219";
    String url3 = "https://shangzhibo.tv/watch/4487109";
    String url4 = "https://shangzhibo.tv/watch/5936164";
    String url5 = "https://shangzhibo.tv/watch/2512367";

    ProgressDialog dialog;

    @Override
    public void initSucessView() {

    }

    @Override
    public void initData(Bundle savedInstanceState) {

        // 创建ProgressDialog对象
        dialog = new ProgressDialog(this);
        // Shown before the first load; the WebViewClient callbacks below are what close it.
        dialog.show();
        // 设置ProgressDialog 提示信息
        dialog.setMessage("加载中...");

        // The order of these tabs must match the switch in onTabSelected, which maps positions 0
        // to 4 onto url1 to url5.
        tab.addTab(tab.newTab().setText("直播一"));
        tab.addTab(tab.newTab().setText("录播一"));
        tab.addTab(tab.newTab().setText("录播二"));
        tab.addTab(tab.newTab().setText("录播三"));
        tab.addTab(tab.newTab().setText("录播四"));

        // 设置Tab的模式为可滚动
        tab.setTabMode(TabLayout.MODE_SCROLLABLE);

        tab.setTabTextColors(
                ContextCompat.getColor(this, R.color.black),
                ContextCompat.getColor(this, R.color.home_title_line));

        tab.setSelectedTabIndicatorColor(ContextCompat.getColor(this, R.color.home_title_line));

        WebSettings ws = webView.getSettings();
        // The wide viewport together with overview mode fits the page to the screen width when it
        // first opens.
        ws.setBuiltInZoomControls(true);
        ws.setUseWideViewPort(true);
        ws.setLoadWithOverviewMode(true);
        ws.setSavePassword(true);
        ws.setSaveFormData(true);
        // 支持js
        ws.setJavaScriptEnabled(true);
        // 设置DOM storage API
        ws.setDomStorageEnabled(true);

        ws.setSupportMultipleWindows(true);
        webView.setWebChromeClient(new WebChromeClient());
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                dialog.dismiss();
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                super.onReceivedError(view, request, error);
                dialog.dismiss();
                Toast.makeText(mContext, "连接缓慢,稍后再试", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onReceivedSslError(
                    WebView view,
                    SslErrorHandler handler,
                    SslError error) {
                // Cancelling stops the load on any certificate error, and the dialog is closed
                // here too.
                handler.cancel();
                dialog.dismiss();
            }
        });
        webView.loadUrl(url1);

        tab.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {

                // The single dialog is reset and shown again for the newly chosen page; positions
                // outside 0 to 4 would load nothing and leave it showing.
                if (dialog.isShowing()) {
                    dialog.dismiss();
                }
                dialog.show();
                switch (tab.getPosition()) {
                    case 0:
                        webView.loadUrl(url1);
                        break;
                    case 1:
                        webView.loadUrl(url2);
                        break;
                    case 2:
                        webView.loadUrl(url3);
                        break;
                    case 3:
                        webView.loadUrl(url4);
                        break;
                    case 4:
                        webView.loadUrl(url5);
                        break;

                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });
    }

    @Override
    public void initViewHandler() {

    }

    @Event(value = {R.id.back})
    private void viewOnClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                finish();
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Destroying the WebView releases it when the activity goes away; the null check covers a
        // view that was never injected.
        if (webView != null) {
            webView.destroy();
        }
    }


}
