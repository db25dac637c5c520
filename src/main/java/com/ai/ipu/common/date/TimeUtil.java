/*
 * Static helpers that read date strings into Timestamps and format the current clock time. When no
 * pattern is given, or the given one differs in length from the value, getTimestampFormat picks a
 * pattern from the value's length. For example, a ten-character value is read as yyyy-MM-dd.
 */
package com.ai.ipu.common.date;

import com.ai.ipu.basic.util.IpuUtility;

import java.sql.Timestamp;
import java.text.ParseException;
import java.text.SimpleDateFormat;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.time.DateFormatUtils;

public final class TimeUtil {

	private TimeUtil() {
	}

	public static final Timestamp encodeTimestamp(String sTime) throws Exception {
		return encodeTimestamp(getTimestampFormat(sTime), sTime);
	}

	public static final Timestamp encodeTimestamp(String dateFormat, String sTime) throws Exception {
		if (StringUtils.isBlank(sTime)) {
			return null;
		}

		// Only the length is compared, so a same-length pattern with other separators is kept;
		// yyyy/MM/dd still applies to a ten-character value.
		if (dateFormat.length() != sTime.length()) {
			dateFormat = getTimestampFormat(sTime);
		}
		SimpleDateFormat dateformat = new SimpleDateFormat(dateFormat);
		try {
			return new Timestamp(dateformat.parse(sTime).getTime());
		} catch (ParseException e) {
			// A parse failure is handed to IpuUtility.error, and null comes back only if that call
			// returns normally.
			IpuUtility.error("TimeUtil-10001", e);
		}
		return null;
	}

	public static String getSysDate() throws Exception {
		return getSysDate("yyyy-MM-dd");
	}

	public static String getSysDate(String dateFormat) throws Exception {
		return DateFormatUtils.format(System.currentTimeMillis(), dateFormat);
	}

	public static final String getSysTime() throws Exception {
		return getSysDate("yyyy-MM-dd HH:mm:ss");
	}

	public static final String getTimestampFormat(String sTime) {
		String dateFormat;

		// Lengths 5, 9, 11, 12, 17, 18, 20 and above 21 have no pattern. For lengths 15 and 21,
		// the trailing S reads the last digit as milliseconds.
		switch (sTime.length()) {
		case 4: // 年
			dateFormat = "yyyy";
			break;
		case 6: // 年月
			dateFormat = "yyyyMM";
			break;
		case 7: // 年-月
			dateFormat = "yyyy-MM";
			break;
		case 8: // 年月日
			dateFormat = "yyyyMMdd";
			break;
		case 10: // 年-月-日
			dateFormat = "yyyy-MM-dd";
			break;
		case 13: // 年-月-日 时
			dateFormat = "yyyy-MM-dd HH";
			break;
		case 14: // 年月日时分秒
			dateFormat = "yyyyMMddHHmmss";
			break;
		case 15: // 年月日时分秒毫秒(紧凑)
			dateFormat = "yyyyMMddHHmmssS";
			break;
		case 16: // 年-月-日 时:分
			dateFormat = "yyyy-MM-dd HH:mm";
			break;
		case 19: // 年-月-日 时:分:秒
			dateFormat = "yyyy-MM-dd HH:mm:ss";
			break;
		case 21: // 年-月-日 时:分:秒.毫秒
			dateFormat = "yyyy-MM-dd HH:mm:ss.S";
			break;
		default:
			dateFormat = null;
			break;
		}
		// An unmatched length is reported through IpuUtility.error, and null is returned only if
		// that call returns.
		if (StringUtils.isBlank(dateFormat)) {
			IpuUtility.error("无法解析正确的日期格式[" + sTime + "]");
		}
		return dateFormat;
	}

}
