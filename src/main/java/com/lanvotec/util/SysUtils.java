package com.lanvotec.util;

import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * What the plugins ask of the app that loads them: its network, manifest and resources.
 */
public class SysUtils
{
    public static boolean isNetworkAvailable(Context context)
    {
        // Without a connectivity service, manager is null and this reports no network.
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        // Only a connected network counts, not one still connecting. getActiveNetworkInfo needs
        // the ACCESS_NETWORK_STATE permission.
        return info != null && info.isConnected();
    }

    /**
     * The app's meta-data value as text, whatever type aapt stored it as; null when absent.
     */
    public static String getMetaData(Context context, String key)
    {
        try
        {
            Bundle metaData = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA).metaData;
            // metaData is null when the manifest declares none, and then so is the result.
            Object value = metaData == null ? null : metaData.get(key);
            // For example, an integer value 123 comes back as "123".
            return value == null ? null : String.valueOf(value);
        }
        catch (PackageManager.NameNotFoundException e)
        {
            return null;
        }
    }

    public static boolean checkActivity(Context context, String className)
    {
        try
        {
            // Looks up the class under the app's own package. The flags are 0 because only
            // existence matters.
            context.getPackageManager().getActivityInfo(new ComponentName(context.getPackageName(), className), 0);
            return true;
        }
        catch (PackageManager.NameNotFoundException e)
        {
            return false;
        }
    }

    /**
     * The permissions among the given ones that the app's manifest does not request.
     */
    public static List<String> checkPerssion(Context context, String[] permissions)
    {
        // Stays empty if the package lookup fails or nothing is requested, and then every given
        // permission counts as missing.
        List<String> requested = new ArrayList<String>();
        try
        {
            PackageInfo info = context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), PackageManager.GET_PERMISSIONS);
            if (info.requestedPermissions != null)
            {
                requested = Arrays.asList(info.requestedPermissions);
            }
        }
        catch (PackageManager.NameNotFoundException e)
        {
            KTLog.e("SysUtils", "package not found", e);
        }
        List<String> missing = new ArrayList<String>();
        for (String permission : permissions)
        {
            // An exact string match. For example, 7 given with 5 requested gives back the other 2,
            // in the given order.
            if (!requested.contains(permission))
            {
                missing.add(permission);
            }
        }
        return missing;
    }

    /**
     * Sets each static int field of the holder to the id of the app's resource named prefix +
     * field name, of the given type. A plugin ships without R, so it finds its ids by name.
     */
    public static void resolveIds(Context context, Class<?> holder, String type, String prefix)
    {
        // getFields returns public fields only, and each one must be static int. A non-static
        // field makes setInt(null) throw.
        for (Field field : holder.getFields())
        {
            try
            {
                // getIdentifier returns 0 for an unknown name, so the field becomes 0 and no
                // exception is raised.
                field.setInt(null, context.getResources().getIdentifier(prefix + field.getName(), type, context.getPackageName()));
            }
            catch (IllegalAccessException e)
            {
                throw new IllegalStateException(e);
            }
        }
    }
}
