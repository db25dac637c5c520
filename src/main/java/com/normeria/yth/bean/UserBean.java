/*
 * Holds one user from a user list query: ids, name, phone, product, task, sex and age as strings,
 * two icon URLs and a map position. lon and lat are kept as text, and userMarkerLatlng is a
 * separate LatLng that this class never derives from them, so a caller that places a marker must
 * set it itself. Each accessor only reads or writes its field, with no checks or conversion.
 */
package com.normeria.yth.bean;

import com.baidu.mapapi.model.LatLng;

/**
 *
 * 用户信息
 */

public class UserBean extends BaseBean {

    /**
     * Two icon URLs; nothing here picks between them, so the caller decides which one to show.
     */
    String iconUrl;
    String clickedIconUrl;
    String userType;
    String seqUserId;
    String userName;
    String lon;
    String lat;
    String phone;
    String productName;
    String arpu;
    String taskId;
    String taskName;
    String sex;
    String age;

    /**
     * Null until setUserMarkerLatlng is called.
     */
    LatLng userMarkerLatlng;

    public String getSeqUserId() {
        return seqUserId;
    }

    public void setSeqUserId(String seqUserId) {
        this.seqUserId = seqUserId;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public void setIconUrl(String iconUrl) {
        this.iconUrl = iconUrl;
    }

    public String getClickedIconUrl() {
        return clickedIconUrl;
    }

    public void setClickedIconUrl(String clickedIconUrl) {
        this.clickedIconUrl = clickedIconUrl;
    }

    public String getUserType() {
        return userType;
    }

    public void setUserType(String userType) {
        this.userType = userType;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getLon() {
        return lon;
    }

    public void setLon(String lon) {
        this.lon = lon;
    }

    public String getLat() {
        return lat;
    }

    public void setLat(String lat) {
        this.lat = lat;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getProductName() {
        return productName;
    }

    public void setProductName(String productName) {
        this.productName = productName;
    }

    public String getArpu() {
        return arpu;
    }

    public void setArpu(String arpu) {
        this.arpu = arpu;
    }

    public LatLng getUserMarkerLatlng() {
        return userMarkerLatlng;
    }

    public void setUserMarkerLatlng(LatLng userMarkerLatlng) {
        this.userMarkerLatlng = userMarkerLatlng;
    }

    public String getTaskId() {
        return taskId;
    }

    public void setTaskId(String taskId) {
        this.taskId = taskId;
    }

    public String getTaskName() {
        return taskName;
    }

    public void setTaskName(String taskName) {
        this.taskName = taskName;
    }

    public String getSex() {
        return sex;
    }

    public void setSex(String sex) {
        this.sex = sex;
    }

    public String getAge() {
        return age;
    }

    public void setAge(String age) {
        this.age = age;
    }
}
