/*
 * Periodically gets the device's position and, only between 08:00 and 20:00 local time, sends it
 * encrypted to a server for the given staff id. startUploadLocation starts a keep-alive service,
 * builds the location client once with a foreground notification, and schedules a timer whose
 * ticks call start() on the client. Each fix reaches locationListener, which uploads it, stops the
 * client and clears isLocating so the next tick can request again. stopUploadLocation cancels the
 * timer, releases the client and stops the service. The reported status flips between "0" and "1"
 * with these two calls.
 */
package com.normeria.yth.func;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Intent;
import android.os.Build;
import android.text.format.Time;

import com.ai.ipu.map.R;
import com.ai.ipu.mobile.frame.IIpuMobile;
import com.ai.ipu.mobile.frame.plugin.Plugin;
import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.normeria.yth.renew.MainActivity;
import com.normeria.yth.util.BdNotificationUtils;
import com.normeria.yth.util.DesUtil;
import com.normeria.yth.util.Log;
import com.normeria.yth.util.UploadLocationTool;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;

/**
 * 上传网格员位置信息
 */
public class MobileLocation extends Plugin {

    /**
     * Null means not started. It is created and configured once in startUploadLocation, and set
     * back to null in stopUploadLocation so the next start rebuilds it and registers the listener
     * again.
     */
    private LocationClient locationClient;
    /**
     * Replaced on every start call and read when each upload string is built, so a later start
     * with another id changes uploads from then on.
     */
    private String staffId;
    /**
     * Null means no schedule is running. Start only builds a timer when this is null, so a second
     * start call keeps the first interval.
     */
    private Timer uploadTimer;
    /**
     * Set true by each timer tick and false by the listener after a fix or by stop. A tick only
     * calls start() while it is false.
     */
    private boolean isLocating;
    /**
     * Stays "1" from any start call until stop; uploadLocationStatus passes it back unchanged.
     */
    private String uploadStatus = "0"; //上报状态 ：0 未上报， 1 上报中
    /**
     * Built once together with the client and handed to enableLocInForeground.
     */
    private Notification notification;

    public MobileLocation(IIpuMobile iIpuMobile) {
        super(iIpuMobile);
    }

    /**
     * Runs for every fix. A fix outside working hours is dropped, but the client is still stopped
     * and isLocating cleared in both cases, so polling goes on.
     */
    private BDLocationListener locationListener = new BDLocationListener() {
        @Override
        public void onReceiveLocation(BDLocation bdLocation) {
            boolean isWithinWorkingHours = isWithinWorkingHours();
            if(isWithinWorkingHours){
                uploadLocation(bdLocation);
            }
            locationClient.stop();
            isLocating = false;
        }
    };

    //时间格式化
    private String formatTime(String dateFormat) {
        // Uses the default time zone. With "yyyyMMddHHmmss" it gives a 14-digit stamp from year
        // down to second.
        Date date = new Date();
        SimpleDateFormat sdf = new SimpleDateFormat(dateFormat);
        return sdf.format(date);
    }

    /**
     * 开启上传网格员位置信息
     * @param jsonArray
     * @throws Exception
     */
    public void startUploadLocation(JSONArray jsonArray) throws Exception {
        // Index 0 is the staff id and index 1 the interval in seconds. A missing or non-numeric
        // entry throws here, before any service is started.
        staffId = jsonArray.getString(0);
        int wattingSeconds = jsonArray.getInt(1) ;
        // From API 26 an app in the background must use startForegroundService to start a service.
        if (Build.VERSION.SDK_INT >= 26) {
            context.startForegroundService(new Intent(context,PlayerMusicService.class));
        } else {
            context.startService(new Intent(context,PlayerMusicService.class));
        }
        // The order matters: register the listener and set the options before any start, and build
        // the notification before enableLocInForeground, which reads the field it fills.
        if (null == locationClient) {
            locationClient = new LocationClient(context.getApplicationContext());
            locationClient.registerLocationListener(locationListener);
            configureLocationOption();
            buildNotification();
            locationClient.enableLocInForeground(1, notification);
        }
        if (null == uploadTimer) {
            uploadTimer = new Timer();
            TimerTask timerTask = new TimerTask() {
                @Override
                public void run() {
                    if(!isLocating){
                        locationClient.start();
                    }
                    isLocating = true;
                }
            };
            // The first tick runs at once, then one runs every interval; 30 seconds gives a 30000
            // ms period. Timer rejects a period of zero or less with IllegalArgumentException, so
            // an interval of 0 fails here, after the client already exists.
            uploadTimer.schedule(timerTask, 0, wattingSeconds*1000);
        }
        uploadStatus= "1";
    }

    /**
     * 停止上传网格员位置信息
     * @param jsonArray
     * @throws Exception
     */
    public void stopUploadLocation(JSONArray jsonArray) throws Exception {
        // A cancelled Timer cannot be scheduled again, so the field is nulled and the next start
        // builds a fresh one.
        if (null != uploadTimer) {
            uploadTimer.cancel();
            uploadTimer = null;
        }

        if(null != locationClient){
            // Passing true also removes the foreground notification before the listener is
            // detached and the client stopped.
            locationClient.disableLocInForeground(true);
            locationClient.unRegisterLocationListener(locationListener);
            locationClient.stop();
            locationClient = null;
        }
        // Reset so the first tick after a new start is not skipped.
        isLocating = false;
        uploadStatus= "0";
        context.stopService(new Intent(context,PlayerMusicService.class));
    }

    /**
     * 上传网格员位置信息
     * @param bdLocation
     */
    protected void uploadLocation(BDLocation bdLocation){
        String jsonParams = "";
        double longitude = bdLocation.getLongitude();
        double latitude = bdLocation.getLatitude();
        // %f writes six decimals. For example staffId "A1", lng 120.15 and lat 30.28 give
        // "staffId=A1&lng=120.150000&lat=30.280000&platform=android".
        jsonParams = String.format("staffId=%s&lng=%f&lat=%f&platform=android", staffId,longitude, latitude);
        Log.i(TAG, "str = "+jsonParams);
        String encryptValue;
        try {
            // If encoding throws, the trace is printed and this fix is not sent; there is no
            // retry, and the next tick tries again with a new fix.
            encryptValue = DesUtil.encode(jsonParams, "DES_KEY_PLACEHOLDER");
            final String currentTime = formatTime("yyyyMMddHHmmss");
            // The network send runs on its own new thread, not on the location callback's thread,
            // with the encoded text and the stamp taken just before.
            Thread thread = new Thread(new Runnable() {
                @Override
                public void run() {
                    UploadLocationTool.uploadLocation(encryptValue,currentTime);
                }
            });
            thread.start();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 返回上报状态信息
     * @param jsonArray
     * @throws Exception 0 未上报， 1 上报中
     */
    public void uploadLocationStatus(JSONArray jsonArray) throws Exception {
        // Sends "0" before any start or after stop, and "1" after start.
        callback(uploadStatus);
    }

    /**
     * 配置百度定位Options
     */
    private void configureLocationOption() {
        // No scan span is set here; repeats come from the timer, and the listener stops the client
        // after each fix.
        LocationClientOption option = new LocationClientOption();
        option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);//可选，设置定位模式，默认高精度  LocationMode.Hight_Accuracy：高精度
        option.setCoorType("bd09ll");//可选，设置返回经纬度坐标类型，默认gcj02  gcj02：国测局坐标；bd09ll：百度经纬度坐标；bd09：百度墨卡托坐标；海外地区定位，无需设置坐标类型，统一返回wgs84类型坐标
        option.setIsNeedAddress(false);//可选，设置是否需要地址信息，默认不需要
        option.setOpenGps(true);//可选，默认false,设置是否使用gps
        option.setLocationNotify(false);//可选，默认false，设置是否当gps有效时按照1S/1次频率输出GPS结果
        option.setIsNeedLocationDescribe(false);//可选，默认false，设置是否需要位置语义化结果，可以在BDLocation.getLocationDescribe里得到，结果类似于“在北京天安门附近”
        option.setIsNeedLocationPoiList(false);//可选，默认false，设置是否需要POI结果，可以在BDLocation.getPoiList里得到
        option.setIgnoreKillProcess(true);//可选，默认true，定位SDK内部是一个service，并放到了独立进程。设置是否在stop的时候杀死这个进程，默认（建议）不杀死，即setIgnoreKillProcess(true)
        option.SetIgnoreCacheException(false);//可选，默认false，设置是否收集CRASH信息，默认收集
        option.setEnableSimulateGps(false);//可选，默认false，设置是否需要过滤GPS仿真结果，默认需要
        locationClient.setLocOption(option);
    }

    /**
     * 创建后台播放的notification
     */
    private void buildNotification() {
        // The notification is built in a local variable that hides the field, and only stored in
        // this.notification at the end.
        Notification.Builder builder = null;
        Notification notification = null;
        String contentTitle = "浙江网格数字化后台定位功能";
        String contentText = "正在后台定位";
        // API 26 and later need a notification channel, which BdNotificationUtils supplies. Older
        // versions use a plain builder whose tap opens MainActivity.
        if (Build.VERSION.SDK_INT >= 26) {
            BdNotificationUtils baiduNotificationUtils  = new BdNotificationUtils(context);
            builder = baiduNotificationUtils.getChannelNotification(contentTitle,contentText);
        } else {
            builder = new Notification.Builder(context);
            builder.setContentIntent(PendingIntent.getActivity(context, 0, new Intent(context, MainActivity.class), 0))
                    .setContentTitle(contentTitle)
                    .setSmallIcon(R.drawable.ic_launcher)
                    .setContentText(contentText)
                    .setWhen(System.currentTimeMillis());
        }
        notification = builder.build();
        // Assigning replaces the defaults rather than adding to them, so only the default sound
        // applies.
        notification.defaults = Notification.DEFAULT_SOUND;
        this.notification = notification;
    }

    //判断时间是否在时间段内
    private boolean isWithinWorkingHours() {
        // All three Time values are taken from the same instant, so they share date and seconds;
        // only hour and minute are changed on start and end. At 07:59:30 start becomes 08:00:30
        // and the result is false. At 20:00:45 end becomes 20:00:45, which is not after, so the
        // result is true. At 20:01:00 end becomes 20:00:00 and the result is false.
        long longCurTime = System.currentTimeMillis();
        Time currentTime = new Time();
        currentTime.set(longCurTime);

        Time startTime = new Time();
        startTime.set(longCurTime);
        startTime.hour = 8;
        startTime.minute = 00;

        Time endTime = new Time();
        endTime.set(longCurTime);
        endTime.hour = 20;
        endTime.minute = 0;
		//不早于8点并且不晚于20点返回真
        return !( currentTime.before(startTime) || currentTime.after(endTime) );
    }
}
