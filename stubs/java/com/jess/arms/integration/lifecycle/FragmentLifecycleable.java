/* Stand-in for MVPArms (com.jess.arms): a support Fragment whose subject (a BehaviorSubject) BaseApplication feeds with FragmentEvents. */
package com.jess.arms.integration.lifecycle;

import com.trello.rxlifecycle2.android.FragmentEvent;

import io.reactivex.subjects.Subject;

public interface FragmentLifecycleable extends Lifecycleable {
    @Override
    Subject<FragmentEvent> provideLifecycleSubject();
}
