/*
 * Holds two lists: one of SettingQQBean entries and one of GetPhoneBean phone entries. Each setter
 * stores the reference it is given, and each getter returns that same reference. Either list stays
 * null until its setter runs.
 */
package com.weltador.beans;

import java.util.List;

public class TempContent
{
    public List<SettingQQBean.ContentBean.QListBean> getQList(){return qList;}

    public void setQList(List<SettingQQBean.ContentBean.QListBean> qList){this.qList = qList;}

    public List<GetPhoneBean.ContentBean.PhoneListBean> getPhoneList(){return phoneList;}

    public void setPhoneList(List<GetPhoneBean.ContentBean.PhoneListBean> phoneList){this.phoneList = phoneList;}

    private List<SettingQQBean.ContentBean.QListBean> qList;
    private List<GetPhoneBean.ContentBean.PhoneListBean> phoneList;
}
