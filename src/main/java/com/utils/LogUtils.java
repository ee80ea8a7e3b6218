/*
 * Logging wrapper that prefixes each message with the class, method, file and line of one stack
 * frame, then appends every non-null argument. A static initializer sets logLevel from isDebug.
 * Each method logs only when logLevel is at or below its own threshold.
 */
package com.utils;

import android.util.Log;

import java.util.Locale;

public class LogUtils
{
	static boolean isDebug = true;

	final static int debug = 4;
	final static int info = 6;
	final static int warm = 8;
	final static int error = 10;
	public final static String TAG = LogUtils.class.getSimpleName();
	
	public static int logLevel = 0;
	
	static
	{
		// With isDebug true, logLevel is 4 and every method logs; otherwise 100 is above the
		// highest threshold, 10, and all are silent.
		if(isDebug)
		{
			logLevel = debug;
		}else{
			logLevel = 100;
		}
	}
	
	public static void d(String tag, Object... objs)
	{
		if(logLevel<=debug)
		{
			// d, i and w all write through Log.w; only e uses Log.e.
			Log.w(tag,log(debug,objs));
		}
	}
	
	public static void i(String tag, Object... objs)
	{
		if(logLevel<=info)
		{
			Log.w(tag,log(debug,objs));
		}
	}
	
	public static void w(String tag, Object... objs)
	{
		if(logLevel<=warm)
		{
			Log.w(tag,log(debug,objs));
		}
	}
	
	public static void e(String tag, Object... objs)
	{
		if(logLevel<=error)
		{
			Log.e(tag,log(debug,objs));
		}
	}
	
	private final static String FORMAT2 = "at %s.%s(%s:%d)  ";
	
	public static void trace(String tag, Object... objs)
	{
		if(logLevel<=debug)
		{
			// Passing debug+1 makes the header name the frame one level further up than the one d
			// would name.
			Log.w(tag,log(debug+1,objs));
			StringBuffer sb = new StringBuffer();
			StackTraceElement[] traceElement  = Thread.currentThread().getStackTrace();
			int len = traceElement.length;
			// The last four array entries, the outermost frames, are dropped, and the frames down
			// to index 3 are listed outermost first: with 20 frames, len becomes 16 and indexes 15
			// to 3 give 13 lines.
			if(len>debug)
			{
				len=len -debug;
			}
			for(int i=len-1;i>=3;i--)
			{
				StackTraceElement trace = traceElement[i];
				String tmp = String.format(Locale.getDefault(),FORMAT2, trace.getClassName(), trace.getMethodName(), trace.getFileName(), trace.getLineNumber());
				sb.append(tmp).append("\n");
			}
			for(Object obj :objs)
			{
				if(obj!=null)
				{
					sb.append(String.valueOf(obj));
				}
			}
			Log.w(tag,sb.toString());
		}
	}
	
	static String log(int traceIndex,Object... objs)
	{
		StringBuffer sb = new StringBuffer();
		StackTraceElement traceElement  = Thread.currentThread().getStackTrace()[traceIndex];
		String tmp = String.format(Locale.getDefault(),FORMAT2, traceElement.getClassName(), traceElement.getMethodName(), traceElement.getFileName(), traceElement.getLineNumber());
		sb.append(tmp);
		for(Object obj :objs)
		{
			if(obj!=null)
			{
				sb.append(String.valueOf(obj));
			}
		}
		return sb.toString();
	}
	
}
