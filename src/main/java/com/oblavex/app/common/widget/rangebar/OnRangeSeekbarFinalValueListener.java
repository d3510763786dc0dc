package com.oblavex.app.common.widget.rangebar;

/**
 * Receives the resulting pair of thumb values, left first and right second.
 */
public interface OnRangeSeekbarFinalValueListener {

    /**
     * Gets called with the final values of the left and right thumb of the rangeBar.
     *
     * @param leftThumb  The value that is represented for the left thumb.
     * @param rightThumb The value that is represented for the right thumb.
     */
    void finalValue(Number leftThumb, Number rightThumb);
}
