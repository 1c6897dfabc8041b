/*
 * Callback with two outcomes: onSuccess carries no data, and onError carries an error string.
 */
package com.weltador.ui.listener;

public interface WELTADORPayListener {
    void onSuccess();

    void onError(String error);
}
