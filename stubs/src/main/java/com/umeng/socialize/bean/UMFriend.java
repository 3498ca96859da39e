/* Stand-in for the Umeng social SDK (not the real library): only what this project calls. */
package com.umeng.socialize.bean;

public class UMFriend
{
    private final String usid;
    private final String name;

    public UMFriend(String usid, String name)
    {
        this.usid = usid;
        this.name = name;
    }

    public String getUsid()
    {
        return usid;
    }

    public String getName()
    {
        return name;
    }
}
