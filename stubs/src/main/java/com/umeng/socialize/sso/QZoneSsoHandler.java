/* Stand-in for the Umeng social SDK (not the real library): only what this project calls. */
package com.umeng.socialize.sso;

import android.app.Activity;
import android.content.pm.PackageManager;

import com.umeng.socialize.bean.SHARE_MEDIA;

public class QZoneSsoHandler extends UMSsoHandler
{
    private final Activity activity;

    public QZoneSsoHandler(Activity activity, String appId, String appKey)
    {
        super(SHARE_MEDIA.QZONE, 5657, "com.tencent.mobileqq");
        this.activity = activity;
    }

    public boolean isClientInstalled()
    {
        try
        {
            activity.getPackageManager().getPackageInfo("com.tencent.mobileqq", 0);
            return true;
        }
        catch (PackageManager.NameNotFoundException e)
        {
            return false;
        }
    }
}
