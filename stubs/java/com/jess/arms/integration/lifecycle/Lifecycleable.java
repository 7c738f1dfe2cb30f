/*
 * Stand-in for MVPArms (com.jess.arms): something whose lifecycle events RxLifecycleUtils binds to.
 * Not generic here: the app casts to it without type arguments (`this as Lifecycleable`) at 28 call sites.
 * ActivityLifecycleable and FragmentLifecycleable narrow the subject's event type.
 */
package com.jess.arms.integration.lifecycle;

import io.reactivex.subjects.Subject;

public interface Lifecycleable {
    @SuppressWarnings("rawtypes")
    Subject provideLifecycleSubject();
}
