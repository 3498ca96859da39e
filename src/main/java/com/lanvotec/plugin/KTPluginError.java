package com.lanvotec.plugin;

import android.content.Context;

/**
 * An error that a plugin reports to the host: a code and three texts for the player and the
 * developer.
 */
public class KTPluginError
{
    private final int code;
    private final String description;
    private final String reason;
    private final String suggestion;

    /**
     * Codes used by the Sina Weibo plugin: 11002 for a missing activity or permission, 11009 for
     * no network.
     */
    public KTPluginError(int code, String description, String reason, String suggestion, Context context)
    {
        this.code = code;
        this.description = description;
        this.reason = reason;
        this.suggestion = suggestion;
    }

    public int getCode()
    {
        return code;
    }

    public String getDescription()
    {
        return description;
    }

    public String getReason()
    {
        return reason;
    }

    public String getSuggestion()
    {
        return suggestion;
    }
}
