/*
 * Connects QQ and QZone sign-in, sharing, profile and friend requests from the Umeng social
 * library to the plugin's SNS interface. Each request method stores the caller's callback in the
 * static sSSOCallback and then starts KTPluginUmengQQActivity with an action extra. The activity
 * does the library work and reports back through that stored callback. authorize and postStatus
 * first run checkAvailability, which checks the network, the QQ client, meta-data, activities and
 * permissions. Integration problems are collected once in onCreate for integrationError, and again
 * for each checked request so the caller hears of the first problem. Names, icons and labels come
 * from PluginResources, which onCreate initialises.
 */
package com.lanvotec.plugin.sns.qq;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;

import com.lanvotec.plugin.KTPluginError;
import com.lanvotec.plugin.KTPluginExecutor;
import com.lanvotec.plugin.sns.KTPluginSnsBase;
import com.lanvotec.plugin.sns.KTSNSAccount;
import com.lanvotec.plugin.sns.KTSNSUtils;
import com.lanvotec.plugin.sns.qq.resources.PluginResources;
import com.lanvotec.plugin.sns.qq.resources.PluginResources.ArrayRes;
import com.lanvotec.plugin.sns.qq.resources.PluginResources.DrawableRes;
import com.lanvotec.plugin.sns.qq.resources.PluginResources.IntegerRes;
import com.lanvotec.plugin.sns.qq.resources.PluginResources.StringRes;
import com.lanvotec.util.KTLog;
import com.lanvotec.util.SysUtils;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.sso.QZoneSsoHandler;
import com.umeng.socialize.utils.OauthHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class KTPluginUmengQQ extends KTPluginSnsBase
{
    /**
     * Same value as the activity's DESCRIPTOR, which the activity passes to UMServiceFactory to
     * obtain its social service.
     */
    public static final String DESCRIPTOR = "com.umeng.share";

    /**
     * Manifest meta-data keys that must be non-empty; collectIntegrationErrors appends each
     * missing key, followed by a newline, to the error reason.
     */
    private static final String[] appIdKeys = {
            "QQ_APPID"
    };

    /**
     * Passed to SysUtils.checkPerssion; each permission it returns is added as its own line to the
     * permission error reason.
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
     * Each name is tested with SysUtils.checkActivity; any that fail are listed one per line in
     * the activity error reason.
     */
    private static final String[] requiredActivities = {
            "com.lanvotec.plugin.sns.qq.KTPluginUmengQQActivity",
            "com.tencent.tauth.AuthActivity"
    };

    /**
     * Built on the first property call and reused afterwards.
     */
    private HashMap<String, Object> propertyCache;
    /**
     * Filled in onCreate with no callback, so it holds every failing group; it is not refreshed
     * later.
     */
    private ArrayList<KTPluginError> integrationErrors;
    /**
     * A single slot shared with the activity. Each start method overwrites it just before
     * launching, so only the most recent request's callback can be reached; some activity paths
     * set it back to null after dispatching.
     */
    public static KTPluginExecutor.Callback sSSOCallback = null;


    @Override
    public void onCreate(Context context)
    {
        // PluginResources must be ready before any of the string, drawable or integer ids below
        // are resolved.
        PluginResources.init(context);
        // Because the callback is null, nothing is dispatched and the metadata, activity and
        // permission groups are all checked and kept.
        integrationErrors = collectIntegrationErrors(context, null);
    }

    @Override
    public boolean authorize(Context context, HashMap parameters, KTPluginExecutor.Callback callback)
    {
        // When a callback is given, checkAvailability has usually already sent the failure to it,
        // so this only returns false.
        if (!checkAvailability(context, null, callback))
        {
            return false;
        }
        startAuthActivity(context, callback);
        return true;
    }

    private void startAuthActivity(Context context, KTPluginExecutor.Callback callback)
    {
        Intent intent = new Intent();
        intent.putExtra(KTPluginUmengQQActivity.KEY_ACTION, KTPluginUmengQQActivity.KEY_ACTION_AUTH);
        intent.setClass(context, KTPluginUmengQQActivity.class);
        // Stored before startActivity because the activity reads the slot in its onCreate.
        sSSOCallback = callback;
        context.startActivity(intent);
    }

    @Override
    public boolean postStatus(Context context, HashMap parameters, KTPluginExecutor.Callback callback)
    {
        if (!checkAvailability(context, null, callback))
        {
            return false;
        }

        KTLog.d("KTPluginUmengQQ", "KTPluginShareSdk.postStatus");
        startShareActivity(context, parameters, callback);
        return true;
    }

    private void startShareActivity(Context context, HashMap parameters, KTPluginExecutor.Callback callback)
    {
        Intent i = new Intent();
        i.putExtra(KTPluginUmengQQActivity.KEY_ACTION, KTPluginUmengQQActivity.KEY_ACTION_SHARE);
        Bundle args = new Bundle();
        // Missing keys become null strings in the bundle; the activity reads these four names back
        // in doShare.
        args.putString("title", (String)parameters.get("title"));
        args.putString("content", (String)parameters.get("content"));
        args.putString("url", (String)parameters.get("url"));
        args.putString("image", (String)parameters.get("image"));
        i.putExtras(args);


        i.setClass(context, KTPluginUmengQQActivity.class);
        sSSOCallback = callback;
        context.startActivity(i);
    }

    @Override
    public void requestUserInfo(Context context, HashMap parameters, KTPluginExecutor.Callback callback)
    {
        KTLog.d("KTPluginUmengQQ", "requestUserInfo");
        // No availability check runs here; the activity authorises first when the library reports
        // no QZone login.
        startUserInfoActivity(context, callback);
    }

    private void startUserInfoActivity(Context context, KTPluginExecutor.Callback callback)
    {
        Intent intent = new Intent();
        intent.putExtra(KTPluginUmengQQActivity.KEY_ACTION, KTPluginUmengQQActivity.KEY_ACTION_GETINFO);
        intent.setClass(context, KTPluginUmengQQActivity.class);
        sSSOCallback = callback;
        context.startActivity(intent);
    }

    @Override
    public void requestFriends(Context context, HashMap parameters, KTPluginExecutor.Callback callback)
    {
        startFriendsActivity(context, callback);
    }

    private void startFriendsActivity(Context context, KTPluginExecutor.Callback callback)
    {
        Intent intent = new Intent();
        intent.putExtra(KTPluginUmengQQActivity.KEY_ACTION, KTPluginUmengQQActivity.KEY_ACTION_GETFRIENDS);
        intent.setClass(context, KTPluginUmengQQActivity.class);
        sSSOCallback = callback;
        context.startActivity(intent);
    }

    @Override
    public void clearAuthorization(Context context, HashMap parameters, KTPluginExecutor.Callback callback)
    {
        // Removes both the plugin's saved account and the library's stored QZone authorization, so
        // a later profile or friends request starts a fresh login.
        KTSNSUtils.clearAuthorization(context, getName(context));
        OauthHelper.remove(context, SHARE_MEDIA.QZONE);

        if (callback != null)
        {
            // Success carries a null result; with no callback the clearing still happens.
            KTPluginExecutor.dispatchExecutionSuccess(callback, null);
        }
    }

    @Override
    public KTSNSAccount account(Context context, HashMap contextInfo, KTPluginExecutor.Callback callback)
    {
        // Returns whatever the activity saved after its last successful authorization, keyed by
        // the plugin name.
        return KTSNSUtils.loadAccount(context, getName(context));
    }

    @Override
    public String localizedName(Context context, HashMap contextInfo, KTPluginExecutor.Callback callback)
    {
        return context.getString(StringRes.localized_name);
    }

    @Override
    public Drawable localizedIcon(Context context, HashMap contextInfo, KTPluginExecutor.Callback callback)
    {
        // With a null contextInfo the icon is always returned. Otherwise it is returned only for
        // size "medium" (in any case) when target is empty or equals this plugin's name. For
        // example, {size: "MEDIUM"} gives the icon and {size: "small"} gives null.
        if (context == null)
        {
            return null;
        }
        else if (contextInfo == null)
        {
            return context.getResources().getDrawable(DrawableRes.icon);
        }

        String size = (String)contextInfo.get("size");

        String target = (String)contextInfo.get("target");
        boolean isTargetMatch = (TextUtils.isEmpty(target) || target.equals(getName(context)));

        if (isTargetMatch && "medium".equalsIgnoreCase(size))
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
        // Returns null when the context is null, instead of throwing.
        return context != null ? context.getResources().getStringArray(ArrayRes.shareable_targets) : null;
    }

    /**
     * Package-visible so the activity can key saved accounts and tag users with the same name this
     * plugin reports.
     */
    static String resolveName(Context context)
    {
        return context.getString(StringRes.name);
    }


    @Override
    public String getName(Context context)
    {
        return resolveName(context);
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
        // The context of the first call fills the cache and later contexts are ignored; "region"
        // is a fixed string, and any other key returns null.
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
        // Returns the list built in onCreate, not a fresh check, and ignores both arguments.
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
        if (context == null)
        {
            return false;
        }

        // check network
        if (!SysUtils.isNetworkAvailable(context))
        {
            // A failed network check stops the method only when a callback is given; with no
            // callback, execution goes on to the client check.
            if (callback != null)
            {
                String description = context.getString(StringRes.no_network_description);
                String reason = context.getString(StringRes.no_network_reason);
                String suggetion = context.getString(StringRes.no_network_suggestion);
                // The codes 11009 and, below, 11001 and 10001 are passed to KTPluginError as they
                // are.
                KTPluginError ktError = new KTPluginError(11009, description, reason, suggetion, context);
                KTPluginExecutor.dispatchExecutionFailure(callback, ktError);

                return false;
            }
        }

        // check client
        String appid = SysUtils.getMetaData(context, "QQ_APPID");
        // QQ_APPKEY is given to the handler but is not among the keys whose absence is reported.
        String appkey = SysUtils.getMetaData(context, "QQ_APPKEY");
        // The SSO handler needs an Activity context, so any other context is reported as a failure.
        if (!(context instanceof Activity))
        {
            KTPluginExecutor.dispatchExecutionFailure(callback, new KTPluginError(10001, "context is not an Activity", "", "", context));
            return false;
        }
        // This handler is built only to ask whether the QQ client is installed; the activity
        // builds its own handlers.
        QZoneSsoHandler sso = new QZoneSsoHandler((Activity)context, appid, appkey);

        if (!sso.isClientInstalled())
        {
            if (callback != null)
            {
                String description = context.getString(StringRes.no_client_description);
                String reason = context.getString(StringRes.no_client_reason);
                String suggetion = context.getString(StringRes.no_client_suggestion);
                KTPluginError ktError = new KTPluginError(11001, description, reason, suggetion, context);
                KTPluginExecutor.dispatchExecutionFailure(callback, ktError);

                return false;
            }
        }

        // 集成错误
        ArrayList<KTPluginError> integrationError = collectIntegrationErrors(context, callback);
        // With the callback, the first failing group has already been reported; an empty list
        // means every group passed.
        return integrationError.isEmpty();
    }

    /**
     * Checks meta-data, then activities, then permissions, all reported with code 11002. With a
     * callback, a failing meta-data or activity group is dispatched and ends the check. A failing
     * permission group is dispatched and then returned. Without a callback every failing group is
     * collected. For example, a missing QQ_APPID and a missing AuthActivity give two errors with
     * no callback, but only the first with one.
     */
    private ArrayList<KTPluginError> collectIntegrationErrors(Context context, KTPluginExecutor.Callback callback)
    {
        ArrayList<KTPluginError> errorList = new ArrayList<KTPluginError>();

        // Collects the missing keys as newline-terminated text; it stays empty when every key has
        // a value.
        String nothingMetaDatas = "";
        for (String key : appIdKeys)
        {
            String v = SysUtils.getMetaData(context, key);
            if (TextUtils.isEmpty(v))
            {
                nothingMetaDatas += (key + "\n");
            }
        }
        if (!TextUtils.isEmpty(nothingMetaDatas))
        {
            String description = context.getString(StringRes.no_metadata_description);
            String reason = context.getString(StringRes.no_metadata_reason);
            String suggetion = context.getString(StringRes.no_metadata_suggestion);
            // The reason is the resource text followed by the list, for example reason +
            // "QQ_APPID\n".
            KTPluginError ktError = new KTPluginError(11002, description, reason + nothingMetaDatas, suggetion, context);
            errorList.add(ktError);
            if (callback != null)
            {
                // The callback is called directly here rather than through
                // KTPluginExecutor.dispatchExecutionFailure.
                callback.onExecutionFailure(ktError);
                return errorList;
            }
        }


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
            String description = context.getString(StringRes.no_activity_description);
            String reason = context.getString(StringRes.no_activity_reason);
            String suggetion = context.getString(StringRes.no_activity_suggestion);
            KTPluginError ktError = new KTPluginError(11002, description, reason + missActivitys, suggetion, context);
            errorList.add(ktError);
            if (callback != null)
            {
                callback.onExecutionFailure(ktError);
                return errorList;
            }
        }

        List<String> notSetPermissions = SysUtils.checkPerssion(context, requiredPermissions);
        // A null result and an empty list both count as nothing missing.
        if (notSetPermissions == null || notSetPermissions.isEmpty())
        {
            // nothing
        }
        else
        {
            String description = context.getString(StringRes.no_permission_description);
            String reason = context.getString(StringRes.no_permission_reason);
            String sug = context.getString(StringRes.no_permission_suggestion);
            for (String p : notSetPermissions)
            {
                reason += (p + "\n");
            }
            KTPluginError error = new KTPluginError(11002, description, reason, sug, context);
            errorList.add(error);
            if (callback != null)
            {
                callback.onExecutionFailure(error);
            }
        }

        return errorList;
    }
}
