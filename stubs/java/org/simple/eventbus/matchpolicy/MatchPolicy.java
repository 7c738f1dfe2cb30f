/* Stand-in for AndroidEventBus (org.simple.eventbus): only what the app calls. */
package org.simple.eventbus.matchpolicy;

import org.simple.eventbus.EventType;

import java.util.List;

/**
 * Decides which subscriber types receive a post. type is the posted event's own class with the
 * post's tag; the result lists the EventTypes (parameter class + tag) to deliver to.
 */
public interface MatchPolicy {

    List<EventType> findMatchEventTypes(EventType type, Object aEvent);
}
