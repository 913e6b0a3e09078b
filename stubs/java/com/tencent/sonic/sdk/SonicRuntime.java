// Stand-in for the Tencent Sonic SDK's host bridge (the web-page session engine is not served by
// any registry). The app subclasses it; the stand-in engine only logs through it.
package com.tencent.sonic.sdk;

import android.content.Context;

public abstract class SonicRuntime {

    protected final Context context;

    public SonicRuntime(Context context) {
        this.context = context;
    }

    public abstract void log(String tag, int level, String message);
}
