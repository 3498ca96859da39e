/* Stand-in for the Umeng social SDK (not the real library): only what this project calls. */
package com.umeng.socialize.controller;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.UMFriend;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The stand-in's own platform (not part of the real SDK): the signed-in user's profile and friends
 * on each platform, as the example or a test puts them. Empty otherwise.
 */
public class StandInPlatform
{
    public static final Map<SHARE_MEDIA, Map<String, Object>> profiles = new HashMap<SHARE_MEDIA, Map<String, Object>>();
    public static final Map<SHARE_MEDIA, List<UMFriend>> friends = new HashMap<SHARE_MEDIA, List<UMFriend>>();
}
