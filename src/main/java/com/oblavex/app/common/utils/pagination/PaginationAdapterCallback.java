/*
 * Single-method callback through which paginated list code can ask for a page load to be retried.
 */
package com.oblavex.app.common.utils.pagination;

public interface PaginationAdapterCallback {

    void retryPageLoad();
}
