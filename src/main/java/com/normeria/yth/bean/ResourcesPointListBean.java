/*
 * Holds one resource point or area from a list query: its boundary points, popup entries and many
 * descriptive string fields, plus methods that turn them into display text. getPopListDatasStr
 * joins the ResourcesPopBean entries and, as a side effect, sets messageLineNum, which
 * getMessageLineNum then returns, so the line count is only current after the text has been built.
 * The other message methods join fields with fixed labels. A field that was never set shows up as
 * the text "null", because Java string concatenation renders null that way.
 */
package com.normeria.yth.bean;

import android.text.TextUtils;

import com.baidu.mapapi.model.LatLng;
import com.normeria.yth.util.CommonUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 *
 * 资源点信息结果
 */

public class ResourcesPointListBean implements Serializable{

    String areaName;
    String areaId;
    String showType;
    /**
     * Boundary points held as coordinate beans; areaPointsLatLngDatas is a separate LatLng list,
     * and nothing in this class converts one into the other, so callers fill each list themselves.
     */
    ArrayList<ResourcesPointCoordinateBean> areaPointsDatas = new ArrayList<>();
    List<LatLng> areaPointsLatLngDatas = new ArrayList<>();

    /**
     * Popup entries read by getPopListDatasStr; the list must not be null when that method runs,
     * since it calls size() on it first.
     */
    ArrayList<ResourcesPopBean> popListDatas = new ArrayList<>();

    String countryName;//所在乡镇
    String buildName;//楼宇名称
    String lon;//经度
    String lat;//纬度
    String color;//颜色
    String borderColor;//边框颜色
    String borderStyle;//边框线型
    String timeLimit;
    String buildLvl;
    String valueLvl;
    String residentNum;
    String callNum;
    String flowNum;
    String monthCn;
    String oc;

    String userId;
    String userName;
    String staffCode;
    String deveNum;
    String startTime;

    String updateTime;
    String staffName;
    String phoneNum;
    String woShopName;
    String woShopCode;
    String gridName;

    String layerId;

    String sceneName;
    String scenePlanId;
    String endTime;
    String planStatus;

    String name;
    int bgImgId;
    /**
     * Line count of the popup text, written only by getPopListDatasStr; it stays 0 until that
     * method has run on a non-empty list.
     */
    int messageLineNum = 0;

    public int getBgImgId() {
        return bgImgId;
    }
    public void setBgImgId(int bgImgId) {
        this.bgImgId = bgImgId;
    }
    // 拼接弹出信息，同时统计行数
    public String getPopListDatasStr() {
        StringBuffer sb = new StringBuffer();
        // A non-empty list resets the count to 1, so a repeated call gives the same count again
        // instead of adding to it; an empty list leaves whatever count an earlier call stored.
        if (popListDatas.size() > 0) {
            messageLineNum = 1;
        }
        for (ResourcesPopBean popListData : popListDatas) {
            // An entry whose type equals "1" starts a new line, and TextUtils.equals accepts a
            // null type, so such an entry just continues the current line. Example: types null,
            // "1", "1" with titles A, B, C and nums 1, 2, 3 give "A1 \nB2 \nC3 " and a count of 3.
            if (TextUtils.equals("1", popListData.getType()))
            {
                sb.append("\n");
                messageLineNum ++;
            }
            // Title and number are joined with nothing between them, and each entry ends with one
            // space, the last entry included.
            sb.append(popListData.getTitle());
            sb.append(popListData.getNum());
            sb.append(" ");
        }
        return sb.toString();
    }

    public String getShowType() {
        return showType;
    }

    public void setShowType(String showType) {
        this.showType = showType;
    }

    /**
     * Replaces the popup list without touching messageLineNum, so the count still describes the
     * old list until getPopListDatasStr runs again.
     */
    public void setPopListDatas(ArrayList<ResourcesPopBean> popListDatas) {
        this.popListDatas = popListDatas;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getColor() {
        return color;
    }

    public void setColor(String color) {
        this.color = color;
    }

    public String getBorderColor() {
        return borderColor;
    }

    public void setBorderColor(String borderColor) {
        this.borderColor = borderColor;
    }

    public String getBorderStyle() {
        return borderStyle;
    }

    public void setBorderStyle(String borderStyle) {
        this.borderStyle = borderStyle;
    }

    public ArrayList<ResourcesPointCoordinateBean> getAreaPointsDatas() {
        return areaPointsDatas;
    }

    public void setAreaPointsDatas(ArrayList<ResourcesPointCoordinateBean> areaPointsDatas) {
        this.areaPointsDatas = areaPointsDatas;
    }

    public List<LatLng> getAreaPointsLatLngDatas() {
        return areaPointsLatLngDatas;
    }

    public void setAreaPointsLatLngDatas(List<LatLng> areaPointsLatLngDatas) {
        this.areaPointsLatLngDatas = areaPointsLatLngDatas;
    }

    public String getCountryName() {
        return countryName;
    }

    public void setCountryName(String countryName) {
        this.countryName = countryName;
    }

    public String getBuildName() {
        return buildName;
    }

    public void setBuildName(String buildName) {
        this.buildName = buildName;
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

    public String getTimeLimit() {
        return timeLimit;
    }

    public void setTimeLimit(String timeLimit) {
        this.timeLimit = timeLimit;
    }

    public String getBuildLvl() {
        return buildLvl;
    }

    public void setBuildLvl(String buildLvl) {
        this.buildLvl = buildLvl;
    }

    public String getValueLvl() {
        return valueLvl;
    }

    public void setValueLvl(String valueLvl) {
        this.valueLvl = valueLvl;
    }

    public String getResidentNum() {
        return residentNum;
    }

    public void setResidentNum(String residentNum) {
        this.residentNum = residentNum;
    }

    public String getCallNum() {
        return callNum;
    }

    public void setCallNum(String callNum) {
        this.callNum = callNum;
    }

    public String getFlowNum() {
        return flowNum;
    }

    public void setFlowNum(String flowNum) {
        this.flowNum = flowNum;
    }

    public String getMonthCn() {
        return monthCn;
    }

    public void setMonthCn(String monthCn) {
        this.monthCn = monthCn;
    }

    public String getOc() {
        return oc;
    }

    public void setOc(String oc) {
        this.oc = oc;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getStaffCode() {
        return staffCode;
    }

    public void setStaffCode(String staffCode) {
        this.staffCode = staffCode;
    }

    public String getDeveNum() {
        return deveNum;
    }

    public void setDeveNum(String deveNum) {
        this.deveNum = deveNum;
    }

    public String getStartTime() {
        return startTime;
    }

    public void setStartTime(String startTime) {
        this.startTime = startTime;
    }

    public String getUpdateTime() {
        return updateTime;
    }

    public void setUpdateTime(String updateTime) {
        this.updateTime = updateTime;
    }

    public String getStaffName() {
        return staffName;
    }

    public void setStaffName(String staffName) {
        this.staffName = staffName;
    }

    public String getPhoneNum() {
        return phoneNum;
    }

    public void setPhoneNum(String phoneNum) {
        this.phoneNum = phoneNum;
    }

    public String getWoShopName() {
        return woShopName;
    }

    public void setWoShopName(String woShopName) {
        this.woShopName = woShopName;
    }

    public String getWoShopCode() {
        return woShopCode;
    }

    public void setWoShopCode(String woShopCode) {
        this.woShopCode = woShopCode;
    }

    public String getGridName() {
        return gridName;
    }

    public void setGridName(String gridName) {
        this.gridName = gridName;
    }

    public String getLayerId() {
        return layerId;
    }

    public void setLayerId(String layerId) {
        this.layerId = layerId;
    }

    public String getSceneName() {
        return sceneName;
    }

    public void setSceneName(String sceneName) {
        this.sceneName = sceneName;
    }

    public String getScenePlanId() {
        return scenePlanId;
    }

    public void setScenePlanId(String scenePlanId) {
        this.scenePlanId = scenePlanId;
    }

    public String getEndTime() {
        return endTime;
    }

    public void setEndTime(String endTime) {
        this.endTime = endTime;
    }

    public String getPlanStatus() {
        return planStatus;
    }

    public void setPlanStatus(String planStatus) {
        this.planStatus = planStatus;
    }

    public String getAreaId() {
        return areaId;
    }

    public void setAreaId(String areaId) {
        this.areaId = areaId;
    }

    public String getAreaName() {
        return areaName;
    }

    public void setAreaName(String areaName) {
        this.areaName = areaName;
    }

    /**
     * Builds the building text: a leading newline, the town and grid names joined by a colon, then
     * one labelled line each for build name, time limit, build level and value level, closed by
     * two newlines.
     */
    public String getBuildingMessage() {
        return "\n"+getCountryName() + ":" + getGridName() + "\n地址:" + getBuildName() + "\n开通时限:" + getTimeLimit() + "\n楼宇等级(省分填报):" + getBuildLvl() + "\n省分价值等级(省分填报):" + getValueLvl()+"\n\n";
    }

    /**
     * Inserts residentNum, callNum and flowNum into one line with fixed labels and units; the
     * strings are used as they are, with no parsing or number formatting.
     */
    public String getMessage() {
        return "常驻" + residentNum + "人; 通话" + callNum + "分钟; 流量" + flowNum + "KB";
    }

    /**
     * Shows staffName and staffCode, then the hour and minute that CommonUtil takes from
     * startTime, then deveNum; startTime is passed in twice, once for each part.
     */
    public String getExpandMessage() {
        return "姓名:" + staffName + " 手机号码:" + staffCode + "\n打卡时间:" +  CommonUtil.getHour(startTime) + "点" + CommonUtil.getMinute(startTime) + "分 发展用户数:" + deveNum;
    }


    /**
     * Same layout as getExpandMessage, but it uses phoneNum, takes the hour and minute from
     * updateTime and ends after the minute.
     */
    public String getPeoplePositionMessage() {
        return "姓名:" + staffName + " 手机号码:" + phoneNum + "\n最新时间:" +  CommonUtil.getHour(updateTime) + "点" + CommonUtil.getMinute(updateTime) + "分";
    }

    /**
     * Returns the count from the last getPopListDatasStr call, so a caller that sizes a view by it
     * should build the text first.
     */
    public int getMessageLineNum() {
        return messageLineNum;
    }
}
