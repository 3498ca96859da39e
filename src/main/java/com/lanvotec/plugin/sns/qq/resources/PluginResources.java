/*
 * Fills the static int id fields of four holder classes by looking up, in the loading app's
 * resources, the name formed from the prefix and each field's name. init must run before any field
 * is read; until then every field is 0, and a resource the app lacks also leaves 0, because
 * getIdentifier returns 0 for an unknown name. For example, StringRes.name becomes the id of the
 * string resource kt_plugin_umeng_qq_name.
 */
package com.lanvotec.plugin.sns.qq.resources;

import android.content.Context;

import com.lanvotec.util.SysUtils;

/**
 * Ids of the QQ plugin's resources, found by name (prefix kt_plugin_umeng_qq_) in the app that
 * loads it.
 */
public class PluginResources
{
    private static final String PREFIX = "kt_plugin_umeng_qq_";

    public static void init(Context context)
    {
        // Each call walks only the public fields of one holder, so a new public static int field
        // added to a holder is resolved without further code.
        SysUtils.resolveIds(context, StringRes.class, "string", PREFIX);
        SysUtils.resolveIds(context, DrawableRes.class, "drawable", PREFIX);
        SysUtils.resolveIds(context, IntegerRes.class, "integer", PREFIX);
        SysUtils.resolveIds(context, ArrayRes.class, "array", PREFIX);
    }

    /**
     * Texts for the plugin's own descriptions, and for the description, reason and suggestion of
     * each error kind.
     */
    public static class StringRes
    {
        public static int name;
        public static int localized_name;
        public static int region;
        public static int category;
        public static int version;
        public static int image_type;
        public static int image_path_type;
        public static int no_network_description;
        public static int no_network_reason;
        public static int no_network_suggestion;
        public static int no_client_description;
        public static int no_client_reason;
        public static int no_client_suggestion;
        public static int no_metadata_description;
        public static int no_metadata_reason;
        public static int no_metadata_suggestion;
        public static int no_activity_description;
        public static int no_activity_reason;
        public static int no_activity_suggestion;
        public static int no_permission_description;
        public static int no_permission_reason;
        public static int no_permission_suggestion;
    }

    public static class DrawableRes
    {
        public static int icon;
    }

    public static class IntegerRes
    {
        public static int priority;
    }

    public static class ArrayRes
    {
        public static int shareable_targets;
    }
}
