package com.oblavex.app.common.widget.rangebar;

/**
 * Values arrive as Number, so each implementation chooses its own conversion, such as intValue().
 */
public interface OnRangeSeekbarChangeListener {

    /**
     * Gets called when the left and/or right thumb of the rangeBar have changed.
     *
     * @param minValue Left thumb value
     * @param maxValue Right Thumb Value
     */
    void valueChanged(Number minValue, Number maxValue);
}
