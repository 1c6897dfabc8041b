/*
 * Callback with two outcomes: a WELTADORUser on success, or a reason string on failure.
 */
package com.weltador.ui.listener;

import com.weltador.ui.data.WELTADORUser;

public interface WELTADORLoginListener {

    void onLoginSuccess(WELTADORUser user);

    void onLoginFailed(String reason);

}
