/*
 * Holds one ad spot's settings (enabled and rewarded flags, label, title, detail URL, count and
 * order) together with raw lists of view, image, click and fallback URLs, mediations, trackers and
 * creatives, plus a raw parameter map. It has no logic: each setter stores the given reference and
 * each getter returns it as is. Some fields can be set but have no getter here.
 */
package com.igaworks.displayad.data;

import java.util.ArrayList;
import java.util.HashMap;

public class AdSpotData {
    /**
     * Nothing is initialised, so booleans start false, the ints start at 0, and every string, list
     * and the map stay null until their setter is called.
     */
    private boolean enabled;
    private boolean rewarded;
    private String label;
    private String title;
    private String detailUrl;
    private int maxCount;
    private int order;
    /**
     * Raw map with no declared key or value types; callers must cast what they read from it.
     */
    private HashMap params;
    private ArrayList viewUrls;
    private ArrayList imageUrls;
    private ArrayList clickUrls;
    /**
     * The list is stored by reference, so a caller that changes it after setMediations also
     * changes what getMediations returns.
     */
    private ArrayList mediations;
    private ArrayList fallbackUrls;
    private ArrayList trackers;
    private ArrayList creatives;
    public AdSpotData() {}
    public ArrayList getCreatives() {return creatives;}
    public void setOrder(int order) {this.order = order;}
    public void setLabel(String label) {this.label = label;}
    public void setCreatives(ArrayList creatives) {this.creatives = creatives;}
    public void setParams(HashMap params) {this.params = params;}
    public void setEnabled(boolean enabled) {this.enabled = enabled;}
    public HashMap getParams() {return params;}
    public void setMaxCount(int maxCount) {this.maxCount = maxCount;}
    public void setDetailUrl(String detailUrl) {this.detailUrl = detailUrl;}
    public void setTrackers(ArrayList trackers) {this.trackers = trackers;}
    public void setRewarded(boolean rewarded) {this.rewarded = rewarded;}
    public ArrayList getTrackers() {return trackers;}
    public void setTitle(String title) {this.title = title;}
    public void setClickUrls(ArrayList clickUrls) {this.clickUrls = clickUrls;}
    public ArrayList getClickUrls() {return clickUrls;}
    public void setImageUrls(ArrayList imageUrls) {this.imageUrls = imageUrls;}
    public ArrayList getImageUrls() {return imageUrls;}
    public void setViewUrls(ArrayList viewUrls) {this.viewUrls = viewUrls;}
    public ArrayList getViewUrls() {return viewUrls;}
    public void setMediations(ArrayList mediations) {this.mediations = mediations;}
    public String getTitle() {return title;}
    public void setFallbackUrls(ArrayList fallbackUrls) {this.fallbackUrls = fallbackUrls;}
    public ArrayList getMediations() {return mediations;}
    public ArrayList getFallbackUrls() {return fallbackUrls;}
    /**
     * Stays 0 until setMaxCount is called; nothing here limits the range.
     */
    public int getMaxCount() {return maxCount;}
    public boolean isRewarded() {return rewarded;}
}
