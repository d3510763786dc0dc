/*
 * Back-press callback whose single method returns a boolean to its caller.
 */
package com.oblavex.app.common.interfaces;

public interface IOnBackPressListener {
    boolean onBackPressed();
}
