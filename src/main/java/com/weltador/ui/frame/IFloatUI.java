/*
 * Single call through which a floating view can be told to remove itself.
 */
package com.weltador.ui.frame;

public interface IFloatUI {
	public void destoryFloat();
}
