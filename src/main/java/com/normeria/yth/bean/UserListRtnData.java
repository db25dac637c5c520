/*
 * Result wrapper for a list of UserBean users; the list starts empty and the setter stores the
 * given reference as it is.
 */
package com.normeria.yth.bean;

import java.util.ArrayList;

/**
 *
 * 用户列表结果集合
 */

public class UserListRtnData extends BaseBean {

    ArrayList<UserBean> userList = new ArrayList<>();

    public ArrayList<UserBean> getUserList() {
        return userList;
    }

    public void setUserList(ArrayList<UserBean> userList) {
        this.userList = userList;
    }
}
