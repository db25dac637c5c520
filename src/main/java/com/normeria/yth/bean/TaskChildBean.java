/*
 * Holds one task point, such as a piece of equipment, with its location, icons, community and
 * handling state. getAddress builds the address from communityName and installAddr on every call.
 * setActionUrl builds a full URL from the base URL and the current qrCode, gatherType and staffId,
 * so those three fields must be set first. lat and lon stay strings, and markerLatlng is a
 * separate map position that this class never computes from them.
 */
package com.normeria.yth.bean;

import com.baidu.mapapi.model.LatLng;
import com.normeria.yth.util.Log;
import com.normeria.yth.util.RequestDataUtil;

/**
 *
 * 任务点信息
 */

public class TaskChildBean extends BaseBean {

    String staffId;
    String eqptId;

    String communityAddrId;
    String lat;
    String lon;
    String address;
    LatLng markerLatlng;

    String iconUrl;
    String clickedIconUrl;

    String eqptName;
    String eqptKindId;
    String gatherType;
    String gatherTypeDesc;
    String regionId;
    String installAddr;
    String communityName;
    String dealState;
    String qrCode;
    String actionUrl;

    public String getStaffId() {
        return staffId;
    }

    public void setStaffId(String staffId) {
        this.staffId = staffId;
    }

    public String getEqptId() {
        return eqptId;
    }

    public void setEqptId(String eqptId) {
        this.eqptId = eqptId;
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

    public String getEqptName() {
        return eqptName;
    }

    public void setEqptName(String eqptName) {
        this.eqptName = eqptName;
    }

    public String getEqptKindId() {
        return eqptKindId;
    }

    public void setEqptKindId(String eqptKindId) {
        this.eqptKindId = eqptKindId;
    }

    public String getGatherType() {
        return gatherType;
    }

    public void setGatherType(String gatherType) {
        this.gatherType = gatherType;
    }

    public String getGatherTypeDesc() {
        return gatherTypeDesc;
    }

    public void setGatherTypeDesc(String gatherTypeDesc) {
        this.gatherTypeDesc = gatherTypeDesc;
    }

    public String getRegionId() {
        return regionId;
    }

    public void setRegionId(String regionId) {
        this.regionId = regionId;
    }

    public String getInstallAddr() {
        return installAddr;
    }

    public void setInstallAddr(String installAddr) {
        this.installAddr = installAddr;
    }

    public String getCommunityName() {
        return communityName;
    }

    public void setCommunityName(String communityName) {
        this.communityName = communityName;
    }

    public String getDealState() {
        return dealState;
    }

    public void setDealState(String dealState) {
        this.dealState = dealState;
    }

    public String getCommunityAddrId() {
        return communityAddrId;
    }

    public void setCommunityAddrId(String communityAddrId) {
        this.communityAddrId = communityAddrId;
    }

    public String getLat() {
        return lat;
    }

    public void setLat(String lat) {
        this.lat = lat;
    }

    public String getLon() {
        return lon;
    }

    public void setLon(String lon) {
        this.lon = lon;
    }

    public String getAddress() {
        // Recomputes the address and overwrites the field on every call, joining the two parts
        // with no separator; a null part appears as "null".
        address = getCommunityName()+getInstallAddr();
        return address;
    }

    public LatLng getMarkerLatlng() {
        return markerLatlng;
    }

    public void setMarkerLatlng(LatLng markerLatlng) {
        this.markerLatlng = markerLatlng;
    }

    public String getQrCode() {
        return qrCode;
    }

    public void setQrCode(String qrCode) {
        this.qrCode = qrCode;
    }

    public String getActionUrl() {
        // Logs with an empty tag each time, then returns the stored full URL.
        Log.i("", "actionUrl = " + actionUrl);
        return actionUrl;
    }

    public void setActionUrl(String actionUrl) {
        // These locals copy the fields when the setter runs, so later changes to qrCode,
        // gatherType or staffId do not update the stored URL, and an unset field appears as
        // "null".
        String qrCode = this.qrCode;
        String gatherType = this.gatherType;
        String staffId = this.staffId;
        // Parameters are appended with "&" only. Example: "scan?t=1" with qrCode Q1, gatherType 2
        // and staffId 7 gives baseUrl + "scan?t=1&QR_CODE=Q1&gatherType=2&STAFF_ID=7".
        this.actionUrl = RequestDataUtil.baseUrl + actionUrl+ "&QR_CODE=" + qrCode + "&gatherType=" +gatherType + "&STAFF_ID=" +staffId;
    }
}
