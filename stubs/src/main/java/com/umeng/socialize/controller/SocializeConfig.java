/* Stand-in for the Umeng social SDK (not the real library): only what this project calls. */
package com.umeng.socialize.controller;

import android.util.SparseArray;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.sso.UMSsoHandler;

/** The sign-in handlers of a service, by request code. */
public class SocializeConfig
{
    private final SparseArray<UMSsoHandler> handlers = new SparseArray<UMSsoHandler>();

    public void setSsoHandler(UMSsoHandler handler)
    {
        handlers.put(handler.requestCode, handler);
    }

    public UMSsoHandler getSsoHandler(int requestCode)
    {
        return handlers.get(requestCode);
    }

    UMSsoHandler getSsoHandler(SHARE_MEDIA platform)
    {
        for (int i = 0; i < handlers.size(); i++)
        {
            if (handlers.valueAt(i).platform == platform)
            {
                return handlers.valueAt(i);
            }
        }
        return null;
    }

    /** The real SDK hides its toasts here; the stand-in shows none. */
    public void closeToast()
    {
    }
}
