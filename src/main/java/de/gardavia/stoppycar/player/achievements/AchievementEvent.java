/*
 * Wraps one non-null Achievement for AchievementListener.onAchievementUnlocked; the constructor
 * throws IllegalArgumentException on null.
 */
package de.gardavia.stoppycar.player.achievements;

import net.seldelia.kengine.evo.eventsystem.Event;

public class AchievementEvent extends Event {
    private Achievement achievement;

    public AchievementEvent(Achievement achievement) {
        if (achievement == null) {
            throw new IllegalArgumentException("achievement must not be null!");
        }

        this.achievement = achievement;
    }

    public Achievement getAchievement() {
        return achievement;
    }
}
