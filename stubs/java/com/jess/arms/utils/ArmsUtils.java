/* Stand-in for MVPArms (com.jess.arms): the helpers the app calls. */
package com.jess.arms.utils;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import com.jess.arms.base.App;
import com.jess.arms.di.component.AppComponent;

/**
 * Holds only these four helpers; the real MVPArms ArmsUtils also has others, such as dip2px and
 * makeText.
 */
public final class ArmsUtils {

    private ArmsUtils() {
    }

    /** The AppComponent of the Application, which must implement {@link App} (BaseApplication does). */
    public static AppComponent obtainAppComponentFromContext(Context context) {
        Context app = context.getApplicationContext();
        if (!(app instanceof App)) {
            throw new IllegalStateException(app + " does not implement com.jess.arms.base.App");
        }
        return ((App) app).getAppComponent();
    }

    public static View inflate(Context context, int layoutId) {
        return LayoutInflater.from(context).inflate(layoutId, null);
    }

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int sp2px(Context context, float sp) {
        return (int) (sp * context.getResources().getDisplayMetrics().scaledDensity + 0.5f);
    }
}
