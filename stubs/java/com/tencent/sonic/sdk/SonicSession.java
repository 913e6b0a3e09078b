// Stand-in for the Tencent Sonic SDK's page session (not served by any registry). When its client
// is ready, the session has the client load the URL.
package com.tencent.sonic.sdk;

import android.util.Log;

public class SonicSession {

    private final String url;
    private final SonicEngine engine;
    private SonicSessionClient sessionClient;
    private boolean destroyed;

    SonicSession(String url, SonicEngine engine) {
        this.url = url;
        this.engine = engine;
    }

    public boolean bindClient(SonicSessionClient client) {
        if (destroyed || sessionClient != null || client == null) {
            return false;
        }
        sessionClient = client;
        client.bindSession(this);
        return true;
    }

    public SonicSessionClient getSessionClient() {
        return sessionClient;
    }

    public void destroy() {
        destroyed = true;
    }

    boolean onClientReady() {
        if (destroyed || sessionClient == null) {
            return false;
        }
        sessionClient.loadUrl(url, null);
        return true;
    }

    void onClientPageFinished(String pageUrl) {
        engine.runtime.log("SonicSdk_SonicSession", Log.DEBUG, "pageFinish: " + pageUrl);
    }
}
