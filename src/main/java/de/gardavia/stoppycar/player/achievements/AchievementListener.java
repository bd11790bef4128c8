/*
 * Callback contract for receiving an AchievementEvent together with the object that raised it.
 */
package de.gardavia.stoppycar.player.achievements;

import net.seldelia.kengine.evo.eventsystem.EventListener;

public interface AchievementListener extends EventListener {
    void onAchievementUnlocked(Object source, AchievementEvent event);

}
