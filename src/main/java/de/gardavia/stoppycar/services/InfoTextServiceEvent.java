/*
 * Immutable record of one info text change: the previous text (null on the first change), the new
 * text and the duration given with it.
 */
package de.gardavia.stoppycar.services;

import net.seldelia.kengine.evo.eventsystem.Event;

public class InfoTextServiceEvent extends Event {
    private final String oldStr;
    private final String newStr;
    private final float duration;

    public InfoTextServiceEvent(String oldStr, String newStr, float duration) {
        this.oldStr = oldStr;
        this.newStr = newStr;
        this.duration = duration;
    }

    public String getOld() {
        return oldStr;
    }

    public String getNew() {
        return newStr;
    }

    public float getDuration() {
        return duration;
    }
}
