/*
 * Holds a Callback and declares callback interfaces that report results as untyped objects, used
 * by the upload and download methods.
 */
package com.sollario.hgpen.manager;

public class CallbackManage {
    private Callback mCallback;

    public void setmCallback(Callback mCallback) {
        this.mCallback = mCallback;
    }

    public interface Callback {
        void onFinish(Object t);
        void onFail(Object t);
    }

    public interface CallbackSuccess {
        void onSuccess(Object t);
    }
}
