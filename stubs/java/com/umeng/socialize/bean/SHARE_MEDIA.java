// Stand-in for the Umeng social SDK's platform names (the share and sign-in services are not
// served by any registry).
package com.umeng.socialize.bean;

public enum SHARE_MEDIA {
    QQ, QZONE, WEIXIN, WEIXIN_CIRCLE, SINA
}
