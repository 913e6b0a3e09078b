// Stand-in for the Tencent Sonic SDK's session settings (not served by any registry). The stand-in
// session has nothing to set.
package com.tencent.sonic.sdk;

public class SonicSessionConfig {

    private SonicSessionConfig() {
    }

    public static class Builder {
        public SonicSessionConfig build() {
            return new SonicSessionConfig();
        }
    }
}
