/* Stand-in for the Weibo SDK (com.sina.weibo.sdk): the video of a share, a file the app saved. */
package com.sina.weibo.sdk.api;

import android.net.Uri;

public class VideoSourceObject {

    public Uri videoPath;
}
