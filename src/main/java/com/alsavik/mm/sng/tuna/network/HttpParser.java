/*
 * Reads the "ip" string from JSON object text, returning "" when the text isn't valid JSON or
 * lacks the key; for example, {"ip":"x"} gives "x".
 */
package com.alsavik.mm.sng.tuna.network;

import org.json.JSONException;
import org.json.JSONObject;

public class HttpParser
{
    JSONObject object = null;

    public String parsingLocalIp(String json)
    {
        String localIp = "";

        try
        {
            object = new JSONObject(json);

            if (object != null)
            {
                localIp = object.getString("ip");
            }
        }
        catch (JSONException e1)
        {
            e1.printStackTrace();
        }
		finally
        {
            // Cleared after each call, so no parsed object outlives it.
            object = null;
        }

        return localIp;
    }
}
