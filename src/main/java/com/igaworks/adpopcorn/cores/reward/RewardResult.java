/*
 * Reduces a reward-related HTTP response to a single status code. The constructor brackets and
 * logs the body the same way RewardListResponse does. parseResult reads the last object of the
 * array, which must hold IsTest, Result, ResultCode and ResultMsg, and it maps the outcome to an
 * int. The getters log and return fields that parseResult sets.
 */
package com.igaworks.adpopcorn.cores.reward;

import android.content.Context;

import com.igaworks.adpopcorn.cores.common.LogHelper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RewardResult {
	
	private boolean isTest;
	
	private boolean result;
	private int resultCode;
	private String resultMsg;
	
	private String responseBody;
	private StackTraceElement[] stackTrace;
	private String logMessage;
	private Context context;
	
	private final String logTag = "[REWARD]";
	
	public RewardResult(Context context, String responseBody) {
		super();
		this.context = context;
		this.responseBody = "[" + responseBody + "]";
		logMessage = "HTTP Response = " + this.responseBody;
		stackTrace = new Throwable().getStackTrace();
		LogHelper.logWithStackTrace(context, logTag, stackTrace, logMessage, (byte)2);
	}
	
	public int parseResult() throws JSONException {
		try {
			JSONArray responseArray = new JSONArray(responseBody);
			
			JSONObject jCurrentObj = new JSONObject();
			// Only the last array element is kept; an empty array leaves an empty object, and the
			// next getBoolean throws JSONException.
			for (int i=0; i<responseArray.length(); i++) {
				jCurrentObj = responseArray.getJSONObject(i);
			}
			
			// IsTest is read first and is required; if it is missing, the method throws before
			// Result is examined.
			isTest = jCurrentObj.getBoolean("IsTest");
			
			result = jCurrentObj.getBoolean("Result");
			resultCode = jCurrentObj.getInt("ResultCode");
			resultMsg = jCurrentObj.getString("ResultMsg");
			
			if(result)
			{
				logMessage = "Result = " + String.valueOf(result);
				stackTrace = new Throwable().getStackTrace();
				LogHelper.logWithStackTrace(context, logTag, stackTrace, logMessage, (byte)2);
				
				// Known codes are returned as they are. For example, with Result true, ResultCode
				// 1000 returns 1000, while ResultCode 42 goes to default and returns 100.
				switch(resultCode)
				{
					case 1:
						logMessage = "Error Code = " + String.valueOf(1);
						stackTrace = new Throwable().getStackTrace();
						LogHelper.logWithStackTrace(context, logTag, stackTrace, logMessage, (byte)2);
						return 1;
					case 100:
						logMessage = "Error Code = " + String.valueOf(100);
						stackTrace = new Throwable().getStackTrace();
						LogHelper.logWithStackTrace(context, logTag, stackTrace, logMessage, (byte)2);
						return 100;
					case 1000:
						logMessage = "Error Code = " + String.valueOf(1000);
						stackTrace = new Throwable().getStackTrace();
						LogHelper.logWithStackTrace(context, logTag, stackTrace, logMessage, (byte)2);
						return 1000;
					case 1100:
						logMessage = "Error Code = " + String.valueOf(1100);
						stackTrace = new Throwable().getStackTrace();
						LogHelper.logWithStackTrace(context, logTag, stackTrace, logMessage, (byte)2);
						return 1100;
					case 5000:
						logMessage = "Error Code = " + String.valueOf(5000);
						stackTrace = new Throwable().getStackTrace();
						LogHelper.logWithStackTrace(context, logTag, stackTrace, logMessage, (byte)2);
						return 5000;
					// Unknown codes collapse to 100, but the resultCode field keeps the real
					// value, so getResultCode() would report 42 in that example.
					default:
						logMessage = "Undefined Error Code";
						stackTrace = new Throwable().getStackTrace();
						LogHelper.logWithStackTrace(context, logTag, stackTrace, logMessage, (byte)2);
						logMessage = "Error Code = " + String.valueOf(100);
						LogHelper.logWithStackTrace(context, logTag, stackTrace, logMessage, (byte)2);
						return 100;
				}
			} else {
				// Any false Result returns 100, even when ResultCode is 1.
				logMessage = "Result" + String.valueOf(result);
				stackTrace = new Throwable().getStackTrace();
				LogHelper.logWithStackTrace(context, logTag, stackTrace, logMessage, (byte)2);
				logMessage = "Error Code = " + String.valueOf(100);
				LogHelper.logWithStackTrace(context, logTag, stackTrace, logMessage, (byte)2);
				return 100;
			}
		} catch (JSONException e) {
			e.printStackTrace();
			logMessage = "JSONException";
			stackTrace = new Throwable().getStackTrace();
			LogHelper.logWithStackTrace(context, logTag, stackTrace, logMessage, (byte)0);
			// Rethrown after logging, so a malformed body surfaces to the caller instead of
			// becoming a code.
			throw e;
		}
	}

	public boolean getResult()
	{
		logMessage = "mResult = " + String.valueOf(result);
		stackTrace = new Throwable().getStackTrace();
		LogHelper.logWithStackTrace(context, logTag, stackTrace, logMessage, (byte)2);
		return result;
	}

	public int getResultCode()
	{
		logMessage = "mResultCode = " + String.valueOf(resultCode);
		stackTrace = new Throwable().getStackTrace();
		LogHelper.logWithStackTrace(context, logTag, stackTrace, logMessage, (byte)2);
		return resultCode;
	}

	public String getResultMsg()
	{
		logMessage = "mMessage = " + resultMsg;
		stackTrace = new Throwable().getStackTrace();
		LogHelper.logWithStackTrace(context, logTag, stackTrace, logMessage, (byte)2);
		return resultMsg;
	}

}
