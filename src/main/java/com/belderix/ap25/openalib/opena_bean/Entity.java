package com.belderix.ap25.openalib.opena_bean;

import com.belderix.ap25.openalib.contract.CallBack;

/**
 * A request's callback together with its result, handed to the main thread.
 */
public class Entity {

    private CallBack callBack;
    private Object result;

    public Entity(CallBack callBack, Object result) {
        this.callBack = callBack;
        this.result = result;
    }

    public CallBack getCallBack() {
        return callBack;
    }

    public Object getResult() {
        return result;
    }

    @Override
    public String toString() {
        return "Entity{callBack=" + callBack + ", result=" + result + "}";
    }
}
