// Stand-in for the Play billing helper's IabResult: a response code (0 = success) with a message.
package com.android.vending.billing.util;

public class IabResult
{
    private final int response;
    private final String message;

    public IabResult(int response, String message)
    {
        this.response = response;
        // The real class adds a response description.
        this.message = message == null ? "" : message;
    }

    public int getResponse()
    {
        return response;
    }

    public boolean isSuccess()
    {
        return response == IabHelper.BILLING_RESPONSE_RESULT_OK;
    }

    public boolean isFailure()
    {
        return !isSuccess();
    }

    @Override
    public String toString()
    {
        return "IabResult: " + message + " (response: " + response + ")";
    }
}
