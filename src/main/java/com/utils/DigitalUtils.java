/*
 * Number helpers: regex truncation of a decimal string, int and float parsing with a fallback
 * default, and building a random decimal number digit by digit.
 */
package com.utils;

import java.util.Random;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class DigitalUtils
{
	public final static String TAG = DigitalUtils.class.getSimpleName();
	
	public static String decimalFormat(String src,int decimalPlace)
	{
		StringBuilder sb = StaticUtils.getClearStrBuilder();
		sb.append("[\\-|\\+]?");
		sb.append("\\d+");
		if(decimalPlace>=1)
		{
			// With decimalPlace 2 the match keeps an optional sign, the integer digits and at most
			// two decimals without rounding, so "-12.3456" becomes "-12.34"; below 1 only the
			// integer part is kept, and a string with no digit is returned unchanged.
			sb.append("([.]\\d{0,").append(decimalPlace).append("})?");
		}
		Pattern pattern = Pattern.compile(sb.toString());
		Matcher matcher =pattern.matcher(src);
		if(matcher.find())
		{
			return matcher.group(0);
		}
		return src;
	}
	public static int praseInt(String src,int defValue)
	{
		int result = 0;
		try{
			result  = Integer.parseInt(src);
		}catch(NumberFormatException e)
		{
			// 解析失败
			result = defValue;
		}
		return result;
	}
	
	public static float praseFloat(String src,float defValue)
	{
		float result = 0;
		try{
			result  = Float.parseFloat(src);
		}catch(NumberFormatException e)
		{
			// 解析失败
			result = defValue;
		}
		return result;
	}
	
	public static Integer randomNo(int len)
	{
		// Capped at 9 digits because 999,999,999 still fits in an int.
		if(len>9)
		{
			len = 9;
		}
		Random random = StaticUtils.getRandomInstance();
		Integer result = 0;
		for(int i=0;i<len;i++)
		{
			// nextInt()%10 lies in -9..9, so negating negatives gives a digit 0..9; leading zeros
			// vanish, so the result can have fewer than len digits.
			int tmp = random.nextInt()%10;
			if(tmp<0)
			{
				tmp =0 -tmp;
			}
			result = result*10+tmp;
		}
		return result;
	}
}
