/*
 * Server answer bean carrying only BaseBean's code and message.
 */
package com.weltador.beans;

public class RegBean extends BaseBean {}
