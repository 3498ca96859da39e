/* Stand-in for the Umeng social SDK (not the real library): only what this project calls. */
package com.umeng.socialize.controller;

import android.app.Activity;
import android.content.Context;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeEntity;
import com.umeng.socialize.bean.UMFriend;
import com.umeng.socialize.controller.listener.SocializeListeners;
import com.umeng.socialize.exception.SocializeException;
import com.umeng.socialize.media.BaseShareContent;
import com.umeng.socialize.sso.UMSsoHandler;
import com.umeng.socialize.utils.OauthHelper;

import java.util.List;
import java.util.Map;

/**
 * Signs in through the configured handler, and answers profile and friends from the stand-in
 * platform while a token is stored.
 */
public class UMSocialService
{
    private final SocializeConfig config = new SocializeConfig();
    private BaseShareContent shareMedia;

    public SocializeConfig getConfig()
    {
        return config;
    }

    public void doOauthVerify(Context context, SHARE_MEDIA platform, SocializeListeners.UMAuthListener listener)
    {
        listener.onStart(platform);
        UMSsoHandler handler = config.getSsoHandler(platform);
        if (handler == null)
        {
            listener.onError(new SocializeException("no sso handler for " + platform), platform);
            return;
        }
        handler.authorize((Activity) context, listener);
    }

    public void getPlatformInfo(Context context, SHARE_MEDIA platform, SocializeListeners.UMDataListener listener)
    {
        listener.onStart();
        Map<String, Object> profile = OauthHelper.isAuthenticated(context, platform) ? StandInPlatform.profiles.get(platform) : null;
        listener.onComplete(profile == null ? 401 : 200, profile);
    }

    public void setShareMedia(BaseShareContent shareMedia)
    {
        this.shareMedia = shareMedia;
    }

    /**
     * This stub answers status 200 at once with the stored content and posts nothing, unlike the
     * real SDK, whose directShare sends the share to the platform.
     */
    public void directShare(Context context, SHARE_MEDIA platform, SocializeListeners.SnsPostListener listener)
    {
        listener.onStart();
        listener.onComplete(platform, 200, new SocializeEntity(shareMedia == null ? null : shareMedia.getShareContent()));
    }

    public void getFriends(Context context, SocializeListeners.FetchFriendsListener listener, SHARE_MEDIA platform)
    {
        listener.onStart();
        List<UMFriend> list = OauthHelper.isAuthenticated(context, platform) ? StandInPlatform.friends.get(platform) : null;
        listener.onComplete(list == null ? 401 : 200, list);
    }
}
