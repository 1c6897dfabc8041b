/*
 * Single-method callback that receives an error string and a message string.
 */
package com.weltador.ui.listener;

public interface WELTADORInitListener {

    void onResponse(String error, String message);
}
