/*
 * Marker interface with no members, implemented by PlayerController.
 */
package app.playback;

public interface PlayerListener {
}
