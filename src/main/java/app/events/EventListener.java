package app.events;

import android.os.Bundle;

/**
 * Listener notified with a named event and its payload.
 */
public interface EventListener {

    /**
     * Called when an event occurs.
     *
     * @param event      The name of the event
     * @param parameters The payload of the event
     */
    void onEvent(String event, Bundle parameters);
}
