package com.igaworks.displayad.data;

import java.util.ArrayList;

/**
 * Data class holding campaign fields for a spot.
 */
public class CampaignInfo {
    /**
     * This is the only field the campaign type adds beyond AdInfo. Fields with no getter here,
     * such as imageUrl and clickUrl, can be written but not read through this class.
     */
    private boolean testMode = false;

    private boolean active;
    /**
     * String fields default to empty strings rather than null until they are set.
     */
    private String adId = "";
    private String name = "";
    private String imageUrl = "";
    private String trackingUrl = "";
    private String clickUrl = "";
    private String impressionUrl = "";
    /**
     * The list is raw and untyped. setNetworks replaces the reference, so a null passed in makes
     * getNetworks return null.
     */
    private ArrayList networks = new ArrayList<>();
    public CampaignInfo() {}
    /**
     * Returns campaign name.
     */
    public String getName() {return name;}
    /**
     * Sets campaign name.
     */
    public void setName(String name) {this.name = name;}
    /**
     * Sets list of networks.
     */
    public void setNetworks(ArrayList networks) {this.networks = networks;}
    /**
     * Sets active flag.
     */
    public void setActive(boolean active) {this.active = active;}
    /**
     * Returns ad ID.
     */
    public String getAdId() {return adId;}
    /**
     * Sets ad ID.
     */
    public void setAdId(String adId) {this.adId = adId;}
    /**
     * Sets test mode flag.
     */
    public void setTestMode(boolean testMode) {this.testMode = testMode;}
    /**
     * Sets ad image URL.
     */
    public void setImageUrl(String imageUrl) {this.imageUrl = imageUrl;}
    /**
     * Returns active status.
     */
    public boolean isActive() {return active;}
    /**
     * Returns tracking URL.
     */
    public String getTrackingUrl() {return trackingUrl;}
    /**
     * Sets click tracking URL.
     */
    public void setClickUrl(String clickUrl) {this.clickUrl = clickUrl;}
    /**
     * Returns impression URL.
     */
    public String getImpressionUrl() {return impressionUrl;}
    /**
     * Sets tracking URL.
     */
    public void setTrackingUrl(String trackingUrl) {this.trackingUrl = trackingUrl;}
    /**
     * Returns list of networks.
     */
    public ArrayList getNetworks() {return networks;}
    /**
     * Sets impression tracking URL.
     */
    public void setImpressionUrl(String impressionUrl) {this.impressionUrl = impressionUrl;}
    /**
     * Returns test mode status.
     */
    public boolean isTestMode() {return testMode;}
}
