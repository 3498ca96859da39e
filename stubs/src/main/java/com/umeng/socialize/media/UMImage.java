/* Stand-in for the Umeng social SDK (not the real library): only what this project calls. */
package com.umeng.socialize.media;

import android.content.Context;

/** An image to share, by URL or path. */
public class UMImage
{
    final String image;

    public UMImage(Context context, String image)
    {
        this.image = image;
    }
}
