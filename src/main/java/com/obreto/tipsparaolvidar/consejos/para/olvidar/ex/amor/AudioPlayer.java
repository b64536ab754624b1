/*
 * Holds the audio player's four playback states, Preparing through Stopped.
 */
package com.obreto.tipsparaolvidar.consejos.para.olvidar.ex.amor;

final class AudioPlayer {
    private AudioPlayer() {
    }

    enum PlaybackState {
        Preparing,
        Playing,
        Paused,
        Stopped
    }
}
