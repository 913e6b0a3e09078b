// Stand-in for the Tencent Sonic SDK's engine settings (not served by any registry). The stand-in
// engine has nothing to set.
package com.tencent.sonic.sdk;

public class SonicConfig {

    private SonicConfig() {
    }

    public static class Builder {
        public SonicConfig build() {
            return new SonicConfig();
        }
    }
}
