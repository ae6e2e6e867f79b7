/*
 * Creates a holder per view type, then binds it to a position.
 */
package com.belderix.ap25.openalib.contract;

import android.view.ViewGroup;

public interface AdapterViewPresenter<V> {
    public V createView(int viewType, ViewGroup parent);
    public void bindView(int position,V holder);
}
