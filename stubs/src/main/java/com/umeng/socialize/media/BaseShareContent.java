/* Stand-in for the Umeng social SDK (not the real library): only what this project calls. */
package com.umeng.socialize.media;

/** What a share posts: its text, title, image and link. */
public abstract class BaseShareContent
{
    private String shareContent;
    private String title;
    private UMImage shareImage;
    private String targetUrl;

    public String getShareContent()
    {
        return shareContent;
    }

    public void setShareContent(String shareContent)
    {
        this.shareContent = shareContent;
    }

    public void setTitle(String title)
    {
        this.title = title;
    }

    public void setShareImage(UMImage shareImage)
    {
        this.shareImage = shareImage;
    }

    public void setTargetUrl(String targetUrl)
    {
        this.targetUrl = targetUrl;
    }
}
