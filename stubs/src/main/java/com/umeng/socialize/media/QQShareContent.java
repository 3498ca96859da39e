/* Stand-in for the Umeng social SDK (not the real library): only what this project calls. */
package com.umeng.socialize.media;

public class QQShareContent extends BaseShareContent
{
    public QQShareContent(String shareContent)
    {
        setShareContent(shareContent);
    }
}
