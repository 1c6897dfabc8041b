/*
 * Typed result for the enter-game report; the helper reads its inherited code and message.
 */
package com.weltador.beans;

public class EnterBean extends BaseBean {}
