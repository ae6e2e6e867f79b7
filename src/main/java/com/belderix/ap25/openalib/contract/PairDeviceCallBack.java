/*
 * Extends CallBack with an onStart notification that takes no arguments.
 */
package com.belderix.ap25.openalib.contract;

public interface PairDeviceCallBack<M, E> extends CallBack<M, E>
{
    void onStart();
}
