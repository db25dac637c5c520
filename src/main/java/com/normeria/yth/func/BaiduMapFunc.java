/*
 * Starts a Baidu location request for the plugin caller and returns the result as the text form of
 * a key/value map. On the first call, bdLocation builds a MyBaiduLocation with a listener, and
 * every call then stops and restarts that client. When a fix arrives, the listener fills the map
 * with common fields plus fields that depend on the location type. It then stops the client and
 * passes the map's string form to the inherited callback.
 */
package com.normeria.yth.func;

import android.app.Activity;
import android.content.Intent;

import com.ai.ipu.mobile.frame.plugin.ComFunc;
import com.ai.ipu.mobile.frame.plugin.Plugin;
import com.ailk.common.data.IData;
import com.ailk.common.data.impl.DataMap;
import com.baidu.location.BDLocation;
import com.normeria.yth.location.MyBaiduLocation;

public class BaiduMapFunc extends ComFunc {
    /**
     * Null until the first bdLocation call creates it, then kept for the life of this object
     * together with its listener.
     */
    MyBaiduLocation baiduLocation;

    public BaiduMapFunc(Activity activity, Plugin plugin, Object obj) {
        super(activity, plugin, obj);
    }

    /**
     * Empty, so any activity result routed here is ignored.
     */
    @Override
    public void callbackActivityResult(int i, int i1, Intent intent) {

    }

    public void bdLocation() {
        final IData data = new DataMap();
        if (baiduLocation == null) {
            // The client and its listener are built on the first call only and reused afterwards.
            // The listener writes into the map created on that first call and clears it before
            // each result, so later calls do not carry keys from earlier results.
            baiduLocation = new MyBaiduLocation(context);
            baiduLocation.setHandleLocation(new MyBaiduLocation.HandleLocationInfo() {
                @Override
                public void handleLocation(BDLocation bdLocation) {
                    //利用百度地图进行处理
                    data.clear();
                    // ErrorCode and LocateMode both hold getLocType(), so the caller sees the same
                    // type code under two keys.
                    data.put("Time", bdLocation.getTime());
                    data.put("ErrorCode", bdLocation.getLocType());
                    data.put("Latitude", bdLocation.getLatitude());
                    data.put("Longitude", bdLocation.getLongitude());
                    data.put("AdCode", bdLocation.getAdCode());
                    data.put("Altitude", bdLocation.getAltitude());
                    // Fixed tag so the caller can tell which location provider produced the map.
                    data.put("Provider", "BaiDu");
                    /**获取国家信息*/
                    data.put("Country", bdLocation.getCountry());
                    /**获取省份信息*/
                    data.put("Province", bdLocation.getProvince());
                    /**获取城市信息*/
                    data.put("City", bdLocation.getCity());
                    /**获取城市编码*/
                    data.put("CityCode", bdLocation.getCityCode());
                    /**获取区县信息*/
                    data.put("District", bdLocation.getDistrict());
                    /**获取定位方式 */
                    data.put("LocateMode", bdLocation.getLocType());
                    /** 获取GPS定位的速度*/
                    if (bdLocation.getLocType() == BDLocation.TypeGpsLocation) {
                        // Speed, Satellite, Height and Direction appear only for GPS results, and
                        // Height repeats the Altitude value. A network result, for example, gets
                        // Address and Describe but no Speed.
                        data.put("Speed", bdLocation.getSpeed());
                        /** 获取gps卫星数*/
                        data.put("Satellite", bdLocation.getSatelliteNumber());
                        /** 获取 GPS拔高*/
                        data.put("Height", bdLocation.getAltitude());
                        /** 获取方向*/
                        data.put("Direction", bdLocation.getDirection());
                        /** 获取当前信息描述*/
                        data.put("Address",bdLocation.getAddrStr());
                        data.put("Describe", "gps定位成功");

                    } else if (bdLocation.getLocType() == BDLocation.TypeNetWorkLocation) {
                        /** 获取当前信息描述*/
                        data.put("Address",bdLocation.getAddrStr());
                        data.put("Describe", "网络定位成功");

                    } else if (bdLocation.getLocType() == BDLocation.TypeOffLineLocation) {
                        // Offline results get only a Describe text and no Address.
                        data.put("Describe", "离线定位成功，离线定位结果也是有效的");

                    } else if (bdLocation.getLocType() == BDLocation.TypeServerError) {
                        // Each failure type adds a Describe text. A type code not matched by any
                        // branch leaves Describe out entirely.
                        data.put("Describe", "服务端网络定位失败，可以反馈IMEI号和大体定位时间到loc-bugs@baidu.com，会有人追查原因");

                    } else if (bdLocation.getLocType() == BDLocation.TypeNetWorkException) {
                        data.put("Describe", "网络不同导致定位失败，请检查网络是否通畅");
                    } else if (bdLocation.getLocType() == BDLocation.TypeCriteriaException) {
                        data.put("Describe", "无法获取有效定位依据导致定位失败，一般是由于手机的原因，处于飞行模式下一般会造成这种结果，可以试着重启手机");

                    }
                    /** 获取当前位置描述*/
                    data.put("LocationDesc", bdLocation.getLocationDescribe());
                    // Stopping before the callback makes each request deliver a single result; the
                    // next bdLocation call starts the client again.
                    baiduLocation.stopLocation();
                    // The caller receives plain text from toString, not a structured object, so it
                    // must parse the keys itself.
                    callback(data.toString());
                }
            });
        }
        // Stopping first means each call begins from a stopped client, even if an earlier request
        // is still running.
        baiduLocation.stopLocation();
        baiduLocation.startLocation();
    }
}
