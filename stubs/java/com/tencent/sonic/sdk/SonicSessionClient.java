// Stand-in for the Tencent Sonic SDK's page client (not served by any registry). The app's
// subclass loads what the session gives it into its WebView. No resource is served from a cache:
// requestResource answers null, so the WebView fetches every resource itself.
package com.tencent.sonic.sdk;

import android.os.Bundle;

public abstract class SonicSessionClient {

    private SonicSession session;

    void bindSession(SonicSession session) {
        this.session = session;
    }

    /**
     * The client can now load; the session has it load its URL.
     */
    public boolean clientReady() {
        return session != null && session.onClientReady();
    }

    public void pageFinish(String url) {
        if (session != null) {
            session.onClientPageFinished(url);
        }
    }

    public Object requestResource(String url) {
        return null;
    }

    public abstract void loadUrl(String url, Bundle extraData);
}
