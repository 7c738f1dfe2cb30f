/* Stand-in for the Weibo SDK (com.sina.weibo.sdk): the picture of a share. */
package com.sina.weibo.sdk.api;

import android.graphics.Bitmap;

public class ImageObject {

    private Bitmap image;

    public void setImageData(Bitmap bitmap) {
        image = bitmap;
    }
}
