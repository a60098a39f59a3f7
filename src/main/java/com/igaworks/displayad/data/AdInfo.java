/*
 * Holds one ad's identifier, name, image and tracking URLs, active flag and network list as a
 * mutable bean with no logic of its own; every field is read and written only through its
 * accessors.
 */
package com.igaworks.displayad.data;

import java.util.ArrayList;

public class AdInfo {
    private boolean active;
    /**
     * The string fields start as empty strings rather than null, so getters return a non-null
     * value until a setter stores null.
     */
    private String adId = "";
    private String name = "";
    private String imageUrl = "";
    private String trackingUrl = "";
    private String clickUrl = "";
    private String impressionUrl = "";
    /**
     * Raw list; setNetworks keeps the caller's list reference and getNetworks returns that same
     * object, so changes made through either side are seen by the other.
     */
    private ArrayList networks = new ArrayList<>();
    public AdInfo() {}
    public String getName() {return name;}
    public void setName(String name) {this.name = name;}
    public void setNetworks(ArrayList networks) {this.networks = networks;}
    public void setActive(boolean active) {this.active = active;}
    public String getAdId() {return adId;}
    public void setAdId(String adId) {this.adId = adId;}
    public void setImageUrl(String imageUrl) {this.imageUrl = imageUrl;}
    public boolean isActive() {return active;}
    public String getImageUrl() {return imageUrl;}
    public void setClickUrl(String clickUrl) {this.clickUrl = clickUrl;}
    public String getTrackingUrl() {return trackingUrl;}
    public void setTrackingUrl(String trackingUrl) {this.trackingUrl = trackingUrl;}
    public String getImpressionUrl() {return impressionUrl;}
    public void setImpressionUrl(String impressionUrl) {this.impressionUrl = impressionUrl;}
    public ArrayList getNetworks() {return networks;}
}
