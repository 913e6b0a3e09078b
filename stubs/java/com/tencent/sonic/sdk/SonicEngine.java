// Stand-in for the Tencent Sonic SDK's engine (the web-page session engine is not served by any
// registry). It makes plain sessions that hand their URL to the client; nothing is cached or
// preloaded.
package com.tencent.sonic.sdk;

import android.util.Log;

public class SonicEngine {

    private static SonicEngine sInstance;

    final SonicRuntime runtime;

    private SonicEngine(SonicRuntime runtime, SonicConfig config) {
        this.runtime = runtime;
    }

    public static synchronized SonicEngine createInstance(SonicRuntime runtime, SonicConfig config) {
        if (sInstance == null) {
            sInstance = new SonicEngine(runtime, config);
        }
        return sInstance;
    }

    public static synchronized boolean isGetInstanceAllowed() {
        return sInstance != null;
    }

    public static synchronized SonicEngine getInstance() {
        if (sInstance == null) {
            throw new IllegalStateException("SonicEngine::createInstance() needs to be called before SonicEngine::getInstance()");
        }
        return sInstance;
    }

    /**
     * Null for an empty URL.
     */
    public SonicSession createSession(String url, SonicSessionConfig sessionConfig) {
        if (url == null || url.length() == 0) {
            return null;
        }
        runtime.log("SonicSdk_SonicEngine", Log.INFO, "createSession: " + url);
        return new SonicSession(url, this);
    }
}
