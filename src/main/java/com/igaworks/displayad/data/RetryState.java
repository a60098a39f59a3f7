/*
 * Holds a retry counter, its limit and a label as plain fields. Nothing here increments or
 * compares them, so callers must do both. The counts start at 0 and the label at "".
 */
package com.igaworks.displayad.data;

public class RetryState {
    private int retryCount;
    private int maxRetries;
    private String label = "";
    public RetryState() {}

    public int getMaxRetries() {
        return maxRetries;
    }

    public void setMaxRetries(int maxRetries) {
        this.maxRetries = maxRetries;
    }

    public void setLabel(String label) {this.label = label;}

    public String getLabel() {return label;}

    public void setRetryCount(int retryCount) {this.retryCount = retryCount;}

    public int getRetryCount() {return retryCount;}
}
