/* Stand-in for the Umeng social SDK (not the real library): only what this project calls. */
package com.umeng.socialize.sso;

import android.app.Activity;

import com.umeng.socialize.bean.SHARE_MEDIA;

public class UMQQSsoHandler extends UMSsoHandler
{
    public UMQQSsoHandler(Activity activity, String appId, String appKey)
    {
        super(SHARE_MEDIA.QQ, 5658, "com.tencent.mobileqq");
    }
}
