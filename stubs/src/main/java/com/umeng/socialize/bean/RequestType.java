/* Stand-in for the Umeng social SDK (not the real library): only what this project calls. */
package com.umeng.socialize.bean;

public enum RequestType
{
    SOCIAL
}
