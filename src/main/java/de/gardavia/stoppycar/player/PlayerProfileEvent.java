/*
 * Carries one PlayerProfile change: which property changed, as a Key, plus its old and new values
 * as plain objects whose type depends on the key.
 */
package de.gardavia.stoppycar.player;

import net.seldelia.kengine.evo.eventsystem.Event;

public class PlayerProfileEvent extends Event {

    public enum Key {
        SCORE,
        HIGH_SCORE,
        NEW_HIGH_SCORE,
        TOTAL_SCORE,
        LEVEL_SCORE,
        DISTANCE,
        TOTAL_DISTANCE,
        LONGEST_DISTANCE,
        ATTEMPTS,
        LEVEL,
        NONSTOP
    }

    private final Key key;

    private final Object oldValue;

    private final Object newValue;

    public PlayerProfileEvent(Key key, Object oldValue, Object newValue) {
        super();

        // Compares by reference. Boxed Booleans of one value and Integers in the cached range
        // -128..127 are the same object and throw, while equal larger Integers or two boxed Floats
        // pass.
        if(oldValue == newValue) {
            throw new IllegalArgumentException("old value must not be equals new value");
        }

        this.key = key;
        this.oldValue = oldValue;
        this.newValue = newValue;
    }

    public Key getKey() {
        return key;
    }

    public Object getOldValue() {
        return oldValue;
    }

    public Object getNewValue() {
        return newValue;
    }
}
