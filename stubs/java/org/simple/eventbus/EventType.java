/* Stand-in for AndroidEventBus (org.simple.eventbus): only what the app calls. */
package org.simple.eventbus;

/** A parameter type plus a tag: what a subscriber method listens for. */
public class EventType {

    public static final String DEFAULT_TAG = "default_tag";

    public final Class<?> paramClass;
    public final String tag;

    public EventType(Class<?> paramClass, String tag) {
        this.paramClass = paramClass;
        this.tag = tag != null ? tag : DEFAULT_TAG;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof EventType)) {
            return false;
        }
        EventType other = (EventType) o;
        return paramClass == other.paramClass && tag.equals(other.tag);
    }

    @Override
    public int hashCode() {
        return 31 * (paramClass != null ? paramClass.hashCode() : 0) + tag.hashCode();
    }

    @Override
    public String toString() {
        return "EventType{" + (paramClass != null ? paramClass.getName() : "null") + ", tag=" + tag + "}";
    }
}
