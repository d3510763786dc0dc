/*
 * Callback reporting a new integer position together with a fromPlayer flag.
 */
package com.oblavex.app.player.callback;

public interface PositionListener {

    void onPositionChanged(int position, boolean fromPlayer);
}
