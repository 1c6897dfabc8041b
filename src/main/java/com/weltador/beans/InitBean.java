/*
 * Server answer bean; only the inherited code and message are filled.
 */
package com.weltador.beans;

public class InitBean extends BaseBean {}
