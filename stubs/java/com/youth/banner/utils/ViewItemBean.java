/* Stand-in for Banner 1.4.x (customised fork, com.youth.banner): only what the app calls. */
package com.youth.banner.utils;

/**
 * One banner item: an image (url only) or a video (url, snapshot picture, size). Banner shows
 * video items with its video loader and the rest with its image loader.
 */
public class ViewItemBean {

    private final String url;
    private final String snapshot;
    private final int width;
    private final int height;
    private final boolean video;

    /** An image. */
    public ViewItemBean(String url) {
        this.url = url;
        this.snapshot = null;
        this.width = 0;
        this.height = 0;
        this.video = false;
    }

    /** A video with its snapshot picture and its size. */
    public ViewItemBean(String url, String snapshot, int width, int height) {
        this.url = url;
        this.snapshot = snapshot;
        this.width = width;
        this.height = height;
        this.video = true;
    }

    public String getUrl() {
        return url;
    }

    public String getSnapshot() {
        return snapshot;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public boolean isVideo() {
        return video;
    }
}
