/* Stand-in for MVPArms (com.jess.arms): the view side of an MVP screen. */
package com.jess.arms.mvp;

import android.content.Intent;

import com.jess.arms.integration.AppManager;

public interface IView {
    default void showLoading() {
    }

    default void hideLoading() {
    }

    void showMessage(String message);

    /** Starts {@code intent} from the top Activity. */
    default void launchActivity(Intent intent) {
        AppManager.getAppManager().startActivity(intent);
    }

    default void killMyself() {
    }
}
