/*
 * Colour constant as an ARGB int: alpha FF with all RGB zero.
 */
package com.weltador.ui.common;

public class ColorCustom {
    public static final int BLACK = 0xFF000000;
}
