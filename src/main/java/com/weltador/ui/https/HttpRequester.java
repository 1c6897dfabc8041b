/*
 * One request as a single call with no arguments and no result.
 */
package com.weltador.ui.https;

public interface HttpRequester {
    void request();
}
