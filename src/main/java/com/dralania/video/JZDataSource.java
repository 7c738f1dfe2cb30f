package com.dralania.video;

/**
 * What a player plays: one video address and its title.
 */
public class JZDataSource {

    public String url;
    public String title;
    /** Whether the engine repeats the video. */
    public boolean looping = false;

    public JZDataSource(String url, String title) {
        this.url = url;
        this.title = title;
    }

    public Object getCurrentUrl() {
        return url;
    }

    /** Whether this source plays the given address. */
    public boolean containsTheUrl(Object object) {
        return object != null && url != null && url.equals(object.toString());
    }
}
