/*
 * Callback type: implementers are notified through updateReady.
 */
package ch.salt.cineday;

public abstract class UpdateReadyListener {
    public abstract void updateReady();
}
