/*
 * Performs a blocking HTTP GET by running the request on a new thread and waiting for it. The
 * response body is stored for later reads through getHttpConnResponse, and getParser hands out one
 * HttpParser per helper for reading it. The worker thread writes the response and the caller reads
 * it, so both accessors are synchronized.
 */
package com.alsavik.mm.sng.tuna.network;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;

public class HttpHelper
{
    HttpParser parser = new HttpParser();
    /**
     * Starts empty and keeps the last HTTP 200 body; a failed or non-200 request leaves the
     * previous value in place.
     */
    String httpConnResponse = "";

	public void requestUrl(String url)
	{
		try
		{
			Thread thread = new Thread(new RequestUrlRunnable(url));
			thread.start();

			// join makes the call synchronous, so the body is stored before requestUrl returns; if
			// interrupted, it returns early and the response may not be set yet.
			thread.join();
		}
		catch (InterruptedException e)
		{
			e.printStackTrace();
		}
	}

	public HttpParser getParser()
	{
		return parser;
	}

    class RequestUrlRunnable implements Runnable
    {
        String requestUrl;
        RequestUrlRunnable(String url)
        {
            requestUrl = url;
        }

        public void run()
        {
            requestHttpGet(requestUrl);
        }

        private void requestHttpGet(final String httpUrl)
        {
            HttpURLConnection conn = null;
            InputStream is = null;

            try
            {
                URL url = new URL(httpUrl.toString());
                conn = (HttpURLConnection) url.openConnection();

                conn.setRequestMethod("GET");
                conn.setDoOutput(false);
                conn.setDoInput(true);

                conn.connect();

                // Only HTTP 200 stores a body; a 404, for example, leaves the response unchanged.
                if (conn.getResponseCode() == HttpURLConnection.HTTP_OK)
                {
                    is = conn.getInputStream();
                    setHttpConnResponse(convertStreamToString(is));
                }
            }
            catch (Exception e)
            {
                // Errors are printed, not rethrown, so a caller can't tell a failed request from
                // an unchanged response.
                e.printStackTrace();
            }
            finally
            {
                if (is != null)
                {
                    try
                    {
                        is.close();
                    }
                    catch (IOException e1)
                    {
                    }
                }
                if (conn != null)
                {
                    conn.disconnect();
                }
            }
        }

        private String convertStreamToString(InputStream is) throws UnsupportedEncodingException
        {
            StringBuilder sb = new StringBuilder();
            BufferedReader reader = new BufferedReader(new InputStreamReader(is, "UTF-8"));
            String line;

            try
            {
                // readLine strips line terminators, so a body "a\nb" is stored as "ab".
                while ((line = reader.readLine()) != null)
                {
                    sb.append(line);
                }
            }
            catch (IOException e)
            {
                e.printStackTrace();
            }
            finally
            {
                try
                {
                    is.close();
                }
                catch (IOException e)
                {
                    e.printStackTrace();
                }
            }

            return sb.toString();
        }
    }

    public synchronized void setHttpConnResponse(String response)
    {
        httpConnResponse = response;
    }

    /**
     * Returns the field as it is, in both branches.
     */
    public synchronized String getHttpConnResponse()
    {
        if (httpConnResponse != null)
        {
            return httpConnResponse;
        }
        else
        {
            return null;
        }
    }
}
