/* Stand-in for the Umeng social SDK (not the real library): only what this project calls. */
package com.umeng.socialize.media;

public class SinaShareContent extends BaseShareContent
{
}
