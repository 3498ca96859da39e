/* Stand-in for the Umeng social SDK (not the real library): only what this project calls. */
package com.umeng.socialize.sso;

import com.umeng.socialize.bean.SHARE_MEDIA;

public class SinaSsoHandler extends UMSsoHandler
{
    public SinaSsoHandler()
    {
        super(SHARE_MEDIA.SINA, 5659, "com.sina.weibo");
    }
}
