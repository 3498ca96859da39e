/*
 * Robolectric tests drive the QQ plugin the way a host app would. Each test builds a fresh
 * PluginHost and runs onCreate, then calls a plugin method with host.callback and launches
 * KTPluginUmengQQActivity. Where a sign-in is pending, the test answers it with a result code and
 * uid. Outcomes are read from host.result or host.error, and saved accounts from plugin.account.
 * Profiles and friends come from the static StandInPlatform maps under SHARE_MEDIA.QZONE, which
 * the stub service returns only while a token for that platform is stored.
 */
package com.lanvotec.plugin.sns.qq;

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
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class KTPluginUmengQQTest
{
    private PluginHost host;
    private KTPluginUmengQQ plugin;

    @Before
    public void setUp()
    {
        host = new PluginHost();
        plugin = new KTPluginUmengQQ();
        plugin.onCreate(host.activity);
    }

    /**
     * Installs the QQ client first because authorize is expected to need it, then answers the
     * launched activity's sign-in; the activity is returned so a caller can check that it
     * finished.
     */
    private KTPluginUmengQQActivity signIn(int resultCode, String uid)
    {
        host.installClient("com.tencent.mobileqq");
        assertTrue(plugin.authorize(host.activity, null, host.callback));
        KTPluginUmengQQActivity activity = host.launch(KTPluginUmengQQActivity.class);
        host.answer(activity, resultCode, uid);
        return activity;
    }

    @Test
    public void setUpReportsMissingMetaData()
    {
        // The package info is edited only after this check and before a second onCreate, so that
        // call sees no QQ_APPID meta-data.
        assertTrue(plugin.integrationError(host.activity, null).isEmpty());

        shadowOf(host.activity.getPackageManager()).getInternalMutablePackageInfo(host.activity.getPackageName())
                .applicationInfo.metaData.remove("QQ_APPID");
        plugin.onCreate(host.activity);
        List<KTPluginError> errors = plugin.integrationError(host.activity, null);
        assertEquals(1, errors.size());
        assertEquals(11002, errors.get(0).getCode());
        // The reason ends with a colon, then each missing key on its own line, here only QQ_APPID.
        assertTrue(errors.get(0).getReason().endsWith(":\nQQ_APPID\n"));
    }

    @Test
    public void availabilityNeedsClientAndNetwork()
    {
        assertFalse(plugin.checkAvailability(host.activity, null, host.callback));
        assertEquals(11001, host.error.getCode());

        host.installClient("com.tencent.mobileqq");
        assertTrue(plugin.checkAvailability(host.activity, null, host.callback));
        // The client is present now, but authorize given the application context rather than an
        // Activity is expected to refuse with 10001; the stub's doOauthVerify casts its context to
        // Activity.
        assertFalse(plugin.authorize(host.activity.getApplicationContext(), null, host.callback));
        assertEquals(10001, host.error.getCode());

        ConnectivityManager manager = (ConnectivityManager) host.activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network means no connection; client and Activity are both in place, so
        // 11009 is expected from the network check.
        shadowOf(manager).setActiveNetworkInfo(null);
        assertFalse(plugin.authorize(host.activity, null, host.callback));
        assertEquals(11009, host.error.getCode());
    }

    @Test
    public void signInSavesTheAccount()
    {
        KTPluginUmengQQActivity activity = signIn(Activity.RESULT_OK, "qq-1");

        assertEquals("qq-1", ((KTSNSAccount) host.result).getUserId());
        KTSNSAccount saved = plugin.account(host.activity, null, null);
        assertEquals("qq-1", saved.getUserId());
        assertEquals("token-qq-1", saved.getAccessToken());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void signInFailsOnCancelMissingUidOrClientError()
    {
        // Each pair is a result code and its expected error: a cancel reaches the stub handler's
        // onCancel and gives 11005; RESULT_OK with no uid stores no token and gives 11006;
        // RESULT_FIRST_USER reaches onError and also gives 11006.
        int[][] cases = {{Activity.RESULT_CANCELED, 11005}, {Activity.RESULT_OK, 11006}, {Activity.RESULT_FIRST_USER, 11006}};
        for (int[] c : cases)
        {
            // Cleared for each case so that a code left by the previous case cannot satisfy the
            // assertion.
            host.error = null;
            signIn(c[0], null);
            assertEquals(c[1], host.error.getCode());
        }
        assertNull(host.result);
        assertNull(plugin.account(host.activity, null, null));
    }

    @Test
    public void shareAnswersTheSharedText()
    {
        host.installClient("com.tencent.mobileqq");
        HashMap<String, String> share = new HashMap<String, String>();
        share.put("title", "Score");
        share.put("content", "I scored 300");
        share.put("url", "http://localhost/game");
        share.put("image", "http://localhost/game.png");
        assertTrue(plugin.postStatus(host.activity, share, host.callback));
        // Launching the activity runs the share; the stub's directShare answers with the content
        // text only, so title, url and image never reach host.result.
        host.launch(KTPluginUmengQQActivity.class);

        assertEquals("I scored 300", host.result);
    }

    @Test
    public void profileSignsInFirstAndMapsTheUser()
    {
        HashMap<String, Object> profile = new HashMap<String, Object>();
        profile.put("uid", "qq-2");
        profile.put("screen_name", "Ann");
        profile.put("gender", 0);
        StandInPlatform.profiles.put(SHARE_MEDIA.QZONE, profile);

        // No one is signed in yet, so the activity must sign in first; once the answer stores the
        // token, the stub returns the profile instead of status 401.
        plugin.requestUserInfo(host.activity, null, host.callback);
        host.answer(host.launch(KTPluginUmengQQActivity.class), Activity.RESULT_OK, "qq-2");

        KTSNSUser user = (KTSNSUser) host.result;
        assertEquals("qq-2", user.getUserId());
        assertEquals("Ann", user.getNickname());
        // Gender 0 in the profile is expected as 1 on the user.
        assertEquals(1, user.getGender());
        assertEquals("qq", user.getSnsType());
    }

    @Test
    public void friendsSignInFirstAndAnswerUsers()
    {
        StandInPlatform.friends.put(SHARE_MEDIA.QZONE, Arrays.asList(new UMFriend("f1", "Bo"), new UMFriend("f2", "Cy")));

        plugin.requestFriends(host.activity, null, host.callback);
        host.answer(host.launch(KTPluginUmengQQActivity.class), Activity.RESULT_OK, "qq-3");

        ArrayList<?> friends = (ArrayList<?>) host.result;
        assertEquals(2, friends.size());
        // Order follows the list, so index 1 is f2, whose name becomes the screen name.
        assertEquals("f2", ((KTSNSUser) friends.get(1)).getUserId());
        assertEquals("Cy", ((KTSNSUser) friends.get(1)).getScreenName());
    }

    @Test
    public void clearAuthorizationSignsOut()
    {
        signIn(Activity.RESULT_OK, "qq-4");

        plugin.clearAuthorization(host.activity, null, host.callback);

        assertNull(host.result);
        assertNull(plugin.account(host.activity, null, null));
        plugin.requestUserInfo(host.activity, null, host.callback);
        // With the token removed, asking for the profile starts a sign-in again, seen as an
        // activity started for a result.
        assertNotNull(shadowOf(host.launch(KTPluginUmengQQActivity.class)).getNextStartedActivityForResult());
    }

    @Test
    public void describesItself()
    {
        assertEquals("qq", plugin.getName(host.activity));
        assertEquals("QQ", plugin.localizedName(host.activity));
        assertEquals("qq", plugin.shareableTargets(host.activity, null, null)[0]);
        HashMap<String, Object> info = new HashMap<String, Object>();
        info.put("size", "Medium");
        assertNotNull(plugin.localizedIcon(host.activity, info, null));
        info.put("size", "small");
        // A Medium icon exists, while small gives none.
        assertNull(plugin.localizedIcon(host.activity, info, null));
    }
}
