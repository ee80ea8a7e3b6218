/*
 * Formats, parses and compares dates with the pattern constants declared here, taking a formatter
 * from StaticUtils.getDateFm and applying the wanted pattern before each use. The comparison
 * methods map the order of two dates to codes 1, 2 and 3, with 0 for empty or unparsable input.
 * caculateMonthDistance counts calendar months between two dates.
 */
package com.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class DateUtils
{
	public final static String TAG = DateUtils.class.getSimpleName();
	
	public final static String Long_YMDHMS = "yyyyMMddHHmmss";
	
	public final static String Sprit_YMD = "yyyy/MM/dd";
	public final static String Sprit_YM = "yyyy/MM";
	public final static String Sprit_YMDHM = "yyyy/MM/dd HH:mm";
	public final static String Sprit_YMDHMS = "yyyy/MM/dd HH:mm:ss";
	
	public final static String cn_YM = "yyyy年MM月";
	public final static String cn_YMD = "yyyy年MM月dd日";
	public final static String cn_YMDHM = "yyyy年MM月dd日 HH时mm分";
	public final static String cn_YMDHMS = "yyyy年MM月dd日 HH时mm分ss秒";
	
	public final static String Reduce_YM = "yyyy-MM";
	public final static String Reduce_YMD = "yyyy-MM-dd";
	public final static String Reduce_YMDHM = "yyyy-MM-dd HH:mm";
	public final static String Reduce_YMDHMS = "yyyy-MM-dd HH:mm:ss";
	
	
	public static Date getNowTime()
	{
		return new Date();
	}
	
	public static String formatDate(Date date,String pattern)
	{
		   // The pattern is applied on every call, so whatever pattern the formatter held before
		   // does not affect this result.
		   SimpleDateFormat fm = StaticUtils.getDateFm();
		   fm.applyPattern(pattern);
		   return fm.format(date);
	}
	
	public static String formatDate(Long date,String pattern)
	{
		String result = "";
		// A null timestamp yields an empty string instead of being formatted.
		if(date==null)
		{
			result  = "";
		}else{
			Date dateType =new  Date(date);
			SimpleDateFormat fm = StaticUtils.getDateFm();
			fm.applyPattern(pattern);
			result = fm.format(dateType);
		}
		return result; 
	}
	
	public static Date praseDate(String date,String pattern)
	{
		SimpleDateFormat fm = StaticUtils.getDateFm();
		Date result;
		fm.applyPattern(pattern);
		try
		{
			result = fm.parse(date);
		} catch (ParseException e)
		{
			// On a parse failure the current time is returned, so a caller cannot tell a failed
			// parse from a real date by the result alone.
			result = java.util.Calendar.getInstance(Locale.getDefault()).getTime();
			e.printStackTrace();
		}
		return result;
	}
	
	/**
	 * 
	 * @param startDate  yyyy-MM-dd
	 * @param endDate yyyy-MM-dd
	 * @return 0,表示参数为空或解析失败;1,表示startDate早于endDate;2,表示startDate等于endDate;3,表示startDate晚于endDate;
	 */
	public static int compareDate(String startDate,String endDate)
	{
		int result = 0;
		if(startDate==null||endDate==null)
		{
			
		}else if("".equals(startDate.trim())||"".equals(endDate.trim()))
		{
			
		}else 
		{
			SimpleDateFormat fm = StaticUtils.getDateFm();
			fm.applyPattern(Reduce_YMD);
			try
			{
				// With pattern yyyy-MM-dd, parse reads only the leading date and ignores the
				// appended " 00:00:00" and anything before it that follows the date, so
				// "2020-05-01 18:00" compares equal to "2020-05-01".
				Date start = fm.parse(startDate+" 00:00:00");
				Date end = fm.parse(endDate+" 00:00:00");

				result = compareTime(start,end);
			} catch (ParseException e)
			{
				
			}
		}
		return result;
	}
	/**
	 * 
	 * @param startTime  yyyy-MM-dd HH:mm:ss
	 * @param endTime yyyy-MM-dd HH:mm:ss
	 * @return 0,表示参数为空或解析失败;1,表示startTime早于endTime;2,表示startTime等于endTime;3,表示startTime晚于endTime;
	 */
	public static int compareTime(String startTime,String  endTime)
	{
		int result = 0;
		if(startTime==null||endTime==null)
		{
			
		}else if("".equals(startTime.trim())||"".equals(endTime.trim()))
		{
			
		}else 
		{
			SimpleDateFormat fm = StaticUtils.getDateFm();
			fm.applyPattern(Reduce_YMDHMS);
			try
			{
				// Both strings must match yyyy-MM-dd HH:mm:ss; a ParseException leaves the result
				// at 0.
				Date start = fm.parse(startTime);
				Date end = fm.parse(endTime);

				result = compareTime(start,end);
			} catch (ParseException e)
			{
				
			}
		}
		return result;
	}
	
	public static int compareTime(Date start,Date end)
	{
		int result =0;
		// For two non-null dates exactly one of the three checks holds, so the separate ifs still
		// yield a single code.
		if(start.before(end))
		{
			// 开始时间在结束时间之前
			result = 1;
		}
		if(start.equals(end))
		{
			// 开始时间和结束时间相同
			result = 2;
		}
		if(start.after(end))
		{
			// 开始时间在结束时间之后
			result = 3;
		}
		return result;
	}
	
	public static int caculateMonthDistance(Date big,Date small)
	{
		boolean bigBeforeSmall = big.before(small);
		//通过Calendar，获取time的年和月分
	    Calendar date1 = Calendar.getInstance();
	    Calendar date2 = Calendar.getInstance();
	    // Ordering the dates so that date1 is the later one keeps the result non-negative
	    // whichever argument is bigger.
	    if(bigBeforeSmall)
	    {
	    	date1.setTime(small);
			date2.setTime(big);
	    }else {
			date1.setTime(big);
			date2.setTime(small);
		}
        
		// 获取年份
		int year1 =date1.get(Calendar.YEAR);
		int year2 =date2.get(Calendar.YEAR);
        
        // 获取月份
		int month1 = date1.get(Calendar.MONTH);
		int month2 = date2.get(Calendar.MONTH);
		// Only year and month count and days are ignored: 2019-12-31 and 2020-02-01 give
		// (2020-2019)*12 + (1-11) = 2.
		return (year1-year2)*12+(month1-month2);
	}
}
