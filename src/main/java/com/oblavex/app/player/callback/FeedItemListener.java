/*
 * Callback that receives one OblavexData when a feed item is selected.
 */
package com.oblavex.app.player.callback;

import com.oblavex.app.domain.bean.feed.OblavexData;

public interface FeedItemListener {

    void onItemSelected(OblavexData oblavexData);

}
