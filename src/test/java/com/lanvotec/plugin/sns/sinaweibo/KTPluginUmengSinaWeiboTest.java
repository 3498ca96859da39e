/*
 * Robolectric tests of the Sina Weibo plugin, driven through PluginHost as the QQ tests are, but
 * with no client installed, since sign-in succeeds here without one. They cover the permission
 * report, the 140-character share, how the profile uid is mapped, friends, sign-out and the
 * plugin's name, icon and property. Profiles and friends are read from StandInPlatform under
 * SHARE_MEDIA.SINA, and only while a Sina token is stored.
 */
package com.lanvotec.plugin.sns.sinaweibo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;

import com.lanvotec.plugin.KTPluginError;
import com.lanvotec.plugin.sns.KTSNSAccount;
import com.lanvotec.plugin.sns.KTSNSUser;
import com.lanvotec.plugin.sns.PluginHost;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.UMFriend;
import com.umeng.socialize.controller.StandInPlatform;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class KTPluginUmengSinaWeiboTest
{
    private PluginHost host;
    private KTPluginUmengSinaWeibo plugin;

    @Before
    public void setUp()
    {
        host = new PluginHost();
        plugin = new KTPluginUmengSinaWeibo();
        plugin.onCreate(host.activity);
    }

    private void signIn(String uid)
    {
        assertTrue(plugin.authorize(host.activity, null, host.callback));
        // The answer goes to the launched activity, which relays it to the sign-in that authorize
        // started.
        host.answer(host.launch(KTPluginUmengSinaWeiboActivity.class), Activity.RESULT_OK, uid);
    }

    @Test
    public void setUpAndAvailabilityReportMissingPermissionsAndNetwork()
    {
        // Availability holds with no client installed, unlike QQ.
        assertTrue(plugin.checkAvailability(host.activity, null, host.callback));

        // Only INTERNET stays requested, so after the second onCreate the report must list
        // ACCESS_NETWORK_STATE then ACCESS_WIFI_STATE, each on its own line, and leave out
        // INTERNET.
        shadowOf(host.activity.getPackageManager()).getInternalMutablePackageInfo(host.activity.getPackageName())
                .requestedPermissions = new String[] {"android.permission.INTERNET"};
        plugin.onCreate(host.activity);
        List<KTPluginError> errors = plugin.integrationError(host.activity, null);
        assertEquals(1, errors.size());
        assertEquals(11002, errors.get(0).getCode());
        String reason = errors.get(0).getReason();
        assertTrue(reason.contains(":\nandroid.permission.ACCESS_NETWORK_STATE\nandroid.permission.ACCESS_WIFI_STATE\n"));
        assertFalse(reason.contains("INTERNET"));

        ConnectivityManager manager = (ConnectivityManager) host.activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(manager).setActiveNetworkInfo(null);
        assertFalse(plugin.authorize(host.activity, null, host.callback));
        assertEquals(11009, host.error.getCode());
    }

    @Test
    public void signInSavesTheAccountUnderThePluginName()
    {
        signIn("sina-1");

        // The snsId is the plugin name sinaweibo, not the SHARE_MEDIA name.
        assertEquals("sinaweibo", ((KTSNSAccount) host.result).getSnsId());
        KTSNSAccount saved = plugin.account(host.activity, null, null);
        assertEquals("sina-1", saved.getUserId());
        assertEquals("sinaweibo", saved.getSnsId());
    }

    @Test
    public void shareCutsUrlAndContentTo140Characters()
    {
        HashMap<String, String> share = new HashMap<String, String>();
        share.put("url", "http://localhost/game");
        share.put("content", String.join("", Collections.nCopies(200, "x")));
        assertTrue(plugin.postStatus(host.activity, share, host.callback));
        host.launch(KTPluginUmengSinaWeiboActivity.class);

        String shared = (String) host.result;
        assertEquals(140, shared.length());
        assertTrue(shared.startsWith("http://localhost/game xxx"));
    }

    @Test
    public void profileKeepsALongUidAndLeavesAStringUidUnset()
    {
        HashMap<String, Object> profile = new HashMap<String, Object>();
        // A Long uid 42 is expected as the user id "42", and gender 1 is expected as 2.
        profile.put("uid", 42L);
        profile.put("screen_name", "Ann");
        profile.put("gender", 1);
        StandInPlatform.profiles.put(SHARE_MEDIA.SINA, profile);

        plugin.requestUserInfo(host.activity, null, host.callback);
        host.answer(host.launch(KTPluginUmengSinaWeiboActivity.class), Activity.RESULT_OK, "42");
        KTSNSUser user = (KTSNSUser) host.result;
        assertEquals("42", user.getUserId());
        assertEquals(2, user.getGender());
        assertEquals("Ann", user.getScreenName());

        // The token from the first request is still stored, so launching the activity alone
        // answers; a String uid leaves the user id null.
        profile.put("uid", "42");
        plugin.requestUserInfo(host.activity, null, host.callback);
        host.launch(KTPluginUmengSinaWeiboActivity.class);
        assertNull(((KTSNSUser) host.result).getUserId());
    }

    @Test
    public void friendsAnswerUsers()
    {
        StandInPlatform.friends.put(SHARE_MEDIA.SINA, Collections.singletonList(new UMFriend("f1", "Bo")));
        signIn("sina-2");

        // Already signed in, so the launch returns friends without another answer; here a friend's
        // name becomes the nickname, where QQ maps it to the screen name.
        plugin.requestFriends(host.activity, null, host.callback);
        host.launch(KTPluginUmengSinaWeiboActivity.class);

        KTSNSUser friend = (KTSNSUser) ((ArrayList<?>) host.result).get(0);
        assertEquals("f1", friend.getUserId());
        assertEquals("Bo", friend.getNickname());
        assertEquals("sinaweibo", friend.getSnsType());
    }

    @Test
    public void clearAuthorizationRemovesTheAccount()
    {
        signIn("sina-3");

        plugin.clearAuthorization(host.activity, null, host.callback);

        assertNull(host.result);
        assertNull(plugin.account(host.activity, null, null));
    }

    @Test
    public void describesItself()
    {
        assertEquals("sinaweibo", plugin.getName(host.activity));
        assertEquals("Sina Weibo", plugin.localizedName(host.activity));
        // The property answers jpg,png for image.type.
        assertEquals("jpg,png", plugin.property(host.activity, "image.type"));
        assertNotNull(plugin.localizedIcon(host.activity, null, null));
        HashMap<String, Object> info = new HashMap<String, Object>();
        // An icon for another target, qq, is expected to be null even at medium size.
        info.put("target", "qq");
        info.put("size", "medium");
        assertNull(plugin.localizedIcon(host.activity, info, null));
    }
}
