/*
 * Holds one process-wide set of strings in a static field that callers read and change directly.
 */
package com.oblavex.app.common.utils;

import java.util.HashSet;

public class ViewCountUtils {

        public static final HashSet<String> sViewCountCache = new HashSet<>();

}
