/*
 * Typed result for the role-data report; the helper reads its inherited code and message.
 */
package com.weltador.beans;

public class RoleDataBean extends BaseBean {}
