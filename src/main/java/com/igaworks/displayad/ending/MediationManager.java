/*
 * Holds per-spot configuration for banner, interstitial and native placements and trims their
 * mediation lists to usable entries. setSpotKey records the key for a type. storeSpotConfig then
 * reads the merged JSON saved under that key in shared preferences, parses it into an AdSpotData
 * map entry and runs checkMediations. That check drops every mediation that is not
 * server-to-server and whose adapter class cannot be loaded. The query methods read the map
 * through the shared instance, so getInstance must be called first. saveSpotJson and
 * isSpotInitialized keep the JSON and an initialized marker in two preference files.
 */
package com.igaworks.displayad.ending;

import android.content.Context;
import android.content.SharedPreferences;

import com.igaworks.displayad.common.AdLog;
import com.igaworks.displayad.common.ConfigParser;
import com.igaworks.displayad.data.AdSpotData;
import com.igaworks.displayad.data.ApiSettings;

import java.util.ArrayList;
import java.util.HashMap;

public class MediationManager {

    /**
     * Process-wide singleton; the static getSpotAd and several instance methods read through it.
     */
    static MediationManager instance;
    /**
     * The same default label is also written out as a literal in getMediationName and
     * isServerToServer.
     */
    private final String defaultSdk = "IGAW"; // IGAWorks Mediation


    // 배너
    private boolean bannerEnabled = false;
    /**
     * Spot keys per type, written by setSpotKey; storeSpotConfig uses them as map keys.
     */
    private String bannerSpotKey;
    // 전면 광고
    private boolean interstitialEnabled = false;
    private boolean popupEnabled = false;
    private String interstitialSpotKey;
    // 네이티브 / 엔딩 광고
    private boolean nativeEnabled = false;
    private String nativeSpotKey;
    /**
     * Unlike the other flags this one has no initializer, but a Java boolean field still starts
     * false; each flag is only stored and returned by its own setter and getter.
     */
    private boolean endingEnabled;
    /**
     * Maps each spot key to its parsed AdSpotData. Only storeSpotConfig adds entries, and storing
     * a key again replaces its entry.
     */
    private HashMap spotConfigs = new HashMap();

    /**
     * Context from the first getInstance call, used for all preference access.
     */
    Context context;

    private MediationManager(Context context) {
        this.context = context;
    }

    //MediationManager의 유일한 instance를 반환합니다.
    public static MediationManager getInstance(Context context) {
        // The first caller's context is kept, and later arguments are ignored.
        if (instance == null)
            instance = new MediationManager(context);
        return instance;
    }


    /**
     * Returns the ApiSettings stored under spotType in the spot's params. Gives null when the spot
     * is unknown, the type is missing, or any step throws, including when the singleton does not
     * exist yet.
     */
    public static ApiSettings getSpotAd(String spotKey, String spotType) {
        try {
            AdSpotData spotData = instance.getSpotConfig(spotKey);
            HashMap adsParam = spotData.getParams();
            return (ApiSettings) adsParam.get(spotType);
        } catch (Exception e) {

        }

        return null;

    }

    /**
     * Maps a mediation label to the adapter class that checkMediations loads by reflection. An
     * unknown label gives an empty name, which fails that load, so the label is dropped; the last
     * branch maps three labels to one adapter.
     */
    private String getAdapterClassName(String sdkType) {
        if (sdkType.equals("IGAW")) {
            return "com.igaworks.displayad.adapter.IgaworksAdapter";
        } else if (sdkType.equals("Amazon")) {
            return "com.igaworks.displayad.adapter.AmazonAdapter";
        } else if (sdkType.equals("Adam")) {
            return "com.igaworks.displayad.adapter.AdamAdapter";
        } else if (sdkType.equals("AdHub")) {
            return "com.igaworks.displayad.adapter.AdHubAdapter";
        } else if (sdkType.equals("AdMob")) {
            return "com.igaworks.displayad.adapter.AdMobGooglePlayServiceAdapter";
        } else if (sdkType.equals("Cauly")) {
            return "com.igaworks.displayad.adapter.CaulyAdapter";
        } else if (sdkType.equals("InMobi")) {
            return "com.igaworks.displayad.adapter.InMobiAdapter";
        } else if (sdkType.equals("MMedia")) {
            return "com.igaworks.displayad.adapter.MMediaAdapter";
        } else if (sdkType.equals("AdPost")) {
            return "com.igaworks.displayad.adapter.AdPostAdapter";
        } else if (sdkType.equals("ShallWeAd")) {
            return "com.igaworks.displayad.adapter.ShallWeAdAdapter";
        } else if (sdkType.equals("TAd")) {
            return "com.igaworks.displayad.adapter.TADAdapter";
        } else if (sdkType.equals("Nend")) {
            return "com.igaworks.displayad.adapter.NendAdapter";
        } else if (sdkType.equals("iMobile")) {
            return "com.igaworks.displayad.adapter.IMobileAdapter";
        } else if (sdkType.equals("MezzoMedia")) {
            return "com.igaworks.displayad.adapter.MezzoAdapter";
        } else if(sdkType.equals("FACEBOOK_AD") || sdkType.equals("FAN") || sdkType.equals("FAN_Native")){
			return "com.igaworks.displayad.adapter.FaceBookAdAdapter";
        }
		else {
            return "";
        }
    }

    //Ad_Spot_Key에 해당하는 merged_json으로 부터 AdSpotData객체를 생성하여 MAP에 저장합니다.
    // Banner, Interstitial, Native 용이며, Ending은 별도로 진행합니다.
    private void storeSpotConfig(String SpotKey, String spotType) {
        // Null comes back only when the preference read throws; a key with no saved value gives an
        // empty string, which is passed on to the parser.
        String mergedJson = loadSpotJson(SpotKey);
        if (mergedJson == null) return;

        else {
            // Stores under the type's key field, which setSpotKey has just set to this same key;
            // other type strings store nothing.
            if (spotType.equals("Banner")) {
                spotConfigs.put(bannerSpotKey, ConfigParser.parse(mergedJson, "Banner", false));
                checkMediations(bannerSpotKey);
            } else if (spotType.equals("Interstitial")) {
                spotConfigs.put(interstitialSpotKey, ConfigParser.parse(mergedJson, "Interstitial", false));
                checkMediations(interstitialSpotKey);
            } else if (spotType.equals("Native")) {
                spotConfigs.put(nativeSpotKey, ConfigParser.parse(mergedJson, "Native", false));
                checkMediations(nativeSpotKey);
            }
        }
    }


    //idx에 해당하는 mediation 이름을 가져옵니다
    public String getMediationName(String Ad_Spot_Key, int idx) {
        // Returns the label at idx, or the default label when the spot is unknown, has no
        // mediations or idx is out of range; for example, idx 2 on a two-item list throws and is
        // caught.
        try {
            AdSpotData spotData = instance.getSpotConfig(Ad_Spot_Key);
            ArrayList mediationLabels = spotData.getMediations();
            if (mediationLabels == null || mediationLabels.size() <= 0) {
                return "IGAW";
            } else {
                return (String) mediationLabels.get(idx);
            }
        } catch (Exception e) {

        }

        return "IGAW";

    }

    //동적 로딩 가능 여부 확인
    public void checkMediations(String SpotKey) {
        // Filters the list in place: server-to-server labels stay, and any other label stays only
        // if its adapter class loads. The loop runs from the end so that removing index i never
        // shifts the lower indices still to be visited; for example, removing C from [A,B,C]
        // leaves A and B at 0 and 1.
        if (getSpotConfig(SpotKey) == null) return;

        ArrayList mediationLabels = getSpotConfig(SpotKey).getMediations();
        if (mediationLabels == null) return;

        for (int i = mediationLabels.size() - 1; i >= 0; i--) {
            AdLog.log("IgawDisplayAdTools", "mediation checkValidMediationSchedule : " + mediationLabels.get(i), 2, false);

            if (isServerToServer((String) mediationLabels.get(i), SpotKey) == false) {
                // 서버투서버가 아닌 경우, sdk가 import 된 시점인지 체크해서 import 되지 않은 경우 리스트에서 뺀다.
                AdLog.log("IgawDisplayAdTools", "This mediation is not server to server : " + mediationLabels.get(i), 2, false);
                try {
                    // Class.forName tests that the adapter is on the classpath.
                    // NoClassDefFoundError is caught as well, because this Error is thrown when a
                    // class is found but something it links to is missing.
                    Class.forName(getAdapterClassName((String) mediationLabels.get(i)));
                    AdLog.log("IgawDisplayAdTools", "IMPORT SDK : " + mediationLabels.get(i) + " - " + getAdapterClassName((String) mediationLabels.get(i)), 2, false);

                } catch (NoClassDefFoundError | Exception e) {
                    AdLog.log("IgawDisplayAdTools", "NOT IMPORT SDK : " + mediationLabels.get(i), 2, false);
                    mediationLabels.remove(i);
                }
            } else {
                // 서버투서버인 경우 무조건 리스트에 유지
                AdLog.log("IgawDisplayAdTools", "This mediation is server to server : " + mediationLabels.get(i), 2, false);
                AdLog.log("IgawDisplayAdTools", "IMPORT SDK : " + mediationLabels.get(i) + " - " + getAdapterClassName((String) mediationLabels.get(i)), 2, false);

            }
        }

        // 걸러낸 리스트를 현재 데이터에 반영한다.
        getSpotConfig(SpotKey).setMediations(mediationLabels);

    }

    /**
     * Records the key for the type, then reads the JSON saved for that key by saveSpotJson, parses
     * it and filters its mediations.
     */
    public void setSpotKey(final String spotType, final String key) {
        String targetKey = null;
        // Any other type string returns without storing anything.
        if ("Banner".equals(spotType)) {
            bannerSpotKey = key;
            targetKey = bannerSpotKey;
        } else if ("Interstitial".equals(spotType)) {
            interstitialSpotKey = key;
            targetKey = interstitialSpotKey;
        } else if ("Native".equals(spotType)) {
            nativeSpotKey = key;
            targetKey = nativeSpotKey;
        } else {
            return;
        }

        storeSpotConfig(targetKey, spotType);
    }


    /**
     * 배너광고 활성/ 비활성화
     */
    public void setBannerEnabled(boolean enabled) {
        this.bannerEnabled = enabled;
    }

    public boolean getBannerEnabled() {
        return bannerEnabled;
    }

    /**
     * spot key로 설정값 획득하기
     */
    public AdSpotData getSpotConfig(String spotKey) {
        // Returns null for a null or unregistered key; callers such as hasAds then throw on the
        // null and catch the exception.
        if (spotKey != null && spotConfigs != null) {
            if (spotConfigs.containsKey(spotKey)) {
                return (AdSpotData) spotConfigs.get(spotKey);
            }
        }
        return null;
    }


    /**
     * 전면광고 활성/ 비활성화
     */
    public void setInterstitialEnabled(boolean enabled) {
        this.interstitialEnabled = enabled;
    }

    public boolean getInterstitialEnabled() {
        return interstitialEnabled;
    }

    /**
     * spot 설정에서 서버 to 서버 유무 획득
     */

    public boolean isServerToServer(String mediationName, String Ad_Spot_Key) {

        // For a known spot, the default label counts as server-to-server, and any other label
        // counts only if it appears in the list from getFallbackUrls. For an unknown spot the
        // lookup throws, which gives false for every label, the default one included.
        try {
            AdSpotData spotData = instance.getSpotConfig(Ad_Spot_Key);
            ArrayList mediationNames = spotData.getFallbackUrls();


            if (mediationName.equals("IGAW")) {
                return true;
            } else {
                if (mediationNames != null && mediationNames.size() > 0) {
                    if (mediationNames.contains(mediationName) == true) {
                        return true;
                    }
                }
            }
        } catch (Exception e) {

        }
        return false;
    }

    /**
     * 네이티브광고 활성/ 비활성화
     */
    public void setNativeEnabled(boolean enabled) {
        this.nativeEnabled = enabled;
    }

    public boolean getNativeEnabled() {
        return nativeEnabled;
    }

    /**
     * 전문확인하여 mediation 리스트 존재유무 확인
     */
    public boolean hasMediations(String Ad_Spot_Key) {

        // True only for a known spot whose mediation list is non-empty.
        try {
            AdSpotData spotData = instance.getSpotConfig(Ad_Spot_Key);
            ArrayList mediationLabels = spotData.getMediations();
            if (mediationLabels == null || mediationLabels.size() <= 0) {

            } else {
                return true;
            }
        } catch (Exception e) {

        }
        return false;
    }


    public String loadSpotJson(String spotKey) {
        // Returns the JSON saved by saveSpotJson, an empty string when nothing is saved, or null
        // only when preference access throws, for example with no context.
        try {
            SharedPreferences sp = context.getSharedPreferences("da_spotkey_json_sp", Context.MODE_PRIVATE);
            return sp.getString(spotKey, "");
        } catch (Exception e) {

        }

        return null;
    }


    public void setPopupEnabled(boolean enabled) {
        this.popupEnabled = enabled;
    }

    public boolean getPopupEnabled() {
        return popupEnabled;
    }

    /**
     * 전문확인하여 배너,팝업,전면,엔딩 존재유무 확인
     */
    public boolean hasAds(String Ad_Spot_Key, String adType) {
        // Counts the list that matches adType: Banner uses getViewUrls, Interstitial getTrackers,
        // PopUp getClickUrls and Ending getImageUrls. Any other type counts zero, and an unknown
        // spot or null list throws and is caught, so all these cases return false.
        try {
            AdSpotData spotData = instance.getSpotConfig(Ad_Spot_Key);
            int adImps = 0;
            if (adType.equals("Banner")) {
                ArrayList adImpressions = spotData.getViewUrls();
                adImps = adImpressions.size();
            } else if (adType.equals("Interstitial")) {
                ArrayList adImpressions = spotData.getTrackers();
                adImps = adImpressions.size();
            }else if (adType.equals("PopUp")) {
                ArrayList adImpressions = spotData.getClickUrls();
                adImps = adImpressions.size();
            }
            else if (adType.equals("Ending")) {
                ArrayList adImpressions = spotData.getImageUrls();
                adImps = adImpressions.size();
            }

            if (adImps > 0)
                return true;

        } catch (Exception e) {

        }
        return false;
    }


    public void saveSpotJson(String spotKey, String mergedJson) {
        // Writes the JSON first and the initialized marker second, each with a synchronous commit,
        // so a marker present for a key means its JSON write was already attempted.
        try {
            SharedPreferences spMergedFile = context.getSharedPreferences("da_spotkey_json_sp", Context.MODE_PRIVATE);
            SharedPreferences.Editor editorMergedFile = spMergedFile.edit();
            editorMergedFile.putString(spotKey, mergedJson);
            editorMergedFile.commit();

            SharedPreferences spInit = context.getSharedPreferences("da_spotkey_init_sp", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = spInit.edit();
            editor.putString(spotKey, "initialized");
            editor.commit();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 엔딩광고 활성/ 비활성화
     */
    public void setEndingEnabled(boolean enabled) {
        this.endingEnabled = enabled;
    }

    public boolean getEndingEnabled() {
        return endingEnabled;
    }

    /**
     * spot key 초기화 여부 확인
     */
    public boolean isSpotInitialized(String adSpotKey) {
        // True only when the marker that saveSpotJson writes is present; an empty or different
        // value, or a preference error, gives false.
        String spotKey = "";
        try {
            SharedPreferences sp = context.getSharedPreferences("da_spotkey_init_sp", Context.MODE_PRIVATE);
            spotKey = sp.getString(adSpotKey, "");
            AdLog.log("IgawDisplayAdTools", "isInitializedSpotKey : " + spotKey, 2, false);


            if (spotKey == null || spotKey.equals("") == true) {

            } else if (spotKey.equals("initialized")) {
                return true;
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

}
