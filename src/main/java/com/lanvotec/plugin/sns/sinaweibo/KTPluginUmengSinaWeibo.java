/*
 * Implements the social network plugin contract for Sina Weibo with the Umeng social SDK. onCreate
 * resolves resource ids and records integration errors once; authorize, postStatus,
 * requestUserInfo and requestFriends each put an action into an Intent and start
 * KTPluginUmengSinaWeiboActivity, after storing the caller's callback in the static sSSOCallback.
 * Because that callback is a single static field, starting a second request before the first
 * answers replaces the callback the first would use. Only authorize and postStatus check
 * availability first; clearAuthorization, account and the descriptive queries work on local
 * storage and resources.
 */
package com.lanvotec.plugin.sns.sinaweibo;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;

import com.lanvotec.plugin.KTPluginError;
import com.lanvotec.plugin.KTPluginExecutor;
import com.lanvotec.plugin.sns.KTPluginSnsBase;
import com.lanvotec.plugin.sns.KTSNSAccount;
import com.lanvotec.plugin.sns.KTSNSUtils;
import com.lanvotec.plugin.sns.sinaweibo.resources.PluginResources;
import com.lanvotec.plugin.sns.sinaweibo.resources.PluginResources.ArrayRes;
import com.lanvotec.plugin.sns.sinaweibo.resources.PluginResources.DrawableRes;
import com.lanvotec.plugin.sns.sinaweibo.resources.PluginResources.IntegerRes;
import com.lanvotec.plugin.sns.sinaweibo.resources.PluginResources.StringRes;
import com.lanvotec.util.KTLog;
import com.lanvotec.util.SysUtils;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.utils.OauthHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * Plugin that runs Sina Weibo login, sharing and user lookup through the Umeng social SDK. Each
 * request launches KTPluginUmengSinaWeiboActivity and hands the caller's callback over through the
 * static sSSOCallback.
 */
public class KTPluginUmengSinaWeibo extends KTPluginSnsBase
{
    /**
     * Compared with the manifest's requested permissions by SysUtils.checkPerssion; each one
     * missing is listed in a 11002 error.
     */
    private static final String[] requiredPermissions = {
            "android.permission.ACCESS_NETWORK_STATE",
            "android.permission.ACCESS_WIFI_STATE",
            "android.permission.READ_PHONE_STATE",
            "android.permission.WRITE_EXTERNAL_STORAGE",
            "android.permission.INTERNET",
            "android.permission.ACCESS_FINE_LOCATION",
            "android.permission.ACCESS_COARSE_LOCATION"
    };

    /**
     * Each name must be an activity declared in the host app's own package, as checked by
     * SysUtils.checkActivity.
     */
    private static final String[] requiredActivities = {
            "com.lanvotec.plugin.sns.sinaweibo.KTPluginUmengSinaWeiboActivity"
    };

    /**
     * Static, so every instance shares it; weak keys let an entry go once its Context is garbage
     * collected.
     */
    private static final Map<Context, String> snsTypes = new WeakHashMap<Context, String>();

    /**
     * Built on the first property call and kept for the instance's lifetime, so later calls ignore
     * their context.
     */
    private HashMap<String, Object> propertyCache;
    /**
     * Set once in onCreate and not refreshed later; null before onCreate.
     */
    private ArrayList<KTPluginError> integrationErrors;
    /**
     * Overwritten by every request that starts the activity; null until the first one.
     */
    public static KTPluginExecutor.Callback sSSOCallback = null;


    @Override
    public void onCreate(Context context)
    {
        // Has to come before the check, because the error texts are read through ids that init
        // fills.
        PluginResources.init(context);
        // With a null callback the check does not stop at the first problem, so the list holds
        // every error found.
        integrationErrors = collectIntegrationErrors(context, null);
    }

    @Override
    public boolean authorize(Context context, HashMap parameters, KTPluginExecutor.Callback callback)
    {
        // Parameters are ignored; on false nothing is started.
        if (!checkAvailability(context, null, callback))
        {
            return false;
        }
        startActivity(context, new Intent().putExtra(KTPluginUmengSinaWeiboActivity.KEY_ACTION, KTPluginUmengSinaWeiboActivity.KEY_ACTION_AUTH), callback);
        return true;
    }

    @Override
    public boolean postStatus(Context context, HashMap parameters, KTPluginExecutor.Callback callback)
    {
        if (!checkAvailability(context, null, callback))
        {
            return false;
        }

        KTLog.d("KTPluginUmengSinaWeibo", "postStatus");
        Intent intent = new Intent();
        intent.putExtra(KTPluginUmengSinaWeiboActivity.KEY_ACTION, KTPluginUmengSinaWeiboActivity.KEY_ACTION_SHARE);
        // Each value is cast to String, so parameters must be non-null here and hold only Strings;
        // a missing key puts a null extra.
        intent.putExtra("title", (String)parameters.get("title"));
        intent.putExtra("content", (String)parameters.get("content"));
        intent.putExtra("url", (String)parameters.get("url"));
        intent.putExtra("image", (String)parameters.get("image"));
        startActivity(context, intent, callback);
        return true;
    }

    @Override
    public void requestUserInfo(Context context, HashMap parameters, KTPluginExecutor.Callback callback)
    {
        // Unlike authorize, no availability check runs first, and nothing is returned to tell
        // whether the request started.
        startActivity(context, new Intent().putExtra(KTPluginUmengSinaWeiboActivity.KEY_ACTION, KTPluginUmengSinaWeiboActivity.KEY_ACTION_GETINFO), callback);
    }

    @Override
    public void requestFriends(Context context, HashMap parameters, KTPluginExecutor.Callback callback)
    {
        startActivity(context, new Intent().putExtra(KTPluginUmengSinaWeiboActivity.KEY_ACTION, KTPluginUmengSinaWeiboActivity.KEY_ACTION_GETFRIENDS), callback);
    }

    private void startActivity(Context context, Intent intent, KTPluginExecutor.Callback callback)
    {
        // Targets the activity by class, so only the action extra tells it which request to run.
        intent.setClass(context, KTPluginUmengSinaWeiboActivity.class);
        // The activity reads the callback in its own onCreate.
        sSSOCallback = callback;
        context.startActivity(intent);
    }

    @Override
    public void clearAuthorization(Context context, HashMap parameters, KTPluginExecutor.Callback callback)
    {
        // Removes both the plugin's own saved account and the Umeng SDK's stored Sina
        // authorization, then reports success with a null result in every case.
        KTSNSUtils.clearAuthorization(context, getSnsType(context));
        OauthHelper.remove(context, SHARE_MEDIA.SINA);
        KTPluginExecutor.dispatchExecutionSuccess(callback, null);
    }

    @Override
    public KTSNSAccount account(Context context, HashMap contextInfo, KTPluginExecutor.Callback callback)
    {
        // Null when no account was saved or it was cleared; contextInfo and callback are not used.
        return KTSNSUtils.loadAccount(context, getSnsType(context));
    }

    @Override
    public String localizedName(Context context, HashMap contextInfo, KTPluginExecutor.Callback callback)
    {
        return context.getString(StringRes.localized_name);
    }

    @Override
    public Drawable localizedIcon(Context context, HashMap contextInfo, KTPluginExecutor.Callback callback)
    {
        // As in the QQ plugin: the icon by default, and with contextInfo only for size "medium"
        // when the target is empty or this plugin's name.
        if (context == null)
        {
            return null;
        }
        // Example: contextInfo with size "MEDIUM" and no target gives the icon, since the size
        // check ignores case; a target other than this plugin's name gives null; null contextInfo
        // gives the icon.
        String target = contextInfo == null ? null : (String)contextInfo.get("target");
        boolean isTargetMatch = (TextUtils.isEmpty(target) || target.equals(getName(context)));
        if (contextInfo == null || (isTargetMatch && "medium".equalsIgnoreCase((String)contextInfo.get("size"))))
        {
            return context.getResources().getDrawable(DrawableRes.icon);
        }
        return null;
    }

    @Override
    public String region(Context context, HashMap contextInfo, KTPluginExecutor.Callback callback)
    {
        return context.getString(StringRes.region);
    }

    @Override
    public String[] shareableTargets(Context context, HashMap contextInfo, KTPluginExecutor.Callback callback)
    {
        // A null context yields null instead of an exception.
        return context != null ? context.getResources().getStringArray(ArrayRes.shareable_targets) : null;
    }

    /**
     * The plugin's name from its resources, cached per context. It is both the sns type of a
     * user and the key of the saved account.
     */
    static String getSnsType(Context context)
    {
        // A context not yet in the map is resolved once from StringRes.name, which needs
        // PluginResources.init to have run.
        String snsType = snsTypes.get(context);
        if (snsType == null)
        {
            snsType = context.getString(StringRes.name);
            snsTypes.put(context, snsType);
        }
        return snsType;
    }

    @Override
    public String getName(Context context)
    {
        // So the name is the same key under which account and clearAuthorization find the saved
        // account.
        return getSnsType(context);
    }

    @Override
    public String getCategory(Context context)
    {
        return context.getString(StringRes.category);
    }

    @Override
    public int getPriority(Context context)
    {
        return context.getResources().getInteger(IntegerRes.priority);
    }

    @Override
    public String getVersion(Context context)
    {
        return context.getString(StringRes.version);
    }

    @Override
    public Object property(Context context, String key)
    {
        // Region here is fixed text, unlike region(), which reads a resource; a key not in the map
        // returns null.
        if (propertyCache == null)
        {
            propertyCache = new HashMap<String, Object>();
            propertyCache.put("region", "China");
            propertyCache.put("image.type", context.getString(StringRes.image_type));
            propertyCache.put("image.path.type", context.getString(StringRes.image_path_type));
        }

        return propertyCache.get(key);
    }

    @Override
    public ArrayList<KTPluginError> integrationError(Context context, HashMap<String, Object> contextInfo)
    {
        // Both arguments are ignored; the result is the list from onCreate, or null if onCreate
        // has not run.
        return integrationErrors;
    }

    @Override
    public String localizedName(Context context)
    {
        return localizedName(context, null, null);
    }

    @Override
    public boolean checkAvailability(Context context, HashMap parameters, KTPluginExecutor.Callback callback)
    {
        // Returns without notifying the callback, since error texts cannot be read without a
        // context.
        if (context == null)
        {
            return false;
        }

        // As in the QQ plugin, no network stops the flow only when there is a callback to tell.
        if (!SysUtils.isNetworkAvailable(context) && callback != null)
        {
            // Code 11009, with nothing appended to the reason text.
            KTPluginExecutor.dispatchExecutionFailure(callback, error(context, 11009, StringRes.no_network_description,
                    StringRes.no_network_reason, "", StringRes.no_network_suggestion));
            return false;
        }

        // With a callback the first integration error found has already been reported there;
        // without one, false still comes back when any error exists.
        return collectIntegrationErrors(context, callback).isEmpty();
    }

    /**
     * Checks the activities, then the permissions; each problem becomes an error with code 11002
     * whose reason lists the missing items one per line. With a callback, the first error found
     * is reported and returned at once.
     */
    private ArrayList<KTPluginError> collectIntegrationErrors(Context context, KTPluginExecutor.Callback callback)
    {
        ArrayList<KTPluginError> errorList = new ArrayList<KTPluginError>();

        // Example: if the required activity is absent, the reason becomes the no_activity_reason
        // text followed by its class name and a newline.
        String missActivitys = "";
        for (String actName : requiredActivities)
        {
            if (!SysUtils.checkActivity(context, actName))
            {
                missActivitys += (actName + "\n");
            }
        }
        if (!TextUtils.isEmpty(missActivitys))
        {
            errorList.add(error(context, 11002, StringRes.no_activity_description, StringRes.no_activity_reason,
                    missActivitys, StringRes.no_activity_suggestion));
            // Returning here leaves permissions unchecked, so a caller with a callback receives at
            // most one error.
            if (callback != null)
            {
                callback.onExecutionFailure(errorList.get(0));
                return errorList;
            }
        }

        String missPermissions = "";
        // An empty list of missing permissions leaves the text empty, so no error is added.
        for (String p : SysUtils.checkPerssion(context, requiredPermissions))
        {
            missPermissions += (p + "\n");
        }
        if (!TextUtils.isEmpty(missPermissions))
        {
            KTPluginError error = error(context, 11002, StringRes.no_permission_description, StringRes.no_permission_reason,
                    missPermissions, StringRes.no_permission_suggestion);
            errorList.add(error);
            // The dispatcher skips a null callback, so during onCreate the error is only
            // collected.
            KTPluginExecutor.dispatchExecutionFailure(callback, error);
        }

        return errorList;
    }

    private KTPluginError error(Context context, int code, int description, int reason, String missing, int suggestion)
    {
        // The missing items are appended to the localized reason; the context is passed on to
        // KTPluginError, whose constructor does not keep it.
        return new KTPluginError(code, context.getString(description), context.getString(reason) + missing,
                context.getString(suggestion), context);
    }
}
