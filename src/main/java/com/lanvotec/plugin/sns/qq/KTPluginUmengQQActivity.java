/*
 * Runs one QQ or QZone operation per launch, chosen by the action extra, through a UMSocialService
 * obtained in onCreate. The caller's callback is not in the intent; it is read from
 * KTPluginUmengQQ.sSSOCallback. Authorization saves the returned account. Profile and friend
 * requests first authorise when OauthHelper reports no QZone login, then go on to the fetch.
 * onActivityResult passes the QQ client's reply to the SSO handler registered for that request
 * code, which drives the listeners that dispatch results and finish the activity.
 */
package com.lanvotec.plugin.sns.qq;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.lanvotec.plugin.KTPluginError;
import com.lanvotec.plugin.KTPluginExecutor;
import com.lanvotec.plugin.sns.KTSNSAccount;
import com.lanvotec.plugin.sns.KTSNSUser;
import com.lanvotec.plugin.sns.KTSNSUtils;
import com.lanvotec.util.KTLog;
import com.lanvotec.util.SysUtils;
import com.umeng.socialize.bean.RequestType;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeEntity;
import com.umeng.socialize.bean.UMFriend;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.controller.listener.SocializeListeners;
import com.umeng.socialize.exception.SocializeException;
import com.umeng.socialize.media.QQShareContent;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.sso.QZoneSsoHandler;
import com.umeng.socialize.sso.UMQQSsoHandler;
import com.umeng.socialize.sso.UMSsoHandler;
import com.umeng.socialize.utils.OauthHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class KTPluginUmengQQActivity extends Activity
{
    /**
     * Used as the descriptor when asking UMServiceFactory for the social service.
     */
    public static final String DESCRIPTOR = "com.umeng.share";

    public static final String KEY_TARGET = "target";
    public static final String KEY_APPID = "appid";

    /**
     * Extra name holding one of the four action values; a missing or unknown value makes onCreate
     * start nothing.
     */
    public static final String KEY_ACTION = "action";
    public static final String KEY_ACTION_AUTH = "action.auth";
    public static final String KEY_ACTION_GETINFO = "action.getinfo";
    public static final String KEY_ACTION_GETFRIENDS = "action.getfriends";
    public static final String KEY_ACTION_SHARE = "action.share";

    private UMSocialService socialService;

    private String appId;
    private String appKey;

    /**
     * Kept so the anonymous listeners can pass this activity to resolveName.
     */
    private Context activityContext;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        activityContext = this;

        Bundle args = getIntent().getExtras();
        // Every start method in the plugin puts KEY_ACTION into the intent, so extras are present
        // on those launches.
        String action = args.getString(KEY_ACTION);

        // 这里先建一个service
        socialService = UMServiceFactory.getUMSocialService(DESCRIPTOR, RequestType.SOCIAL);
        // Read from the same meta-data keys the plugin checks; every handler built below is given
        // these two values.
        appId = SysUtils.getMetaData(this, "QQ_APPID");
        appKey = SysUtils.getMetaData(this, "QQ_APPKEY");

        if (KEY_ACTION_AUTH.equals(action))
        {
            // The stored callback is passed straight through, and this path does not clear the
            // slot.
            doAuthorize(KTPluginUmengQQ.sSSOCallback);
        }
        else if (KEY_ACTION_GETINFO.equals(action))
        {
            // 获取用户信息
            handleGetInfo();
        }
        else if (KEY_ACTION_SHARE.equals(action))
        {
            // The same extras bundle carries the title, content, url and image put there by
            // startShareActivity.
            doShare(args);
        }
        else if (KEY_ACTION_GETFRIENDS.equals(action))
        {
            handleGetFriends();
        }
    }

    private  void doAuthorize(final KTPluginExecutor.Callback callback)
    {
        KTLog.d("KTPluginUmengQQActivity", "doAuthorize...");
        // Registered before doOauthVerify so the library can authorise through the QQ client and
        // later find this handler in onActivityResult.
        UMSsoHandler ssoHandler = new QZoneSsoHandler(this, appId, appKey);
        socialService.getConfig().setSsoHandler(ssoHandler);
        socialService.getConfig().closeToast();
        SHARE_MEDIA platform = SHARE_MEDIA.QZONE;
        socialService.doOauthVerify(this, platform, new SocializeListeners.UMAuthListener(){
            @Override
            public void onStart(SHARE_MEDIA platform)
            {
            }

            @Override
            public void onError(SocializeException e, SHARE_MEDIA platform)
            {
                KTLog.e("KTPluginUmengQQActivity", "authorize fail. plaform is " + platform.name(), e);
                KTPluginExecutor.dispatchExecutionFailure(callback,
                        new KTPluginError(11006, "authorize fail. plaform is " + platform.name(), "", "", KTPluginUmengQQActivity.this));
                KTPluginUmengQQActivity.this.finish();
            }

            @Override
            public void onComplete(Bundle value, SHARE_MEDIA platform)
            {
                Log.d("KTPluginUmengQQActivity", "" + value);
                // A reply with no bundle or an empty uid is treated like onError: code 11006 with
                // an added reason.
                if (value == null || TextUtils.isEmpty(value.getString("uid")))
                {
                    KTLog.e("KTPluginUmengQQActivity", "authorize fail. data null or uid null. plaform is " + platform.name());
                    KTPluginExecutor.dispatchExecutionFailure(callback,
                            new KTPluginError(11006, "authorize fail. plaform is " + platform.name(), "data null or uid null", "", KTPluginUmengQQActivity.this));
                    KTPluginUmengQQActivity.this.finish();
                    return;
                }
                final String uid = value.getString("uid");
                String accessToken = value.getString("access_token");
                String expiresIn = value.getString("expires_in");

                KTSNSAccount account = new KTSNSAccount();
                account.setUserId(uid);
                account.setAccessToken(accessToken);

                String plugin = KTPluginUmengQQ.resolveName(activityContext);
                // String.valueOf turns a missing expires_in into the text "null", which is what
                // gets stored.
                account.setTokenExitTime(String.valueOf(expiresIn));

                // Saved under the plugin name so the plugin's account and clearAuthorization
                // methods find the same entry.
                KTSNSUtils.saveAccount(KTPluginUmengQQActivity.this, account, plugin);

                KTPluginExecutor.dispatchExecutionSuccess(callback, account);
                KTPluginUmengQQActivity.this.finish();
                return;
            }

            @Override
            public void onCancel(SHARE_MEDIA platform)
            {
                // A cancel is reported as a failure with code 11005 and empty texts.
                KTPluginExecutor.dispatchExecutionFailure(callback,
                        new KTPluginError(11005, "", "", "", KTPluginUmengQQActivity.this));
                KTPluginUmengQQActivity.this.finish();
                return;

            }
        });

    }

    private void handleGetInfo()
    {
        if (OauthHelper.isAuthenticated(this, SHARE_MEDIA.QZONE))
        {
            // The parameter captures the callback before the slot is cleared, so the fetch still
            // reports to the caller.
            fetchUserInfo(KTPluginUmengQQ.sSSOCallback);
            KTPluginUmengQQ.sSSOCallback = null;
        }
        else
        {// 授权
            KTLog.d("KTPluginUmengQQActivity", "not auth, authing...");
            // This wrapper is given to doAuthorize in place of the caller's callback, so the
            // caller receives the profile or a failure, never the raw account.
            KTPluginExecutor.Callback callback = new KTPluginExecutor.Callback()
            {

                @Override
                public void onExecutionSuccess(Object result)
                {
                    // A result that is not an account with a user id returns here without anything
                    // being dispatched to the caller.
                    if (result == null || !(result instanceof  KTSNSAccount) || ((KTSNSAccount)result).getUserId() == null)
                    {
                        return;
                    }

                    // The slot is read when authorization completes, so it holds whichever request
                    // was stored last.
                    fetchUserInfo(KTPluginUmengQQ.sSSOCallback);
                    KTPluginUmengQQ.sSSOCallback = null;
                }

                @Override
                public void onExecutionFailure(KTPluginError error)
                {
                    KTPluginExecutor.dispatchExecutionFailure(KTPluginUmengQQ.sSSOCallback, error);
                    KTPluginUmengQQ.sSSOCallback = null;
                }
            };
            doAuthorize(callback);
        }
    }

    private void fetchUserInfo(final KTPluginExecutor.Callback callback)
    {
        // A QZone handler is registered for the platform info request, in the same way doAuthorize
        // does.
        socialService.getConfig().setSsoHandler(new QZoneSsoHandler(this, appId, appKey));

        socialService.getPlatformInfo(KTPluginUmengQQActivity.this, SHARE_MEDIA.QZONE, new SocializeListeners.UMDataListener()
        {
            @Override
            public void onStart()
            {
            }

            @Override
            public void onComplete(int status, Map<String, Object> info)
            {
                KTLog.d("KTPluginUmengQQActivity", "" + info);
                // Only status 200 with a non-null map counts as success; for example, status 500
                // gives a failure whose description is "code: 500".
                if (status == 200 && info != null)
                {
                    KTPluginExecutor.dispatchExecutionSuccess(callback, buildUser(info));
                }
                else
                {
                    KTLog.e("KTPluginUmengQQActivity", "get UserInfo fail. error code: " + status);
                    KTPluginExecutor.dispatchExecutionFailure(callback,
                            new KTPluginError(10001, "code: " + status, "", "", KTPluginUmengQQActivity.this));
                }
                KTPluginUmengQQActivity.this.finish();
            }
        });
    }

    private KTSNSUser buildUser(Map<String, Object> info)
    {
        KTSNSUser user = new KTSNSUser();
        // Users are tagged with the plugin name so they match the name used for saved accounts.
        user.setSnsType(KTPluginUmengQQ.resolveName(activityContext));

        Object icon = info.get("profile_image_url");
        if (icon != null && icon instanceof String)
        {
            user.setAvatarUrl((String) icon);
        }
        else
        {
            KTLog.e("KTPluginUmengQQActivity", "Request User Info error: params 'profile_image_url' null | not a String");
        }

        Object name = info.get("screen_name");
        if (name != null && name instanceof String)
        {
            String userName = (String) name;
            user.setNickname(userName);
            user.setScreenName(userName);
        }
        else
        {
            KTLog.e("KTPluginUmengQQActivity", "Request User Info error: params 'screen_name' null | not a String");
        }

        // City is always blank because the profile map is not read for it.
        user.setCity("");

        Object userid = info.get("uid");
        // Set through a cast with no type check; a missing uid gives a null user id.
        user.setUserId((String) userid);

        Object gender = info.get("gender");
        if (gender != null && gender instanceof Integer)
        {
            // A gender of 0 maps to 1, and any other integer maps to 2; for example, 1 becomes 2.
            user.setGender(((Integer)gender) == 0 ? 1 : 2);
        }
        else
        {
            KTLog.e("KTPluginUmengQQActivity", "Request User Info error: params 'gender' null | not a Integer");
        }

        return user;
    }

    private void handleGetFriends()
    {
        // The callback is captured before any work, as in the Sina Weibo activity.
        final KTPluginExecutor.Callback callback = KTPluginUmengQQ.sSSOCallback;
        // Unlike handleGetInfo, this path leaves sSSOCallback as it is after capturing it.
        if (OauthHelper.isAuthenticated(this, SHARE_MEDIA.QZONE))
        {
            fetchFriends(callback);
        }
        else
        {
            KTLog.d("KTPluginUmengQQActivity", "not auth, authing...");
            doAuthorize(new KTPluginExecutor.Callback()
            {
                @Override
                public void onExecutionSuccess(Object result)
                {
                    // The authorization result is not inspected; any success moves on to the
                    // friends fetch.
                    fetchFriends(callback);
                }

                @Override
                public void onExecutionFailure(KTPluginError error)
                {
                    KTPluginExecutor.dispatchExecutionFailure(callback, error);
                }
            });
        }
    }

    private void fetchFriends(final KTPluginExecutor.Callback callback)
    {
        socialService.getFriends(this, new SocializeListeners.FetchFriendsListener()
        {
            @Override
            public void onStart()
            {
            }

            @Override
            public void onComplete(int status, List<UMFriend> list)
            {
                // The same rule as the profile fetch: status 200 with a non-null list, otherwise a
                // failure with code 10001 and "code: " plus the status.
                if (status == 200 && list != null)
                {
                    ArrayList<KTSNSUser> users = new ArrayList<KTSNSUser>();
                    // Each friend's name fills both screen name and nickname; an empty list still
                    // dispatches success with an empty list.
                    for (UMFriend friend : list)
                    {
                        KTSNSUser user = new KTSNSUser();
                        user.setUserId(friend.getUsid());
                        user.setScreenName(friend.getName());
                        user.setNickname(friend.getName());
                        user.setSnsType(KTPluginUmengQQ.resolveName(activityContext));
                        users.add(user);
                    }
                    KTPluginExecutor.dispatchExecutionSuccess(callback, users);
                }
                else
                {
                    KTLog.e("KTPluginUmengQQActivity", "get friends fail. error code: " + status);
                    KTPluginExecutor.dispatchExecutionFailure(callback,
                            new KTPluginError(10001, "code: " + status, "", "", KTPluginUmengQQActivity.this));
                }
                KTPluginUmengQQActivity.this.finish();
            }
        }, SHARE_MEDIA.QZONE);
    }

    private void doShare(Bundle args)
    {
        String title = args.getString("title");
        String content = args.getString("content");
        String url = args.getString("url");
        String image = args.getString("image");
        KTLog.d("KTPluginUmengQQActivity", "qq share...");

        // The url is given both to the constructor and as the target url.
        QQShareContent qShareContent = new QQShareContent(url);
        qShareContent.setShareContent(content);
        qShareContent.setTitle(title);
        qShareContent.setShareImage(new UMImage(this, image));
        qShareContent.setTargetUrl(url);

        socialService.setShareMedia(qShareContent);
        // Sharing uses the QQ handler and SHARE_MEDIA.QQ, while authorization and fetches use
        // QZone.
        socialService.getConfig().setSsoHandler(new UMQQSsoHandler(this, appId, appKey));
        socialService.getConfig().closeToast();
        socialService.directShare(this, SHARE_MEDIA.QQ, new SocializeListeners.SnsPostListener()
        {
            @Override
            public void onStart()
            {

            }

            @Override
            public void onComplete(SHARE_MEDIA platform, int status, SocializeEntity socializeEntity)
            {
                if (status == 200 && socializeEntity != null)
                {
                    KTLog.d("KTPluginUmengQQActivity", "Share success SHARE_MEDIA: " + platform + " | code: " + status + " | content: " + socializeEntity.getShareContent());
                    // The caller receives the share content text from the returned entity, not a
                    // boolean.
                    KTPluginExecutor.dispatchExecutionSuccess(KTPluginUmengQQ.sSSOCallback, socializeEntity.getShareContent());
                    KTPluginUmengQQ.sSSOCallback = null;
                }
                else
                {
                    KTLog.e("KTPluginUmengQQActivity", "Share fail. error code: " + status);
                    KTPluginExecutor.dispatchExecutionFailure(KTPluginUmengQQ.sSSOCallback,
                            new KTPluginError(10001, "code: " + status, "", "", KTPluginUmengQQActivity.this));
                    KTPluginUmengQQ.sSSOCallback = null;
                }
                KTPluginUmengQQActivity.this.finish();
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);

        // 把结果交给对应的SSO handler
        UMSsoHandler ssoHandler = socialService.getConfig().getSsoHandler(requestCode);
        // The lookup uses the request code of the returning activity; when no handler matches, the
        // activity only finishes.
        if (ssoHandler != null)
        {
            ssoHandler.authorizeCallBack(requestCode, resultCode, data);
        }

        // Runs right after the reply is handed on, so the listeners' own finish calls may run on
        // an activity that is already finishing.
        finish();
    }
}
