/* Stand-in for Banner 1.4.x (customised fork, com.youth.banner): only what the app calls. */
package com.youth.banner.loader;

import android.content.Context;
import android.view.View;

/**
 * Makes and fills the view of one banner page. Not generic: NewsDetailActivity casts loaders to
 * the bare type, which Kotlin only allows for a non-generic interface.
 */
public interface ViewLoaderInterface {

    View createView(Context context);

    /** path is the item from the list given to Banner.setImages (a ViewItemBean in this app). */
    void displayView(Context context, Object path, View view);
}
