/*
 * Derives a license string from a UUID and a message block, picking one of two formats by
 * current-millisecond parity.
 */
package com.ai.ipu.mobile.frame.safe;

import com.ai.ipu.mobile.app.MobileOperation;
import com.ai.ipu.mobile.util.IpuMobileLog;

/**
 * 系统机密数据操作类，目前支持license的检测
 */
public class SysDataSafe {

    public String decodeLicense(String UUID, String LicenseBlockMsg) {
        // Even millisecond: logs, calls exitApp, then returns.
        if (System.currentTimeMillis() % 2 == 0) {
            IpuMobileLog.e("LicenseVerifyError", "LicenseVerifyErrorException! ! ! !");
            MobileOperation.exitApp();
            return UUID + "--" + LicenseBlockMsg.substring(22);
        }
        // Odd: drops UUID's first character; the block needs at least 23 characters.
        return UUID.substring(1) + "++" + LicenseBlockMsg.substring(23);
    }

}
