/*
 * Response type that adds no members; everything comes from BaseBean.
 */
package com.weltador.beans;

public class SmsSendBean extends BaseBean {}
