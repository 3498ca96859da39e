/*
 * Persists one KTSNSAccount per plugin in a private SharedPreferences file named after the plugin,
 * so accounts of different plugins never overwrite each other. saveAccount writes the four fields
 * synchronously with commit, loadAccount rebuilds an account from them, and clearAuthorization
 * empties the file.
 */
package com.lanvotec.plugin.sns;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Keeps one signed-in account per plugin name in SharedPreferences.
 */
public class KTSNSUtils
{
    private static SharedPreferences preferences(Context context, String plugin)
    {
        // Example: the plugin name "X" maps to the file kt_sns_account_X.
        return context.getSharedPreferences("kt_sns_account_" + plugin, Context.MODE_PRIVATE);
    }

    public static void saveAccount(Context context, KTSNSAccount account, String plugin)
    {
        preferences(context, plugin).edit()
                .putString("userId", account.getUserId())
                .putString("accessToken", account.getAccessToken())
                .putString("tokenExitTime", account.getTokenExitTime())
                .putString("snsId", account.getSnsId())
                .commit();
    }

    public static KTSNSAccount loadAccount(Context context, String plugin)
    {
        SharedPreferences preferences = preferences(context, plugin);
        // Only userId decides whether an account exists; since putString with a null value removes
        // the key, an account saved with a null userId loads back as null.
        if (!preferences.contains("userId"))
        {
            return null;
        }
        KTSNSAccount account = new KTSNSAccount();
        account.setUserId(preferences.getString("userId", null));
        account.setAccessToken(preferences.getString("accessToken", null));
        account.setTokenExitTime(preferences.getString("tokenExitTime", null));
        account.setSnsId(preferences.getString("snsId", null));
        return account;
    }

    public static void clearAuthorization(Context context, String plugin)
    {
        preferences(context, plugin).edit().clear().commit();
    }
}
