/* Stand-in for the Umeng social SDK (not the real library): only what this project calls. */
package com.umeng.socialize.exception;

public class SocializeException extends RuntimeException
{
    public SocializeException(String message)
    {
        super(message);
    }
}
