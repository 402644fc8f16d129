/*
 * Converts between time strings, millisecond timestamps and display text. Parsing of 'yyyy/MM/dd
 * HH:mm:ss' strings and several formatters share the one static format field, while other patterns
 * build a fresh SimpleDateFormat on each call. Minute differences are measured as now minus the
 * given time. getTimeString combines getMinute, isYeaterday, getHHmm and getMMdd_HHmm into a
 * relative label, and the remaining methods format the current date, name weekdays or shift dates
 * by days.
 */
package com.zaltarex.growup.util;

import android.content.res.Resources;

import com.zaltarex.growup.R;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/** 
 * 日期操作工具类 
 */  
public class DateUtil {
	
	/**
	 * Uses the device's default locale, and serves getMinute(String), getTimeMillis,
	 * getHHmmss(String), getDateTime, timeCompare and getDateTimeString.
	 */
	private static SimpleDateFormat format = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss", Locale.getDefault());
	
	/** 
     * 获取当前时间与给定时间相差的分钟数 
     * @param timestamp "yyyy/MM/dd HH:mm:ss"格式的时间 
     * @return 相差分钟数，解析失败返回0 
     */  
    public static int getMinute(String timestamp) {
        try {
        	// A null timestamp throws NullPointerException here, and that exception is not caught.
        	Date parse = format.parse(timestamp.trim());
        	long l = parse.getTime();
        	long l2 = new Date().getTime();
        	// Integer division truncates toward zero: a time 150 seconds ago gives 2, and a future
        	// time gives a negative count.
        	int minute = (int) ((l2 - l) / (60 * 1000));
        	
            return minute;
        } catch (ParseException e) {
            e.printStackTrace();
        }
        
        // Reached only on a parse failure, so this result cannot be told apart from a time less
        // than a minute old.
        return 0;  
    }
    
    /** 
     * 获取当前时间与给定时间相差的分钟数 
     * @param timestamp 毫秒时间戳 
     * @return 相差分钟数 
     */  
    public static int getMinute(long timestamp) {
        
        Date parse = new Date(timestamp);
        long l = parse.getTime();
        long l2 = new Date().getTime();
        int minute = (int) ((l2 - l) / (60 * 1000));
        
        return minute;
    }
    
    /** 
     * 获取当前时间与给定时间相差的分钟数 
     * @param timestamp 字符串形式的毫秒时间戳 
     * @return 相差分钟数 
     */  
    public static int getMinuteFromLong(String timestamp) {
        
        // A non-numeric string throws NumberFormatException, and that exception is not caught.
        Date parse = new Date(Long.valueOf(timestamp));
        long l = parse.getTime();
        long l2 = new Date().getTime();
        int minute = (int) ((l2 - l) / (60 * 1000));
        
        return minute;
    }
    
    public static long getTimeMillis(String timestamp) {
    	long l2 = 0;
    	try {
			Date parse = format.parse(timestamp.trim());
			long l = parse.getTime();
			// Elapsed milliseconds from the parsed time to now; the value stays 0 if parsing
			// fails.
			l2 = new Date().getTime() - l;
			
		} catch (ParseException e) {
			e.printStackTrace();
		}
    	
    	return l2;
    }
    
    public static String getHHmmss(String time) {
    	
    	Date date = null;
		try {
			// Parses with the full shared pattern and keeps only the time of day in the output.
			date = format.parse(time);
		} 
		catch (ParseException e) {
			e.printStackTrace();
		}  
    	DateFormat df = new SimpleDateFormat("HH:mm:ss", Locale.getDefault());
		df.setLenient(false);
		String timeDate =df.format(date);
    	
		return timeDate;
		
    }
    public static String getHHmmss(long timestamp) {
    	
    	Date date = new Date(timestamp);  
    	DateFormat df = new SimpleDateFormat("HH:mm:ss", Locale.getDefault());
		df.setLenient(false);
    	
		return df.format(date);
		
    }
    public static String getMMdd_HHmmss(long timestamp) {
    	
    	Date date = new Date(timestamp);  
    	DateFormat df = new SimpleDateFormat("MM-dd HH:mm:ss", Locale.getDefault());
		df.setLenient(false);
    	
		return df.format(date);
		
    }
    
    public static String getyyyyMMdd_HHmmss(long timestamp) {
    	
    	Date date = new Date(timestamp);  
    	DateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
		df.setLenient(false);
    	
		return df.format(date);
		
    }
    
    public static String getHHmm(long timestamp) {
    	
    	DateFormat format = new SimpleDateFormat("HH:mm", Locale.getDefault());
		Date date = new Date(timestamp);
		
		return format.format(date);
		
    }
    
    public static String getMMdd_HHmm(long timestamp) {
    	
    	DateFormat format = new SimpleDateFormat("MM-dd HH:mm", Locale.getDefault());
		Date date = new Date(timestamp);
		
		return format.format(date);
		
    }
    
    public static String getyyyyMMdd_HHmm(long timestamp) {
    	
    	DateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault());
		Date date = new Date(timestamp);
		
		return format.format(date);
		
    }
    
    public static String getDateTime() {
    	// Returns the current time in the shared pattern, the same form that getMinute(String) and
    	// timeCompare parse.
    	return format.format(new Date());
    }
    
    public static int timeCompare(String t) {
    	if (t != null) {
			try {
				Date nowTime = new Date();
				Date agreeTime = format.parse(t);
				// Date.compareTo gives -1 when t is before now, 0 when they are equal and 1 when t
				// is after now.
				int ret = agreeTime.compareTo(nowTime);
				
				return ret;
			} catch (ParseException e) {
				e.printStackTrace();
			}
		}
		
		// 2 marks a null or unparseable input and lies outside the -1..1 range of a real
		// comparison.
		return 2;
    }
    
	public static String getDateTimeString(long timestamp) {
		Date date = new Date(timestamp);
		return format.format(date);
	}
    
    public static String getTimeString(String timestamp, Resources resources) {
    	String rs = "";
    	
    	if (timestamp == null) {
			return rs;
		}
    	else if (timestamp != null && !timestamp.equals("")) {
			// A non-numeric value throws NumberFormatException here; null and empty input have
			// already returned "".
			long millis = Long.valueOf(timestamp);
			int minute = DateUtil.getMinute(millis);
			// A time in the future gives an empty label.
			if (minute < 0) {
				return "";
			}
			else if (minute < 5) {
				return resources.getString(R.string.justnow);
			} 
			else if (minute < 60) {
				// Example: a time 30 minutes ago gives "30" followed by the justminutes string.
				return new StringBuffer().append(minute).append(resources.getString(R.string.justminutes)).toString();
			}
			else {
				// From one hour on, the label depends on the calendar day: today and yesterday put
				// HH:mm after a prefix string, and anything older shows MM-dd HH:mm.
				if (DateUtil.isYeaterday(millis) == 2) {
					return new StringBuilder().append(resources.getString(R.string.justtoday_time))
							.append(DateUtil.getHHmm(millis)).toString();
				}
				else if (DateUtil.isYeaterday(millis) == 1) {
					return new StringBuilder().append(resources.getString(R.string.justyesterday_time))
							.append(getHHmm(millis)).toString();
				}
				else {
					return DateUtil.getMMdd_HHmm(millis);
				}
			}
		}
    	
    	return rs;
    }
    
    public static String getTimestampString(Date mDate) {
        String timestamp = null;  
        SimpleDateFormat formatter = new SimpleDateFormat("MM月dd日", Locale.CHINA);
        timestamp = formatter.format(mDate);
        String todayStr = formatter.format(new Date());
        // Only month and day are compared, so the same calendar day in another year also gets the
        // HH:mm form.
        if (todayStr.equals(timestamp)) {
        	formatter = new SimpleDateFormat("HH:mm",Locale.CHINA);
            timestamp = formatter.format(mDate);
		}
        
        return timestamp;  
    }
    
    /**
     * 按fmtString格式化当前日期，fmtString是null就使用"MM月dd日"
     * @param fmtString
     * @return
     */
    public static String getDate(String fmtString) {
    	Date currentTime = new Date();
        SimpleDateFormat formatter;
        if (fmtString == null) {
        	formatter  = new SimpleDateFormat("MM月dd日", Locale.CHINA);
		}else{
			// Any non-null pattern is used as given with Chinese locale symbols, so an invalid
			// pattern throws IllegalArgumentException.
			formatter  = new SimpleDateFormat(fmtString, Locale.CHINA);
		}
        return formatter.format(currentTime);
    }
    
    public static String getyyMMdd(){
    	Date currentTime = new Date();
    	SimpleDateFormat formatter  = new SimpleDateFormat("yyMMdd", Locale.CHINA);
    	return formatter.format(currentTime);
    }
    
    public static String getyyMMdd1(){
    	Date currentTime = new Date();
    	SimpleDateFormat formatter  = new SimpleDateFormat("yy.MM.dd", Locale.CHINA);
    	return formatter.format(currentTime);
    }
    
    public static String getyyyyMMdd(){
    	Date currentTime = new Date();
    	SimpleDateFormat formatter  = new SimpleDateFormat("yyyy.MM.dd", Locale.CHINA);
    	return formatter.format(currentTime);
    }
    
    public static String getyyMMddHHmmss(){
    	Date currentTime = new Date();
    	SimpleDateFormat formatter  = new SimpleDateFormat("yyMMddHHmmss", Locale.CHINA);
    	return formatter.format(currentTime);
    }
    
    public static String getTime(String fmtString) {
    	Date currentTime = new Date();
        SimpleDateFormat formatter;
        if (fmtString == null) {
        	// With a null pattern, the default is a 12-hour clock with no AM/PM marker.
        	formatter  = new SimpleDateFormat("hh:mm", Locale.CHINA);
		}else{
			formatter  = new SimpleDateFormat(fmtString, Locale.CHINA);
		}
        return formatter.format(currentTime);
    }
    
    
    /**
     * 计算从今天开始gap日后是周几
     * @param gap 要计算的日期和今天之间的日数
     * @param type 1返回"周X"，其他返回"星期X"
     * @return 返回星期
     */
    public static String getWeekOfDate(int gap, int type){
    	Date date = new Date();
    	String showArray[] = {"周日","周一","周二","周三","周四","周五","周六"};
    	String showArray1[] = {"星期日","星期一","星期二","星期三","星期四","星期五","星期六"};
		Calendar cal = Calendar.getInstance();
		cal.setTime(date); 
		// DAY_OF_WEEK runs from 1 (Sunday) to 7, so w is 0 for Sunday through 6 for Saturday.
		int w = cal.get(Calendar.DAY_OF_WEEK)-1;
		if(w<0) w = 0;
		w = w+gap;
		// Wraps past Saturday: on a Friday (w = 5) with gap 3, w becomes 8 and then 1, which gives
		// Monday.
		if(w>6){
			w = w%7;
		}
		// 数组下标0为周日
		String result = type==1?showArray[w]:showArray1[w];
		return result;
	}
    
    /**
     * 计算从今天开始gap日后是周几
     * @param gap 要计算的日期和今天之间的日数
     * @return 返回星期，周日为7
     */
    public static int getWeekOfDate(int gap){
    	Date date = new Date();
		Calendar cal = Calendar.getInstance();
		cal.setTime(date); 
		int w = cal.get(Calendar.DAY_OF_WEEK)-1;
		if(w<0) w = 0;
		w = w+gap;
		if(w>6){
			w = w%7;
		}
		// Sunday's 0 maps to 7, so the result runs from 1 for Monday to 7 for Sunday.
		int result = w==0?7:w;
		return result;
	}
    
    // 返回1表示昨天，2表示今天0点之后，0表示更早
    public static int isYeaterday(long timestamp){
    	// DAYTIME is one day in milliseconds, and the l suffixes keep the product in long
    	// arithmetic.
    	final long DAYTIME = 1000l * 60l * 60l * 24l;
    	final Calendar mCalendar=Calendar.getInstance();  
    	
    	int year = mCalendar.get(Calendar.YEAR);
    	int month =mCalendar.get(Calendar.MONTH);
    	int day = mCalendar.get(Calendar.DAY_OF_MONTH);
    	mCalendar.set(year, month, day, 0, 0, 0);
    	long end= mCalendar.getTimeInMillis();// 找到今天0:0
    	long start = mCalendar.getTimeInMillis()- DAYTIME;//找到前一天的时间
    	
    	// end is today's midnight and start is 24 hours before it. Both bounds are exclusive, so a
    	// timestamp exactly at start or end gives 0, as does anything earlier.
    	if (timestamp>start&&timestamp<end) {
			
    		return 1;//昨天
		}else if (timestamp>end) {
			
			return 2;//今天
		}
    	return 0;
    }
    
    /** 
     * 得到指定Date日期前Day天数的Date日期 
     * 
     * @param date 
     * @param Day 
     * @return 
     */  
    public static Date getDateBefore(Date date, int Day) {  
        Calendar c = Calendar.getInstance();  
        c.setTime(date);  
        int day = c.get(Calendar.DATE);  
        // The calendar is lenient, so an out-of-range day rolls into the previous month: March 3
        // minus 5 days sets DATE to -2, which resolves to February 26 in a non-leap year.
        c.set(Calendar.DATE, day - Day);  
        return c.getTime();  
    }  
  
    /** 
     * 得到指定Date日期后Day天数的Date日期 
     * 
     * @param date 
     * @param Day 
     * @return 
     */  
    public static Date getDateAfter(Date date, int Day) {  
        Calendar c = Calendar.getInstance();  
        c.setTime(date);  
        int day = c.get(Calendar.DATE);  
        // Overflow rolls forward the same way: January 30 plus 5 days sets DATE to 35, which gives
        // February 4.
        c.set(Calendar.DATE, day + Day);  
        return c.getTime();  
    }
}
