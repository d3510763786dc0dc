package com.oblavex.app.common.widget.elasticdraglayout;

/**
 * Hears an ElasticDragDismissLinearLayout being pulled and let go past its distance.
 */
public interface ElasticDragDismissListener {

    /**
     * @param elasticOffset       how far the drag went, 0 at rest and 1 at the dismiss distance
     * @param elasticOffsetPixels the same in pixels, as the view is moved
     * @param rawOffset           the drag's fraction of the dismiss distance before damping
     * @param rawOffsetPixels     the drag in pixels before damping
     */
    void onDrag(float elasticOffset, float elasticOffsetPixels, float rawOffset, float rawOffsetPixels);

    void onDragDismissed();
}
