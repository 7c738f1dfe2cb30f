/* Stand-in for MVPArms (com.jess.arms): an Activity whose subject (a BehaviorSubject) BaseApplication feeds with ActivityEvents. */
package com.jess.arms.integration.lifecycle;

import com.trello.rxlifecycle2.android.ActivityEvent;

import io.reactivex.subjects.Subject;

public interface ActivityLifecycleable extends Lifecycleable {
    @Override
    Subject<ActivityEvent> provideLifecycleSubject();
}
