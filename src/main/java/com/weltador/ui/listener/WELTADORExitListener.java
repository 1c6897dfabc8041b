/*
 * Single-method callback that receives one boolean, isChannelExit, when an exit is reported.
 */
package com.weltador.ui.listener;

public interface WELTADORExitListener {
    void exit(boolean isChannelExit);
}
