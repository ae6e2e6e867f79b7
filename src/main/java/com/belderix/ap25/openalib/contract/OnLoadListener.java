/*
 * Listener for list paging: load the next page, or refresh.
 */
package com.belderix.ap25.openalib.contract;

public interface OnLoadListener {

    void onLoadMore();

    void onRefresh();
}
