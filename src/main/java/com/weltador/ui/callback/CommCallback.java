package com.weltador.ui.callback;

/**
 * Answer of a WeltaDorHttpUtils request: the bean, then the body, on the main thread; or the
 * I/O failure, on the worker thread.
 */
public interface CommCallback {

    void onSucceed(Object t);

    void onFailed(Throwable throwable);

    void onResult(Object paramT);
}
