/*
 * Single-method callback that receives an error code and a message, both as strings.
 */
package com.weltador.ui.listener;

public interface WELTADOREnterGameListener {

    void onResponse(String errorCode,String message);
}
