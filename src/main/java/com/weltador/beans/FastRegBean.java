/*
 * Server answer bean; toBean fills only the inherited code and message.
 */
package com.weltador.beans;

public class FastRegBean extends BaseBean {}
