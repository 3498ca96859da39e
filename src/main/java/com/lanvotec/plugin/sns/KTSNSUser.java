/*
 * Mutable bean for a social network profile that a plugin fills and hands to the host as a request
 * result; the example host casts the profile result to it and treats each entry of the friends
 * result as one too.
 */
package com.lanvotec.plugin.sns;

/**
 * A player's profile, or a friend's, on a social network. Gender is 1 or 2, 0 when unknown.
 */
public class KTSNSUser
{
    /**
     * Set by whoever builds the user; nothing in this class checks it against a plugin's name.
     */
    private String snsType;
    private String avatarUrl;
    private String nickname;
    private String screenName;
    private String city;
    private String userId;
    /**
     * A primitive, so a user whose gender was never set reads 0 rather than null.
     */
    private int gender;

    public String getSnsType()
    {
        return snsType;
    }

    public void setSnsType(String snsType)
    {
        this.snsType = snsType;
    }

    public String getAvatarUrl()
    {
        return avatarUrl;
    }

    public void setAvatarUrl(String avatarUrl)
    {
        this.avatarUrl = avatarUrl;
    }

    public String getNickname()
    {
        return nickname;
    }

    public void setNickname(String nickname)
    {
        this.nickname = nickname;
    }

    public String getScreenName()
    {
        return screenName;
    }

    public void setScreenName(String screenName)
    {
        this.screenName = screenName;
    }

    public String getCity()
    {
        return city;
    }

    public void setCity(String city)
    {
        this.city = city;
    }

    public String getUserId()
    {
        return userId;
    }

    public void setUserId(String userId)
    {
        this.userId = userId;
    }

    public int getGender()
    {
        return gender;
    }

    public void setGender(int gender)
    {
        this.gender = gender;
    }
}
