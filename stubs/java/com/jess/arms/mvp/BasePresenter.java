/* Stand-in for MVPArms (com.jess.arms): a presenter holding its model and view, registered on the AndroidEventBus while alive. */
package com.jess.arms.mvp;

import org.simple.eventbus.EventBus;

public class BasePresenter<M extends IModel, V extends IView> implements IPresenter {

    protected M mModel;
    protected V mRootView;

    public BasePresenter(M model, V rootView) {
        this.mModel = model;
        this.mRootView = rootView;
        onStart();
    }

    /** Registers for the presenter's @Subscriber methods when {@link #useEventBus()}. */
    @Override
    public void onStart() {
        if (useEventBus()) {
            EventBus.getDefault().register(this);
        }
    }

    /** Called by the screen when it is destroyed: unregisters and releases the model and view. */
    @Override
    public void onDestroy() {
        if (useEventBus()) {
            EventBus.getDefault().unregister(this);
        }
        if (mModel != null) {
            mModel.onDestroy();
        }
        mModel = null;
        mRootView = null;
    }

    public boolean useEventBus() {
        return true;
    }
}
