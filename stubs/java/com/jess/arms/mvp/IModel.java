/* Stand-in for MVPArms (com.jess.arms): the model side of an MVP screen. */
package com.jess.arms.mvp;

public interface IModel {
    void onDestroy();
}
