package com.dralania.mokeng.app.utils

import org.simple.eventbus.EventType
import org.simple.eventbus.matchpolicy.MatchPolicy

/**
 * Delivers an event to the subscribers of its own class, of its superclasses and of the
 * interfaces they implement (nested in any depth), under the post's tag.
 */
class MatchPolicyImpl : MatchPolicy {
    override fun findMatchEventTypes(type: EventType, aEvent: Any?): List<EventType> {
        val classes = LinkedHashSet<Class<*>>()
        var c: Class<*>? = type.paramClass
        while (c != null) {
            classes.add(c)
            addInterfaces(c, classes)
            c = c.superclass
        }
        return classes.map { EventType(it, type.tag) }
    }

    private fun addInterfaces(c: Class<*>, into: MutableSet<Class<*>>) {
        for (i in c.interfaces) {
            if (into.add(i)) addInterfaces(i, into)
        }
    }
}
