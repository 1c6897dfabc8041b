/*
 * Server answer bean; toBean sets just its inherited code and message.
 */
package com.weltador.beans;

public class PaySignBean extends BaseBean {}
