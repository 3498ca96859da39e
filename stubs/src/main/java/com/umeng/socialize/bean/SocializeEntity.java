/* Stand-in for the Umeng social SDK (not the real library): only what this project calls. */
package com.umeng.socialize.bean;

/** What a share posted. */
public class SocializeEntity
{
    private final String shareContent;

    public SocializeEntity(String shareContent)
    {
        this.shareContent = shareContent;
    }

    public String getShareContent()
    {
        return shareContent;
    }
}
