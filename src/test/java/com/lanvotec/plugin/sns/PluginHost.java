package com.lanvotec.plugin.sns;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;

import com.lanvotec.plugin.KTPluginError;
import com.lanvotec.plugin.KTPluginExecutor;
import com.umeng.socialize.controller.StandInPlatform;

import org.robolectric.Robolectric;

/**
 * Does the host app's part under Robolectric: an activity to call the plug-ins with, a callback
 * that keeps their answer, and the launch of what they start.
 */
public class PluginHost
{
    /**
     * setup takes the activity to resumed, so plugins can start activities from it.
     */
    public final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    public Object result;
    public KTPluginError error;
    /**
     * Keeps only the latest answer of each kind until something clears it.
     */
    public final KTPluginExecutor.Callback callback = new KTPluginExecutor.Callback()
    {
        @Override
        public void onExecutionSuccess(Object value)
        {
            result = value;
        }

        @Override
        public void onExecutionFailure(KTPluginError failure)
        {
            error = failure;
        }
    };

    public PluginHost()
    {
        // The StandInPlatform maps are static, so each host starts from empty ones.
        StandInPlatform.profiles.clear();
        StandInPlatform.friends.clear();
    }

    public void installClient(String packageName)
    {
        PackageInfo client = new PackageInfo();
        client.packageName = packageName;
        // Only the package name is set, which is enough for a lookup by name.
        shadowOf(activity.getPackageManager()).installPackage(client);
    }

    /** Builds the activity that a plug-in started, as Android would. */
    public <T extends Activity> T launch(Class<T> type)
    {
        // getNextStartedActivity takes the oldest intent started from the host activity and
        // removes it from the queue.
        return Robolectric.buildActivity(type, shadowOf(activity).getNextStartedActivity()).setup().get();
    }

    /** Plays the platform's client app: answers the sign-in that the activity asked it for. */
    public void answer(Activity plugin, int resultCode, String uid)
    {
        // The token is "token-" plus the uid, e.g. "token-10001".
        Intent reply = new Intent().putExtra("access_token", "token-" + uid).putExtra("expires_in", "7776000");
        // For a null uid, the extra is left out rather than stored as null.
        if (uid != null)
        {
            reply.putExtra("uid", uid);
        }
        // Answers the oldest startActivityForResult that the plugin activity made, and removes it
        // from its queue.
        shadowOf(plugin).receiveResult(shadowOf(plugin).getNextStartedActivityForResult().intent, resultCode, reply);
    }
}
