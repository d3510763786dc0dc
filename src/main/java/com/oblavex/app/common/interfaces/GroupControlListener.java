/*
 * Callback contract for moving from one media item in a group to another, either directly or after
 * fetching more items.
 */
package com.oblavex.app.common.interfaces;

import com.oblavex.app.common.utils.KlConstants;
import com.oblavex.app.domain.bean.feed.OblavexData;

public interface GroupControlListener {
    void onMoveToNextMediaInGroup(int currentPosition,OblavexData currentMedia, KlConstants.GroupAction dir);
    void onFetchAndMoveToNextMediaInGroup(int currentPosition, OblavexData previousMedia, KlConstants.GroupAction dir, boolean noMoreData);
}
