/*
 * Holds one info text with a remaining display time and notifies listeners when the text changes.
 * setInfoText stores the duration on every call but fires onInfoTextChanged only when the text
 * differs. update counts the time down and clears the text when it runs out; the default infinite
 * duration keeps the text until it is replaced.
 */
package de.gardavia.stoppycar.services;

import net.seldelia.kengine.evo.eventsystem.EventHandler;
import net.seldelia.kengine.evo.interfaces.Service;
import net.seldelia.kengine.evo.interfaces.Updateable;

public class InfoTextService implements Service, Updateable {

    private String infoText;
    private float duration;

    private final EventHandler<InfoTextServiceListener> eventHandler = new EventHandler<>(this);

    public String getInfoText() {
        return infoText;
    }

    public void setInfoText(String infoText) {
        setInfoText(infoText, Float.POSITIVE_INFINITY);
    }

    public void setInfoText(String infoText, float duration) {
        // Built before the assignment so that the event carries the previous text as its old
        // value.
        InfoTextServiceEvent event = new InfoTextServiceEvent(this.infoText, infoText, duration);

        this.duration = duration;
        if (this.infoText == null || !this.infoText.equals(infoText)) {
            this.infoText = infoText;
            eventHandler.fireEvent("onInfoTextChanged", event);
        }
    }

    public void clearInfoText() {
        setInfoText("", 0f);
    }

    public void update(float delta) {
        // Example: duration 1 with delta 0.5 goes to 0.5, then 0, and the next frame sets the text
        // to the empty string without firing an event.
        if (duration != Float.POSITIVE_INFINITY) {
            if (duration >= delta) {
                duration -= delta;
            } else {
                duration = 0f;
                infoText = "";
            }
        }
    }

    @Override
    public void dispose() {
        eventHandler.dispose();
    }

    public void addListener(InfoTextServiceListener listener) {
        eventHandler.addListener(listener);
    }

    public void removeListener(InfoTextServiceListener listener) {
        eventHandler.removeListener(listener);
    }
}
