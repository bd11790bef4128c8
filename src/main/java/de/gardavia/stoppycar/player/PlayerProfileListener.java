/*
 * Callback receiving a source object and the PlayerProfileEvent describing one changed value.
 */
package de.gardavia.stoppycar.player;

import net.seldelia.kengine.evo.eventsystem.EventListener;

public interface PlayerProfileListener extends EventListener {
    void onPlayerProfileChanged(Object source, PlayerProfileEvent event);
}
