/*
 * Delivers a plugin's outcome to the host callback, success with a result object or failure with a
 * KTPluginError; both dispatch methods do nothing when the callback is null, so callers may pass
 * null for "no report".
 */
package com.lanvotec.plugin;

/**
 * Hands a plugin's result to the host's callback, on the calling thread.
 */
public class KTPluginExecutor
{
    public interface Callback
    {
        void onExecutionSuccess(Object result);

        void onExecutionFailure(KTPluginError error);
    }

    public static void dispatchExecutionSuccess(Callback callback, Object result)
    {
        if (callback != null)
        {
            callback.onExecutionSuccess(result);
        }
    }

    public static void dispatchExecutionFailure(Callback callback, KTPluginError error)
    {
        if (callback != null)
        {
            callback.onExecutionFailure(error);
        }
    }
}
