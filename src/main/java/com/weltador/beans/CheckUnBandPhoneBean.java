/*
 * Server answer bean that adds nothing to BaseBean's code and message.
 */
package com.weltador.beans;

public class CheckUnBandPhoneBean extends BaseBean {}
