package com.igaworks.displayad.data;

/**
 * Data class for SDK configuration settings.
 * Stores API endpoints and app/user information.
 */
public class ApiSettings {
    /**
     * Every field defaults to an empty string and does no validation. apiHost can be set but is
     * not readable through this class.
     */
    private String apiHost = "";
    private String apiPath = "";
    private String appId = "";
    private String appVersion = "";
    /**
     * The user ID and country code are stored exactly as given, with no normalization.
     */
    private String userId = "";
    private String countryCode = "";
    public ApiSettings() {}
    /**
     * Returns app identifier.
     */
    public String getAppId() {return appId;}
    /**
     * Sets app identifier.
     */
    public void setAppId(String appId) {this.appId = appId;}
    /**
     * Returns API path.
     */
    public String getApiPath() {return apiPath;}
    /**
     * Sets API host URL.
     */
    public void setApiHost(String apiHost) {this.apiHost = apiHost;}
    /**
     * Returns app version.
     */
    public String getAppVersion() {return appVersion;}
    /**
     * Sets API path.
     */
    public void setApiPath(String apiPath) {this.apiPath = apiPath;}
    /**
     * Returns user identifier.
     */
    public String getUserId() {return userId;}
    /**
     * Sets app version.
     */
    public void setAppVersion(String appVersion) {this.appVersion = appVersion;}
    /**
     * Returns country code.
     */
    public String getCountryCode() {return countryCode;}
    /**
     * Sets user identifier.
     */
    public void setUserId(String userId) {this.userId = userId;}
    /**
     * Sets country code.
     */
    public void setCountryCode(String countryCode) {this.countryCode = countryCode;}
}
