/* Stand-in for the Umeng social SDK (not the real library): only what this project calls. */
package com.umeng.socialize.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.umeng.socialize.bean.SHARE_MEDIA;

/** The platform tokens that sign-ins stored. */
public class OauthHelper
{
    private static SharedPreferences tokens(Context context)
    {
        return context.getSharedPreferences("umeng_socialize_tokens", Context.MODE_PRIVATE);
    }

    public static void saveToken(Context context, SHARE_MEDIA platform, String token)
    {
        tokens(context).edit().putString(platform.name(), token).commit();
    }

    public static boolean isAuthenticated(Context context, SHARE_MEDIA platform)
    {
        return tokens(context).contains(platform.name());
    }

    public static void remove(Context context, SHARE_MEDIA platform)
    {
        tokens(context).edit().remove(platform.name()).commit();
    }
}
