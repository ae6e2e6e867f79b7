/*
 * Single-method callback that delivers a successful result of type M.
 */
package com.belderix.ap25.openalib.contract;

public interface EasySuccess<M>
{
    void onSuccess(M m);
}
