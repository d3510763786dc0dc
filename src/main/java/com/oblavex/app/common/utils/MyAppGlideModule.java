/*
 * Declares an empty final class with no fields, methods or behavior.
 */
package com.oblavex.app.common.utils;

public final class MyAppGlideModule {
}
