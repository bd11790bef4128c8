/*
 * Receives each InfoTextServiceEvent that InfoTextService fires when its text changes.
 */
package de.gardavia.stoppycar.services;

import net.seldelia.kengine.evo.eventsystem.EventListener;

public interface InfoTextServiceListener extends EventListener {
    void onInfoTextChanged(Object source, InfoTextServiceEvent event);
}
