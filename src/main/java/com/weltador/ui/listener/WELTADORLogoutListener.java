/*
 * Single-method callback that receives one boolean, isChannelLogout, when a logout succeeds.
 */
package com.weltador.ui.listener;

public interface WELTADORLogoutListener {
    void onLogoutSucc(boolean isChannelLogout);
}
