/*
 * Server answer bean holding only the inherited code and message.
 */
package com.weltador.beans;

public class LoginBean extends BaseBean {}
