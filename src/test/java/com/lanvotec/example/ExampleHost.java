package com.lanvotec.example;

import android.app.Activity;

import com.lanvotec.plugin.sns.KTPluginSnsBase;
import com.lanvotec.plugin.sns.KTSNSAccount;
import com.lanvotec.plugin.sns.KTSNSUser;
import com.lanvotec.plugin.sns.PluginHost;
import com.lanvotec.plugin.sns.qq.KTPluginUmengQQ;
import com.lanvotec.plugin.sns.qq.KTPluginUmengQQActivity;
import com.lanvotec.plugin.sns.sinaweibo.KTPluginUmengSinaWeibo;
import com.lanvotec.plugin.sns.sinaweibo.KTPluginUmengSinaWeiboActivity;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.UMFriend;
import com.umeng.socialize.controller.StandInPlatform;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.HashMap;

/**
 * The host app's part, under Robolectric: loads both plug-ins, signs in to each (answering as
 * the platform's client app would), reads the profile and friends put on the stand-in platform,
 * shares, and prints each answer. Run it with: mvn -q test -Dtest=ExampleHost
 */
@RunWith(RobolectricTestRunner.class)
public class ExampleHost
{
    @Test
    public void run()
    {
        PluginHost host = new PluginHost();
        // Installs a package under QQ's client name in the shadow package manager; none is
        // installed for Sina Weibo.
        host.installClient("com.tencent.mobileqq");
        play(host, new KTPluginUmengQQ(), KTPluginUmengQQActivity.class, SHARE_MEDIA.QZONE, "10001");
        play(host, new KTPluginUmengSinaWeibo(), KTPluginUmengSinaWeiboActivity.class, SHARE_MEDIA.SINA, 20002L);
    }

    private void play(PluginHost host, KTPluginSnsBase plugin, Class<? extends Activity> activity, SHARE_MEDIA platform, Object uid)
    {
        HashMap<String, Object> profile = new HashMap<String, Object>();
        // QQ's activity reads a String uid, Sina Weibo's a Long one.
        profile.put("uid", uid);
        profile.put("screen_name", "Mei");
        profile.put("gender", 0);
        StandInPlatform.profiles.put(platform, profile);
        StandInPlatform.friends.put(platform, Arrays.asList(new UMFriend("301", "Lin"), new UMFriend("302", "Bao")));

        // onCreate comes first, because it resolves the resource ids that localizedName and the
        // error checks read.
        plugin.onCreate(host.activity);
        System.out.println("== " + plugin.localizedName(host.activity) + ", integration errors: " + plugin.integrationError(host.activity, null).size());

        // A false return means nothing was launched, so no answer is given and print shows the
        // stored failure instead.
        if (plugin.authorize(host.activity, null, host.callback))
        {
            // Answers the launched activity's pending request with RESULT_OK and the token
            // "token-" plus the uid, for example token-20002 for Sina Weibo.
            host.answer(host.launch(activity), Activity.RESULT_OK, String.valueOf(uid));
        }
        if (print("authorize", host) != null)
        {
            // Reads the account that the sign-in stored under the plugin's name; it runs only
            // after authorize gave a non-null result.
            KTSNSAccount account = plugin.account(host.activity, null, null);
            System.out.println("account: user " + account.getUserId() + ", token " + account.getAccessToken());
        }

        plugin.requestUserInfo(host.activity, null, host.callback);
        // requestUserInfo only starts the activity; launching it here lets it run and answer
        // through the callback.
        host.launch(activity);
        KTSNSUser user = (KTSNSUser) print("profile", host);
        if (user != null)
        {
            System.out.println("profile: " + user.getScreenName() + ", uid " + user.getUserId() + ", gender " + user.getGender());
        }

        plugin.requestFriends(host.activity, null, host.callback);
        host.launch(activity);
        // A failed request leaves the result null, which the loop below replaces with an empty
        // list.
        Iterable<?> friends = (Iterable<?>) print("friends", host);
        for (Object friend : friends == null ? Arrays.asList() : friends)
        {
            System.out.println("friend: " + ((KTSNSUser) friend).getUserId() + " " + ((KTSNSUser) friend).getNickname());
        }

        HashMap<String, String> share = new HashMap<String, String>();
        share.put("title", "New record");
        share.put("content", "I just scored 9000 points!");
        share.put("url", "http://localhost/game");
        share.put("image", "http://localhost/game.png");
        // postStatus casts each value to String, so this map holds Strings only.
        if (plugin.postStatus(host.activity, share, host.callback))
        {
            host.launch(activity);
        }
        System.out.println("shared: " + print("share", host));
    }

    private Object print(String job, PluginHost host)
    {
        if (host.error != null)
        {
            System.out.println(job + " failed: " + host.error.getCode() + " " + host.error.getDescription() + " " + host.error.getReason());
        }
        Object result = host.result;
        // Clearing both fields keeps one step's answer from showing up as the next step's.
        host.result = null;
        host.error = null;
        return result;
    }
}
