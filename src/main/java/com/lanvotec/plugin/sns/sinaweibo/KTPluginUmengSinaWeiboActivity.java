/*
 * Runs one Sina Weibo request through the Umeng social SDK per launch, choosing it from the
 * "action" extra: authorize, fetch the user's profile, post a share, or list friends. onCreate
 * builds the shared socialService before dispatching, and every later step uses it. The result
 * goes to a plugin Callback, mostly the static KTPluginUmengSinaWeibo.sSSOCallback, and the
 * activity finishes once an SDK listener or onActivityResult has reported. When the user is not
 * yet authorized, profile and friend requests first run authorize with a wrapping Callback and
 * continue only if it yields a KTSNSAccount.
 */
package com.lanvotec.plugin.sns.sinaweibo;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.lanvotec.plugin.KTPluginError;
import com.lanvotec.plugin.KTPluginExecutor;
import com.lanvotec.plugin.KTPluginExecutor.Callback;
import com.lanvotec.plugin.sns.KTSNSAccount;
import com.lanvotec.plugin.sns.KTSNSUser;
import com.lanvotec.plugin.sns.KTSNSUtils;
import com.lanvotec.util.KTLog;
import com.umeng.socialize.bean.RequestType;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeEntity;
import com.umeng.socialize.bean.UMFriend;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.controller.listener.SocializeListeners.FetchFriendsListener;
import com.umeng.socialize.controller.listener.SocializeListeners.SnsPostListener;
import com.umeng.socialize.controller.listener.SocializeListeners.UMAuthListener;
import com.umeng.socialize.controller.listener.SocializeListeners.UMDataListener;
import com.umeng.socialize.exception.SocializeException;
import com.umeng.socialize.media.SinaShareContent;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.sso.SinaSsoHandler;
import com.umeng.socialize.sso.UMSsoHandler;
import com.umeng.socialize.utils.OauthHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class KTPluginUmengSinaWeiboActivity extends Activity {
	/**
	 * Service descriptor handed to UMServiceFactory in onCreate to obtain socialService.
	 */
	public final static String DESCRIPTOR = "com.umeng.share";

	/**
	 * Cap on the posted text in share; text whose counted length reaches it is cut to this many
	 * chars.
	 */
	public final static int CHARACTER_LIMIT = 140;

	/**
	 * Set to this in onCreate; used for the sns type lookup and for saving the account.
	 */
	private Context context;

	public final static String KEY_ACTION = "action";
	public final static String KEY_ACTION_AUTH = "action.auth";
	public final static String KEY_ACTION_GETINFO = "action.getinfo";
	public final static String KEY_ACTION_SHARE = "action.share";
	public final static String KEY_ACTION_GETFRIENDS = "action.getfriends";

	public final static String KEY_APPID = "appid";

	/**
	 * The launching intent must carry extras, since they are read without a null check. An action
	 * matching none of the four keys starts no request.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;
		Bundle extras = getIntent().getExtras();
		String action = extras.getString(KEY_ACTION);
		// Must be assigned before the action dispatch below, because every action method reads
		// socialService.
		socialService = UMServiceFactory.getUMSocialService(DESCRIPTOR, RequestType.SOCIAL);
		if (KEY_ACTION_AUTH.equals(action)) {
			authorize(KTPluginUmengSinaWeibo.sSSOCallback);
		}
		else if (KEY_ACTION_GETINFO.equals(action)) {
			getUserInfo();
		}
		else if (KEY_ACTION_SHARE.equals(action)) {
			share(extras);
		}
		else if (KEY_ACTION_GETFRIENDS.equals(action)) {
			requestFriends();
		}
	}

	/**
	 * Shared SDK service; the SSO handler set on its config is what onActivityResult later looks
	 * up by request code.
	 */
	private UMSocialService socialService;

	private void authorize(final Callback callback) {

		KTLog.d("KTPluginUmengSinaWeiboActivity", "doAuthorize...");

		KTLog.d("KTPluginUmengSinaWeiboActivity", "sinaweibo authorize....");
		// Registering the SSO handler here lets onActivityResult route the login result back to
		// it.
		socialService.getConfig().setSsoHandler(new SinaSsoHandler());
		socialService.getConfig().closeToast();
		socialService.doOauthVerify(this, SHARE_MEDIA.SINA, new UMAuthListener() {
			@Override
			public void onStart(SHARE_MEDIA platform) {
			}

			@Override
			public void onError(SocializeException e, SHARE_MEDIA platform) {
				KTLog.e("KTPluginUmengSinaWeiboActivity", "authorize fail. plaform is " + platform.name(), e);
				KTPluginExecutor.dispatchExecutionFailure(callback, new KTPluginError(11006, "authorize fail. plaform is " + platform.name(), "", "", KTPluginUmengSinaWeiboActivity.this));
				finish();
			}

			@Override
			public void onComplete(Bundle value, SHARE_MEDIA platform) {
				// A result counts as success only if it holds a non-empty "uid"; otherwise the
				// callback gets error 11006.
				if (value == null || TextUtils.isEmpty(value.getString("uid"))) {
					KTLog.e("KTPluginUmengSinaWeiboActivity", "authorize fail. data null or uid null. plaform is " + platform.name());
					KTPluginExecutor.dispatchExecutionFailure(callback, new KTPluginError(11006, "authorize fail. plaform is " + platform.name(), "data null or uid null", "", KTPluginUmengSinaWeiboActivity.this));
				}
				else {
					String uid = value.getString("uid");
					String access_token = value.getString("access_token");
					String expires_in = value.getString("expires_in");
					KTSNSAccount snsAccount = new KTSNSAccount();
					snsAccount.setUserId(uid);
					snsAccount.setAccessToken(access_token);
					String cachedSnsType = KTPluginUmengSinaWeibo.getSnsType(context);
					snsAccount.setSnsId(cachedSnsType);
					// expires_in is a String, so String.valueOf returns it unchanged, or the text
					// "null" when the key is absent.
					snsAccount.setTokenExitTime(String.valueOf(expires_in));

					// The account is saved under the same cached sns type before success is
					// dispatched, so the saved account matches what the callback gets.
					KTSNSUtils.saveAccount(context, snsAccount, cachedSnsType);
					KTPluginExecutor.dispatchExecutionSuccess(callback, snsAccount);
				}
				// Finishes after either branch, so the activity closes whether or not a uid came
				// back.
				finish();
			}

			@Override
			public void onCancel(SHARE_MEDIA platform) {
				// Cancel is reported with code 11005, distinct from the 11006 used for failures.
				KTPluginExecutor.dispatchExecutionFailure(callback, new KTPluginError(11005, "", "", "", KTPluginUmengSinaWeiboActivity.this));
				finish();
			}
		});
	}

	/**
	 * Each exit hands the static callback's result on and then sets the field to null. In the
	 * authorized branch the callback was already passed to loadUserInfo, so clearing it afterward
	 * is harmless.
	 */
	private void getUserInfo() {
		if (OauthHelper.isAuthenticated(this, SHARE_MEDIA.SINA)) {
			loadUserInfo(KTPluginUmengSinaWeibo.sSSOCallback);
			KTPluginUmengSinaWeibo.sSSOCallback = null;
		}
		else {
			KTLog.d("KTPluginUmengSinaWeiboActivity", "not auth, authing...");
			authorize(new Callback() {

				@Override
				public void onExecutionSuccess(Object returnValue) {
					// Continues only for a KTSNSAccount with a non-null user id; any other value
					// dispatches nothing.
					if (returnValue != null) {
						if (returnValue instanceof KTSNSAccount) {
							KTSNSAccount account = (KTSNSAccount) returnValue;
							if (account.getUserId() != null) {
								loadUserInfo(KTPluginUmengSinaWeibo.sSSOCallback);
								KTPluginUmengSinaWeibo.sSSOCallback = null;
							}
						}
					}
				}

				@Override
				public void onExecutionFailure(KTPluginError error) {
					KTPluginExecutor.dispatchExecutionFailure(KTPluginUmengSinaWeibo.sSSOCallback, error);
					KTPluginUmengSinaWeibo.sSSOCallback = null;
				}
			});
		}
	}

	/**
	 * Status 200 with a non-null map is converted by toSnsUser; any other status becomes error
	 * 10001 carrying "code: <status>". The activity finishes in both cases.
	 */
	private void loadUserInfo(final Callback callback) {
		socialService.getConfig().setSsoHandler(new SinaSsoHandler());
		socialService.getPlatformInfo(this, SHARE_MEDIA.SINA, new UMDataListener() {
			@Override
			public void onStart() {

			}

			@Override
			public void onComplete(int status, Map<String, Object> info) {
				KTLog.d("KTPluginUmengSinaWeiboActivity", "" + info);
				if (status == 200 && info != null) {
					KTPluginExecutor.dispatchExecutionSuccess(callback, toSnsUser(info));
				}
				else {
					KTLog.e("KTPluginUmengSinaWeiboActivity", "get UserInfo fail. error code: " + status);
					KTPluginExecutor.dispatchExecutionFailure(callback, new KTPluginError(10001, "code: " + status, "", "", KTPluginUmengSinaWeiboActivity.this));
				}
				finish();
			}
		});
	}

	/**
	 * Each field is copied only when present with the expected type; otherwise it is logged and
	 * left unset. City is always set to an empty string.
	 */
	private KTSNSUser toSnsUser(Map<String, Object> info) {
		KTSNSUser user = new KTSNSUser();
		user.setSnsType(KTPluginUmengSinaWeibo.getSnsType(context));
		Object imgUrlObj = info.get("profile_image_url");
		if (imgUrlObj != null && imgUrlObj instanceof String) {
			user.setAvatarUrl((String) imgUrlObj);
		}
		else
			KTLog.e("KTPluginUmengSinaWeiboActivity", "Request User Info error: params 'profile_image_url' null | not a String");
		Object nameObj = info.get("screen_name");
		if (nameObj != null && nameObj instanceof String) {
			user.setNickname((String) nameObj);
			user.setScreenName((String) nameObj);
		}
		else
			KTLog.e("KTPluginUmengSinaWeiboActivity", "Request User Info error: params 'screen_name' null | not a String");
		user.setCity("");
		Object useridObj = info.get("uid");
		// The uid must arrive as a Long and is stored as decimal text, e.g. 12345L becomes
		// "12345".
		if (useridObj != null && useridObj instanceof Long) {
			user.setUserId(useridObj + "");
		}
		else
			KTLog.e("KTPluginUmengSinaWeiboActivity", "Request User Info error: params 'uid' null | not a Long");
		Object genderObj = info.get("gender");
		if (genderObj != null && genderObj instanceof Integer) {
			// Gender 0 maps to 1 and every other integer maps to 2, e.g. 1 becomes 2.
			user.setGender(((Integer) genderObj) == 0 ? 1 : 2);
		}
		else
			KTLog.e("KTPluginUmengSinaWeiboActivity", "Request User Info error: params 'gender' null | not a Integer");
		return user;
	}

	// counts the characters whose code is not zero
	private int countCharacters(String content) {
		int len = 0;
		for (int i = 0; i < content.length(); i++) {
			int code = content.charAt(i);
			if (code > 0) {
				len++;
			}
		}
		return len;
	}

	/**
	 * Reads title, content, url and image from the launch extras, posts them directly to Sina
	 * Weibo, then reports and clears the static callback.
	 */
	private void share(final Bundle extras) {
		String title = extras.getString("title");
		String content = extras.getString("content");
		String url = extras.getString("url");
		String image = extras.getString("image");
		// 设置分享内容
		KTLog.d("KTPluginUmengSinaWeiboActivity", "sina share...");
		SinaShareContent sinaShareContent = new SinaShareContent();
		sinaShareContent.setTitle(title);
		// A missing url or content is left out of the posted text.
		String shareContent = (url == null ? "" : url + " ") + (content == null ? "" : content);
		// Since countCharacters never exceeds length(), substring(0, 140) stays in range. For
		// example, a 150-char text keeps its first 140 chars, and exactly 140 chars is left
		// unchanged.
		if (countCharacters(shareContent) >= CHARACTER_LIMIT) {
			// 字数检查
			shareContent = shareContent.substring(0, CHARACTER_LIMIT);
		}
		sinaShareContent.setShareContent(shareContent);
		sinaShareContent.setShareImage(new UMImage(this, image)); // 设置分享图片
		sinaShareContent.setTargetUrl(url);    // 设置分享内容跳转URL
		socialService.setShareMedia(sinaShareContent);

		// 直接发布
		socialService.getConfig().setSsoHandler(new SinaSsoHandler());
		socialService.getConfig().closeToast();
		socialService.directShare(this, SHARE_MEDIA.SINA, new SnsPostListener() {
			@Override
			public void onStart() {

			}

			@Override
			public void onComplete(SHARE_MEDIA platform, int status, SocializeEntity info) {
				// On success the callback receives the content text reported back by the SDK
				// entity, not the local shareContent string.
				if (status == 200 && info != null) {
					KTLog.d("KTPluginUmengSinaWeiboActivity", "Share success SHARE_MEDIA: " + platform + " | code: " + status + " | content: " + info.getShareContent());
					KTPluginExecutor.dispatchExecutionSuccess(KTPluginUmengSinaWeibo.sSSOCallback, info.getShareContent());
					KTPluginUmengSinaWeibo.sSSOCallback = null;
				}
				else {
					KTLog.e("KTPluginUmengSinaWeiboActivity", "Share fail. error code: " + status);
					KTPluginExecutor.dispatchExecutionFailure(KTPluginUmengSinaWeibo.sSSOCallback, new KTPluginError(10001, "code: " + status, "", "", KTPluginUmengSinaWeiboActivity.this));
					KTPluginUmengSinaWeibo.sSSOCallback = null;
				}
				finish();
			}
		});
	}

	/**
	 * Reads the static callback once into a local, so the authorized and unauthorized paths report
	 * to the same target. The static field is not cleared on this path.
	 */
	private void requestFriends() {
		KTLog.d("KTPluginUmengSinaWeiboActivity", "do get friends");
		final Callback callback = KTPluginUmengSinaWeibo.sSSOCallback;
		if (OauthHelper.isAuthenticated(this, SHARE_MEDIA.SINA)) {
			this.fetchFriends(callback);
		}
		else {
			KTLog.d("KTPluginUmengSinaWeiboActivity", "not auth, authing...");
			authorize(new Callback() {

				@Override
				public void onExecutionSuccess(Object returnValue) {
					// Any authorize success that is not a KTSNSAccount, including null, is turned
					// into error 10001 without fetching friends.
					if (returnValue != null && returnValue instanceof KTSNSAccount) {
						KTPluginUmengSinaWeiboActivity.this.fetchFriends(callback);
					}
					else {
						String erorMsg = "auth failed... return param is not KTSNSAccount or null";
						KTLog.e("KTPluginUmengSinaWeiboActivity", erorMsg);
						KTPluginExecutor.dispatchExecutionFailure(callback, new KTPluginError(10001, erorMsg, "", "", KTPluginUmengSinaWeiboActivity.this));
					}
				}

				@Override
				public void onExecutionFailure(KTPluginError error) {
					KTPluginExecutor.dispatchExecutionFailure(callback, error);
				}
			});
		}
	}

	/**
	 * Status 200 with a non-null list succeeds, and an empty list yields an empty result list.
	 * Other outcomes give error 10001, and the activity finishes either way.
	 */
	private void fetchFriends(final Callback callback) {
		socialService.getFriends(this, new FetchFriendsListener() {

			@Override
			public void onStart() {

			}

			@Override
			public void onComplete(int status, List<UMFriend> list) {
				if (status == 200 && list != null) {
					KTPluginExecutor.dispatchExecutionSuccess(callback, toSnsUsers(list));
				}
				else {
					KTLog.e("KTPluginUmengSinaWeiboActivity", "get friends fail");
					KTPluginExecutor.dispatchExecutionFailure(callback, new KTPluginError(10001, "code: " + status, "", "", KTPluginUmengSinaWeiboActivity.this));
				}
				finish();
			}
		}, SHARE_MEDIA.SINA);
	}

	/**
	 * Builds one KTSNSUser per friend in list order, using the friend's name as both screen name
	 * and nickname.
	 */
	private ArrayList<KTSNSUser> toSnsUsers(List<UMFriend> friends) {
		ArrayList<KTSNSUser> users = new ArrayList<KTSNSUser>();
		for (UMFriend friend : friends) {
			KTSNSUser user = new KTSNSUser();
			user.setUserId(friend.getUsid());
			user.setScreenName(friend.getName());
			user.setNickname(friend.getName());
			user.setSnsType(KTPluginUmengSinaWeibo.getSnsType(context));
			users.add(user);
		}
		return users;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// hand the SSO result to the matching handler
		UMSsoHandler ssoHandler = socialService.getConfig().getSsoHandler(requestCode);
		if (ssoHandler != null) {
			// The handler is found by the request code it registered under; if none matches, the
			// result is dropped, though the activity still finishes.
			ssoHandler.authorizeCallBack(requestCode, resultCode, data);
		}
		finish();
	}
}
