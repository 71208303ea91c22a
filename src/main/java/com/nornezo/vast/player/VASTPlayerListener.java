/*
 * Callbacks a VASTPlayer reports through its lifecycle: readiness, start, image and playback
 * progress, pause, completion and error, each passing the player.
 */
package com.nornezo.vast.player;

public interface VASTPlayerListener {
    void PlayerReady(VASTPlayer player);
    void PlayerImageProgressChanged(VASTPlayer player,int progress);
    void PlayerStarted(VASTPlayer player);
    void PlayerProgressChanged(VASTPlayer player,int position);
    void PlayerPaused(VASTPlayer player);
    void PlayerCompleted(VASTPlayer player);
    void PlayerError(VASTPlayer player);
}
