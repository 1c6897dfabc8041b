/*
 * Server answer bean; nested ContentBean and QListBean declare no fields.
 */
package com.weltador.beans;

public class SettingQQBean extends BaseBean {
    public static class ContentBean {
        public static class QListBean {}
    }
}
