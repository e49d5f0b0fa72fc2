/*
 * Static logging front end over Android logcat with a global tag prefix and a minimum level. Each
 * public v, d, i, w and e overload passes through a per-level helper into println. println drops
 * the message when the level is NONE or below the configured level, prefixes it with the bracketed
 * tags and appends any stack trace. As the logcat tag it uses the caller's location, read from the
 * current stack. mTag and mRsLogLevel are static and shared by every call.
 */
package com.dorlevik.log;

import android.text.TextUtils;

/**
 * 应用程序日志打印工具，支持不同分级日志等级设定<br />
 * 支持VERBOSE,DEBUG,INFO,WARN,ERROR日志级别,日志可进行分级过滤<br />
 * 警告：Log分级全部遵循，即设定过滤等级后，由该等级及以上的所有Log均可打印<br />
 * 
 */
@SuppressWarnings("unused")
public class RsLog
{

	//默认日志TAG标示
	private static String mTag = "applog";
	//默认日志等级
	private static RsLogLevel mRsLogLevel = RsLogLevel.VERBOSE;

	/**
	 * 设置日志TAG标识<br />
	 * TAG : Android Logcat 头部标识头，方便在Logcat列表分辨多个APP拥有同一个TAG标识的信息
	 * @param tag : Logcat标识头
	 * */
	public static void setTag(String tag){
		// A null tag shows up as "[null]", since it is concatenated into the prefix.
		mTag = tag;
	}
	
	/**
	 *  设置日志级别<br />
	 *  Log分级遵循日志开关与日志分级，例 :  DEBUG级别Log日志可以设置 DEBUG,VERBOSE级别开
	 * @param logLevel : 启动的log级别  {@link RsLogLevel}
	 * */
	public static void setLogLevel(RsLogLevel logLevel){
		// Filtering compares RsLogLevel ordinals: a message is printed only if its level's ordinal
		// is at least this one's, and NONE silences everything.
		mRsLogLevel = logLevel;
	}
	
    public static void v(String msg)
    {
        pv(null, msg, null, 0);
    }

    public static void v(String tag, String msg)
    {
        pv(tag, msg, null, 0);
    }

    public static void v(String msg, Throwable ex)
    {
        pv(null, msg, ex, 0);
    }

    public static void v(String tag, String msg, Throwable ex)
    {
        pv(tag, msg, ex, 0);
    }

    /**
     * skipPnt adds frames to skip when choosing the caller for the logcat tag, for code that wraps
     * RsLog in its own methods.
     */
    public static void v(String tag, String msg, Throwable ex, int skipPnt)
    {
    	pv(tag, msg, ex, skipPnt);
    }
    
    private static void pv(String tag, String msg, Throwable ex, int skipPnt)
    {
    	println(RsLogLevel.VERBOSE, tag, msg, ex, skipPnt);
    }

    public static void d(String msg)
    {
        pd(null, msg, null, 0);
    }

    public static void d(String tag, String msg)
    {
        pd(tag, msg, null, 0);
    }

    public static void d(String msg, Throwable ex)
    {
        pd(null, msg, ex, 0);
    }

    public static void d(String tag, String msg, Throwable ex)
    {
        pd(tag, msg, ex, 0);
    }

    public static void d(String tag, String msg, Throwable ex, int skipPnt)
    {
    	pd(tag, msg, ex, skipPnt);
    }
    
    private static void pd(String tag, String msg, Throwable ex, int skipPnt)
    {
    	println(RsLogLevel.DEBUG, tag, msg, ex, skipPnt);
    }

    public static void i(String msg)
    {
        pi(null, msg, null, 0);
    }

    public static void i(String tag, String msg)
    {
        pi(tag, msg, null, 0);
    }

    public static void i(String msg, Throwable ex)
    {
        pi(null, msg, ex, 0);
    }

    public static void i(String tag, String msg, Throwable ex)
    {
        pi(tag, msg, ex, 0);
    }

    public static void i(String tag, String msg, Throwable ex, int skipPnt)
    {
    	pi(tag, msg, ex, skipPnt);
    }

    /**
     * The fixed stack offset in getLogTag assumes a public method followed by a helper; calling pi
     * directly removes one frame, so the tag names the frame above the real caller.
     */
    public static void pi(String tag,String msg,Throwable ex,int skipPnt)
	{
    	println(RsLogLevel.INFO, tag, msg, ex, skipPnt);
	}
    
    public static void w(String msg)
    {
        pw(null, msg, null, 0);
    }

    public static void w(String tag, String msg)
    {
        pw(tag, msg, null, 0);
    }

    public static void w(String msg, Throwable ex)
    {
        pw(null, msg, ex, 0);
    }

    public static void w(String tag, String msg, Throwable ex)
    {
        pw(tag, msg, ex, 0);
    }

    public static void w(String tag, String msg, Throwable ex, int skipPnt)
    {
    	pw(tag, msg, ex, skipPnt);
    }
    
    private static void pw(String tag, String msg, Throwable ex, int skipPnt)
    {
    	println(RsLogLevel.WARN, tag, msg, ex, skipPnt);
    }

    public static void e(String msg)
    {
        pe(null, msg, null, 0);
    }

    public static void e(String tag, String msg)
    {
        pe(tag, msg, null, 0);
    }

    public static void e(String msg, Throwable ex)
    {
        pe(null, msg, ex, 0);
    }

    public static void e(String tag, String msg, Throwable ex)
    {
        pe(tag, msg, ex, 0);
    }

    public static void e(String tag, String msg, Throwable ex, int skipPnt)
    {
    	pe(tag, msg, ex, skipPnt);
    }
    
    private static void pe(String tag, String msg, Throwable ex, int skipPnt)
    {
    	println(RsLogLevel.ERROR, tag, msg, ex, skipPnt);
    }
    
    private static void println(RsLogLevel rsLogLevel,String tag,String message,Throwable tr,int skipPnt){
    	// NONE is tested before the ordinal comparison, so it silences output whatever its
    	// position in the enum.
    	if(mRsLogLevel == RsLogLevel.NONE){
    		return;
    	}
    	if(rsLogLevel.ordinal() < mRsLogLevel.ordinal()){
    		return;
    	}
    	int android_log_level = android.util.Log.INFO;
    	switch(rsLogLevel){
    	case DEBUG:
    		android_log_level = android.util.Log.DEBUG;
    		break;
    	case INFO:
    		android_log_level = android.util.Log.INFO;
    		break;
    	case WARN:
    		android_log_level = android.util.Log.WARN;
    		break;
    	case ERROR:
    		android_log_level = android.util.Log.ERROR;
    		break;
    	default:
    		// VERBOSE reaches this default branch; NONE never does because it returned earlier.
    		android_log_level = android.util.Log.VERBOSE;
    		break;
    	}
    	String out_TAG = "[" + mTag +"]";
    	if(!TextUtils.isEmpty(tag)){
    		// A tag that already holds brackets is appended as it is: "net" gives "[applog][net]"
    		// and "[a][b]" gives "[applog][a][b]".
    		if(tag.contains("[")){
    			out_TAG += tag;
    		}else{
    			out_TAG += "["+tag+"]";
    		}
    	}
    	String out_MSG = out_TAG + message;
    	out_MSG +="\n";
    	// getStackTraceString returns an empty string for null, so a message without an exception
    	// just ends with a newline.
    	out_MSG += android.util.Log.getStackTraceString(tr);
    	android.util.Log.println(android_log_level, getLogTag(skipPnt), out_MSG);
    }
    
    private static String getLogTag(int skipPnt){
    	String tagStr = "";
    	try {
    		StackTraceElement stackTraceElement = Thread.currentThread().getStackTrace()[skipPnt + 6];
        	String traceStr = stackTraceElement.toString();
        	String fileName = stackTraceElement.getFileName();
        	tagStr = tagStr + fileName.substring(0,fileName.lastIndexOf(".")+1); 
        	tagStr = tagStr + stackTraceElement.getMethodName();
        	int annotationStar = traceStr.lastIndexOf("(");
        	tagStr = tagStr + traceStr.substring(annotationStar);
		} catch (Exception e) {
		}
    	return tagStr;
    }
   
}
