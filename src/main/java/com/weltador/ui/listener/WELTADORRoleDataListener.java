package com.weltador.ui.listener;

/**
 * Uses the same errorCode and message shape as the init callback.
 */
public interface WELTADORRoleDataListener {

    /**
     * 上传游戏数据的结果回调
     * @param errorCode 错误码
     * @param msg  错误信息
     */
    void onResponse(String errorCode, String msg);
}
