/*
 * Single-method callback that receives an error code string and a token string.
 */
package com.weltador.ui.listener;

public interface WELTADORLoginDetectionListener {

    void onResponse(String errorCode ,String token );
}
