/*
 * Contract for a media player: playing or queuing an OblavexData item, pause and resume, moving to
 * the previous or next item, seeking and fullscreen, plus four string keys built from the
 * interface's simple name.
 */
package com.oblavex.app.player;

import com.oblavex.app.domain.bean.feed.OblavexData;

public interface PlayerControls {
    /**
     * Unlike the other keys, no dot follows the prefix, so this key reads
     * "PlayerControlsKlPlayer.state_last_millis".
     */
    String STATE_LAST_MILLIS = (PlayerControls.class.getSimpleName() + "KlPlayer.state_last_millis");
    String STATE_WAS_PLAYING = (PlayerControls.class.getSimpleName() + ".state_was_playing");
    String STATE_STARTS_WHEN = (PlayerControls.class.getSimpleName() + ".oblavex_starts_when");
    String STATE_ENDS_WHEN = (PlayerControls.class.getSimpleName() + ".oblavex_ends_when");


    void playItem(OblavexData oblavexData);

    void queueItem(OblavexData oblavexData);

    int getCurrentPosition();


    void pause();

    void resume();

    void release();

    void playPrevious();

    void playNext();

    void seekTo(int progress);

    void toggleFullscreen();

    /** Frees the player itself; it can't play again afterwards. */
    void releasePlayer();

}
