/*
 * Declares the contract between a host app and one social network plugin. It has lifecycle setup,
 * requests that answer later through a KTPluginExecutor.Callback, and synchronous queries for the
 * saved account, descriptive texts, icon, settings and integration problems. Implementations such
 * as the Sina Weibo plugin resolve their resource ids in onCreate, so the other queries depend on
 * it having run. The boolean requests return false when they did not start; in the Sina Weibo
 * plugin a non-null callback has then received the failure, unless the context was null.
 */
package com.lanvotec.plugin.sns;

import android.content.Context;
import android.graphics.drawable.Drawable;

import com.lanvotec.plugin.KTPluginError;
import com.lanvotec.plugin.KTPluginExecutor;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * What a host app calls on a social network plugin. The host calls onCreate first; a request
 * answers through its callback.
 */
public abstract class KTPluginSnsBase
{
    public abstract void onCreate(Context context);

    public abstract boolean authorize(Context context, HashMap parameters, KTPluginExecutor.Callback callback);

    public abstract boolean postStatus(Context context, HashMap parameters, KTPluginExecutor.Callback callback);

    public abstract void requestUserInfo(Context context, HashMap parameters, KTPluginExecutor.Callback callback);

    public abstract void requestFriends(Context context, HashMap parameters, KTPluginExecutor.Callback callback);

    public abstract void clearAuthorization(Context context, HashMap parameters, KTPluginExecutor.Callback callback);

    public abstract KTSNSAccount account(Context context, HashMap contextInfo, KTPluginExecutor.Callback callback);

    public abstract String localizedName(Context context, HashMap contextInfo, KTPluginExecutor.Callback callback);

    public abstract Drawable localizedIcon(Context context, HashMap contextInfo, KTPluginExecutor.Callback callback);

    public abstract String region(Context context, HashMap contextInfo, KTPluginExecutor.Callback callback);

    public abstract String[] shareableTargets(Context context, HashMap contextInfo, KTPluginExecutor.Callback callback);

    public abstract String getName(Context context);

    public abstract String getCategory(Context context);

    public abstract int getPriority(Context context);

    public abstract String getVersion(Context context);

    public abstract Object property(Context context, String key);

    /**
     * In the Sina Weibo plugin this is the list of setup problems found in onCreate, such as
     * missing manifest activities or permissions; an empty list means none were found.
     */
    public abstract ArrayList<KTPluginError> integrationError(Context context, HashMap<String, Object> contextInfo);

    public abstract String localizedName(Context context);

    public abstract boolean checkAvailability(Context context, HashMap parameters, KTPluginExecutor.Callback callback);
}
