/*
 * Server answer bean; its nested ContentBean and PhoneListBean declare no fields.
 */
package com.weltador.beans;

public class GetPhoneBean extends BaseBean {
    public static class ContentBean {
        public static class PhoneListBean {}
    }
}
