/*
 * App-wide constants and a few mutable shared settings: build-behaviour flags, request endpoints,
 * result and verification codes, scene type codes, Bluetooth and socket transfer parameters,
 * message codes and report types. The three request fields are read from MobileConfig once, when
 * this class is first loaded, so that configuration has to be ready before any code touches
 * ModelContent.
 */
package com.normeria.yth.util;

import com.ai.ipu.mobile.frame.config.MobileConfig;

import java.util.UUID;

public class ModelContent {

    public static final boolean NEED_PRINT = true;// true表示需要打印；
    public static final boolean GET_REAL_DATA=true;//true表示取正式环境的数据
    public static final boolean NO_LOGIN = false;//true表示体验版无需登录
    /**
     * These values are fixed at class initialisation, so later changes to MobileConfig are not
     * reflected here.
     */
    public static final String requestHost = MobileConfig.getInstance().getRequestHost();
    public static final String requestPath = MobileConfig.getInstance().getRequestPath();
    public static final String requestServlet = MobileConfig.getInstance().getRequestServlet();
    // 地图显示级别
    public static float mapZoomLevel = 17.0f;
    public static final int EXCEPTION = 2;
    /**
     * Result codes are compared as strings; success is the text "0", not the number.
     */
    public static final String X_RESULTCODE_SUC = "0";
    public static final String X_RESULTINFO ="OK";//返回结果 成功
    public static final String VERIFY_OK = "1";//验证OK
    // 场景对应编码
    public static final String FULL_COVER = "1";    //全网覆盖区    1
    public static final String HALF_COVER = "2";    //人口密度低    2
    public static final String DOUBLE_GOOD_AREA = "3";    //双优非覆盖区    3
    public static final String GIGA_NET_AREA = "4";    //千兆网络建设区域    4
    public static final String NET_5G = "5";    //5G频段    5
    public static final String NET_4G = "6";    //4G频段    6
    public static final String NET_3G = "7";    //3G    7
    public static final String SELF_HALL = "8";    //营业厅    8
    public static final String SOCIAL_CHANNEL = "9";    //第三方社会渠道    9
    public static final String SCENE = "10";    //泛热点    10
    public static final String EXPAND = "11";    //扩容场景   11
    public static final String PEOPLE_POSITION = "12";    //人员位置    12
    public static final String NORNAL_BUILDING = "13";    //存量商务楼宇    13
    public static final String NEW_BUILDING = "14";    //新建商务楼宇    14
    public static final String NEW_AREA = "15";    //新开发区域    15
    public static final String NEAR_MARKETING = "17";    //临近关注(近期做过营销)    17


    public static final int MAX_MTU = 512;
    /** 进行搜索的时间**/
    public static final long SCAN_PERIOD = 10000;
    /**消息发送**/
    public static final int SEND_MESSAGE_CODE = 123;
    /**
     * SEND_MESSAGE_CODE, SEND_MESSAGE_COMPLETE_CODE and SCAN_RFRESH_DEVICE_LIST are 123, 124 and
     * 125, so they can be told apart when compared; a new code should not reuse these values.
     */
    public static final int SEND_MESSAGE_COMPLETE_CODE = 124;
    /**重新获取设备**/
    public static final int SCAN_RFRESH_DEVICE_LIST = 125;


    /**
     * The Bluetooth packet size and sleep time are mutable statics, so a change made anywhere
     * applies to every later user of these fields.
     */
    public static int oneBluetoothPackageSize = 20;
    public static int bluetoothSleepTime = 30;
    /**
     * Both UUIDs use the standard Bluetooth base UUID form, with a 16-bit value in the first
     * group.
     */
    public  static final UUID UUID_SERVICE = UUID.fromString("0000181c-0000-1000-8000-00805f9b34fb") ;
    public  static final UUID UUID_SEND_CHARACTERISTIC = UUID.fromString("00002a28-0000-1000-8000-00805f9b34fb") ;

    public static final String DEVICE_NAME = "XYP8000";


    /**
     * activityresult
     */
    public static final int FOR_RESULT_OK = 1;//成功
    public static final int NET_OK = 1;//网络可用
    public static final int NET_NOT_OK = 0;//网络不可用
    public static final boolean isUseMtu = true;
    /**
     * 65535 is the largest value an unsigned 16-bit length can hold.
     */
    public static final int oneSocketPackageSize = 65535;//单次数传包长度

    /**
     * 上报类型：TYPE_NEAR_MARKETING 临近关注反向营销上报 TYPE_INFO_COLLECTION 信息采集上报
     */
    public static final String TYPE_NEAR_MARKETING = "1";    //临近关注反向营销上报    1
    /**
     * Report types are string codes, and "1" here is independent of the scene code NEAR_MARKETING,
     * which is "17".
     */
    public static final String TYPE_INFO_COLLECTION = "2";    //信息采集上报    2
}
