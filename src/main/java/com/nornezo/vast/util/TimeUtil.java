/*
 * Converts clock-style time strings to milliseconds and formats timestamps as date strings in the
 * default time zone.
 */
package com.nornezo.vast.util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class TimeUtil {
	
	/**
	 * 把HH:MM:SS格式的中的时间折算成毫秒数
	 * @return 失败返回0
	 */
	public static int HHMMSSToMillis(String time){
		if(time == null){
			return 0;
		}
		// find() accepts the pattern anywhere in the text. "01:02:03.5" gives (3600+120+3)*1000+5
		// = 3723005, because the fraction digits are read as whole milliseconds.
		String hhmmss = "(\\d{1,2})\\:(\\d{1,2})\\:(\\d{1,2})(?:\\.(\\d{1,3}))?";
		Pattern pattern = Pattern.compile(hhmmss);
		Matcher matcher = pattern.matcher(time);
		if(!matcher.find()){
			return 0;
		}
		int hh = Integer.parseInt(matcher.group(1));
		int mm = Integer.parseInt(matcher.group(2));
		int ss = Integer.parseInt(matcher.group(3));
		int millis = 0;
		if(matcher.group(4) != null){
			millis = Integer.parseInt(matcher.group(4));
		}
		// The largest input, 99:99:99.999, gives 362439999 ms, which fits in an int.
		return ((hh * 3600) + (mm * 60) + ss) * 1000 + millis;
	}
	
    /**
     * The field is public and not final, so reassigning it changes the format used by
     * getStringDate and by the fallbacks below.
     */
    public static String DEFAULT_DATE_FORMAT = "yyyy-MM-dd";

    public static Date getDate(long timeMillis) {
        return new Date(timeMillis);
    }
    /**
     * 根据时间戳转换成日期
     */
    public static String getStringDate(long timeMillis) {
    	// Zero and negative timestamps give null rather than a date.
    	if (timeMillis <= 0) {
    		return null;
    	}
    	Date date = getDate(timeMillis);
        return convertDate2String(date, DEFAULT_DATE_FORMAT);
    }

    public static String convertDate2String(Date date, String df) {
        SimpleDateFormat sdf = null;
        String result = "";
        if (date == null) {
            return result;
        }
        
        if (df != null) {
			try {
				// An invalid pattern makes the constructor throw IllegalArgumentException, which
				// is caught to fall back to DEFAULT_DATE_FORMAT.
				sdf = new SimpleDateFormat(df, Locale.US);
			} catch (Exception e) {
				// 如果format格式错误,则使用默认的format
				sdf = new SimpleDateFormat(DEFAULT_DATE_FORMAT, Locale.US);
			}
        } else {
			// 使用默认的format
			sdf = new SimpleDateFormat(DEFAULT_DATE_FORMAT, Locale.US);
		}

        result = sdf.format(date);
        return result;
    }
}
