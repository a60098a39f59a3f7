/*
 * Turns the body of a reward-list HTTP response into RewardItem objects. The constructor wraps the
 * raw body in brackets and logs it. parseRewards then parses the result as a JSON array, takes its
 * last object, and stores that object's status fields. It builds items only when Result is true,
 * ClientVerify equals the static expectedClientVerify and ResultCode is 1; otherwise it returns
 * null. The getters return the fields that parseRewards sets, so they hold defaults until it has
 * run, and each getter logs the value it returns.
 */
package com.igaworks.adpopcorn.cores.reward;

import android.content.Context;

import com.igaworks.adpopcorn.cores.common.LogHelper;
import com.igaworks.adpopcorn.cores.data.reward.RewardItem;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RewardListResponse {
	
	private boolean result;
	private int resultCode;
	private String resultMsg;
	private String clientVerify;
	private String signed;
	private String usn;
	/**
	 * Stays 0 when the response has no top-level Quantity, and is then the fallback for items that
	 * lack one.
	 */
	private long quantity = 0;
	
	/**
	 * Rewards are only parsed when the response's ClientVerify equals this value.
	 */
	public static String expectedClientVerify;
	
	private String responseBody;
	private StackTraceElement[] stackTrace;
	private String logMessage;
	private Context context;
	
	private final String logTag = "[REWARD]";
	
	public RewardListResponse(Context context, String responseBody) {
		super();
		
		this.context = context;
		// Wrapping makes a single object parse as an array: "{...}" becomes "[{...}]". A body that
		// is already an array becomes "[[...]]", and getJSONObject then throws.
		this.responseBody = "[" + responseBody + "]";
		logMessage = "HTTP Response = " + this.responseBody;
		// A new Throwable's stack trace lets the log show where the message came from.
		stackTrace = new Throwable().getStackTrace();
		LogHelper.logWithStackTrace(context, logTag, stackTrace, logMessage, (byte)2);
	}
	
	public List parseRewards() throws JSONException
	{
		try {
			JSONArray responseArray = new JSONArray(responseBody);
			
			JSONObject jCurrentObj = new JSONObject();
			// Only the last element survives the loop. For an empty array, jCurrentObj stays empty
			// and getBoolean("Result") throws JSONException.
			for (int i=0; i<responseArray.length(); i++) {
				jCurrentObj = responseArray.getJSONObject(i);
			}
			
			// These six keys are required; a missing one throws, and fields already assigned keep
			// their new values.
			result = jCurrentObj.getBoolean("Result");
			resultCode = jCurrentObj.getInt("ResultCode");
			resultMsg = jCurrentObj.getString("ResultMsg");
			clientVerify = jCurrentObj.getString("ClientVerify");
			signed = jCurrentObj.getString("Signed");
			usn = jCurrentObj.getString("USN");

			if(jCurrentObj.has("Quantity"))
				quantity = jCurrentObj.getLong("Quantity");
			
			// If expectedClientVerify is null, equals() returns false, so parsing takes the
			// null-returning branch.
			if(result && clientVerify.equals(expectedClientVerify)) {
				logMessage = "Result = " + String.valueOf(result);
				stackTrace = new Throwable().getStackTrace();
				LogHelper.logWithStackTrace(context, logTag, stackTrace, logMessage, (byte)2);
				
				switch(resultCode)
				{
					case 1:
						JSONArray jRewardInfos = jCurrentObj.getJSONArray("RewardInfos");
						
						// Presized to the number of reward entries, since each entry yields
						// exactly one item.
						List<RewardItem> returnList = new ArrayList<RewardItem>(jRewardInfos.length());
						for (int i=0; i<jRewardInfos.length(); i++) {
							JSONObject jRewardInfo = jRewardInfos.getJSONObject(i);

							// An item without Quantity uses the response-level quantity.
							long itemQuantity = jRewardInfo.has("Quantity") ? jRewardInfo.getLong("Quantity") : quantity;
							
							returnList.add(
								new RewardItem(
									context,
									jRewardInfo.getString("CampaignKey"),
									jRewardInfo.getString("CampaignName"),
									jRewardInfo.getString("ItemName"),
									jRewardInfo.getString("RTID"),
									clientVerify,
									itemQuantity
								)
							);
						}
						
						logMessage = "Result Code = " + String.valueOf(1);
						stackTrace = new Throwable().getStackTrace();
						LogHelper.logWithStackTrace(context, logTag, stackTrace, logMessage, (byte)2);
						return returnList;
						
					// Known error codes return null, just as unknown codes do; callers tell them
					// apart through getResultCode().
					case 100:
					case 1000:
					case 1100:
					case 5000:
						logMessage = "Error Code = " + String.valueOf(resultCode);
						stackTrace = new Throwable().getStackTrace();
						LogHelper.logWithStackTrace(context, logTag, stackTrace, logMessage, (byte)2);
						return null;
						
					default:
						logMessage = "Undefined Error Code";
						stackTrace = new Throwable().getStackTrace();
						LogHelper.logWithStackTrace(context, logTag, stackTrace, logMessage, (byte)2);
						// The log reports 100 even though resultCode still holds the real,
						// unrecognised value.
						logMessage = "Error Code = " + String.valueOf(100);
						LogHelper.logWithStackTrace(context, logTag, stackTrace, logMessage, (byte)2);
						return null;
				}
				
			} else {
				// Reached when Result is false or ClientVerify does not match.
				logMessage = "Result" + String.valueOf(result);
				stackTrace = new Throwable().getStackTrace();
				LogHelper.logWithStackTrace(context, logTag, stackTrace, logMessage, (byte)2);
				logMessage = "Error Code = " + String.valueOf(100);
				LogHelper.logWithStackTrace(context, logTag, stackTrace, logMessage, (byte)2);
				return null;
			}
		} catch (JSONException e) {
			e.printStackTrace();
			logMessage = "JSONException";
			stackTrace = new Throwable().getStackTrace();
			LogHelper.logWithStackTrace(context, logTag, stackTrace, logMessage, (byte)0);
			// The exception is logged at level 0 and rethrown, so the caller still sees the parse
			// failure.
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
	
	public String getClientVerify()
	{
		logMessage = "mClientVerify = " + clientVerify;
		stackTrace = new Throwable().getStackTrace();
		LogHelper.logWithStackTrace(context, logTag, stackTrace, logMessage, (byte)2);
		return clientVerify;
	}

	public String getSigned()
	{
		logMessage = "mSigned = " + signed;
		stackTrace = new Throwable().getStackTrace();
		LogHelper.logWithStackTrace(context, logTag, stackTrace, logMessage, (byte)2);
		return signed;
	}

	public String getUsn()
	{
		logMessage = "mUSN = " + usn;
		stackTrace = new Throwable().getStackTrace();
		LogHelper.logWithStackTrace(context, logTag, stackTrace, logMessage, (byte)2);
		return usn;
	}

}
