/*
 * Callback adding an error path, typed E, to EasySuccess's success.
 */
package com.belderix.ap25.openalib.contract;

public interface CallBack<M, E> extends EasySuccess<M>
{
    void onError(E e);
}
