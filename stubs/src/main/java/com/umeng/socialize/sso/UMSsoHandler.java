/* Stand-in for the Umeng social SDK (not the real library): only what this project calls. */
package com.umeng.socialize.sso;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.controller.listener.SocializeListeners.UMAuthListener;
import com.umeng.socialize.exception.SocializeException;
import com.umeng.socialize.utils.OauthHelper;

/**
 * Signs in through the platform's client app: starts it for a result under its own request code,
 * and takes its reply in authorizeCallBack.
 */
public abstract class UMSsoHandler
{
    public final SHARE_MEDIA platform;
    public final int requestCode;
    private final String clientPackage;
    private Activity activity;
    private UMAuthListener listener;

    UMSsoHandler(SHARE_MEDIA platform, int requestCode, String clientPackage)
    {
        this.platform = platform;
        this.requestCode = requestCode;
        this.clientPackage = clientPackage;
    }

    public void authorize(Activity activity, UMAuthListener listener)
    {
        this.activity = activity;
        this.listener = listener;
        activity.startActivityForResult(new Intent("com.umeng.socialize.SSO_AUTH").setPackage(clientPackage), requestCode);
    }

    public void authorizeCallBack(int requestCode, int resultCode, Intent data)
    {
        if (resultCode == Activity.RESULT_OK)
        {
            Bundle reply = data == null ? null : data.getExtras();
            if (reply != null && reply.getString("uid") != null && reply.getString("access_token") != null)
            {
                OauthHelper.saveToken(activity, platform, reply.getString("access_token"));
            }
            listener.onComplete(reply, platform);
        }
        else if (resultCode == Activity.RESULT_CANCELED)
        {
            listener.onCancel(platform);
        }
        else
        {
            listener.onError(new SocializeException("client answered " + resultCode), platform);
        }
    }
}
