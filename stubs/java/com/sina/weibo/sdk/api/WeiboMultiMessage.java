/* Stand-in for the Weibo SDK (com.sina.weibo.sdk): what one share posts (text, and a picture or a video). */
package com.sina.weibo.sdk.api;

public class WeiboMultiMessage {

    public TextObject textObject;
    public ImageObject imageObject;
    public VideoSourceObject videoSourceObject;
}
