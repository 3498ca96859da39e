/*
 * Mutable holder of a signed-in account's four text fields, all null until set; KTSNSUtils stores
 * each field under a preference key of the same name and reads them back into a new instance.
 */
package com.lanvotec.plugin.sns;

/**
 * The account that a sign-in gives: the platform's user id and token, and the plugin's name.
 */
public class KTSNSAccount
{
    private String userId;
    private String accessToken;
    /**
     * Kept as text exactly as stored; nothing here parses it.
     */
    private String tokenExitTime;
    private String snsId;

    public String getUserId()
    {
        return userId;
    }

    public void setUserId(String userId)
    {
        this.userId = userId;
    }

    public String getAccessToken()
    {
        return accessToken;
    }

    public void setAccessToken(String accessToken)
    {
        this.accessToken = accessToken;
    }

    public String getTokenExitTime()
    {
        return tokenExitTime;
    }

    public void setTokenExitTime(String tokenExitTime)
    {
        this.tokenExitTime = tokenExitTime;
    }

    public String getSnsId()
    {
        return snsId;
    }

    public void setSnsId(String snsId)
    {
        this.snsId = snsId;
    }
}
