/*
 * Server answer bean; only inherited code and message get set.
 */
package com.weltador.beans;

public class UserBean extends BaseBean {}
