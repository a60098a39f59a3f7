/*
 * Stores and reads app settings through Android SharedPreferences, using a lazily created
 * singleton and a separate preference file for each concern: the latest participated key, per-key
 * completion flags, a guide flag, and JSON records keyed by package name. Typed put, get and clear
 * helpers work on any preference file the caller names. Every read and write method opens its file
 * with MODE_PRIVATE on each call and saves with commit(), so writes finish before the method
 * returns. Each of those methods swallows all exceptions, so getters fall back to their default
 * and setters do nothing on failure.
 */
package com.igaworks.adpopcorn.cores;

import android.content.Context;
import android.content.SharedPreferences;

import com.igaworks.adpopcorn.cores.common.LogHelper;

import org.json.JSONObject;

public class SharedPreferenceHelper {

    private final String tag = "SharedPreferenceHelper";

    private final String latestCKeyPrefsName = "latestCKey";
    private final String latestParticipateCKeyName = "latestParticipateCKey";

    private final String completeFlagPrefsName = "completeFlag";

    private final String guideKeyName = "guideKey";

    private final String checkCPIListPrefsName = "checkCPIList";

    /**
     * Created on the first getInstance() call; every later call returns the same object, whose
     * only state is the constant file and key names.
     */
    private static SharedPreferenceHelper instance = null;
    public static SharedPreferenceHelper getInstance() {
        if(instance == null) {
            instance = new SharedPreferenceHelper();
        }
        return instance;
    }

    /*latestCKeyPrefsName From here*/
    public String getLatestParticipateCKey(Context context) {
        // Returns "" both when no key was ever saved and when the read fails, so callers cannot
        // tell the two apart.
        String rv = "";
        try {
            SharedPreferences prefs = context.getSharedPreferences(latestCKeyPrefsName, context.MODE_PRIVATE);
            rv = prefs.getString(latestParticipateCKeyName, "");
        } catch (Exception e) {

        }
        return rv;
    }

    public void setLatestParticipateCKey(Context context, String value) {
        try{
            SharedPreferences.Editor prefsEditor = context.getSharedPreferences(latestCKeyPrefsName, context.MODE_PRIVATE).edit();
            prefsEditor.putString(latestParticipateCKeyName, value);
            // commit() writes to disk before returning; its boolean success result is not checked.
            prefsEditor.commit();
        } catch (Exception e) {

        }
    }
    /*To here*/

    /*completeFlagPrefsName From here*/
    public void setCompleteFlag(Context context, String CKey) {
        try{
            // A null or empty key is skipped, so no flag is stored under an empty name.
            if(CKey != null && CKey.length() > 0) {
                SharedPreferences.Editor prefsEditor = context.getSharedPreferences(completeFlagPrefsName, context.MODE_PRIVATE).edit();

                // Only true is ever written; a key never set reads as false, so clearCompleteFlags
                // is the only way to turn flags back off.
                prefsEditor.putBoolean(CKey, true);

                prefsEditor.commit();
            }
        } catch (Exception e) {

        }
    }

    public boolean getCompleteFlag(Context context, String CKey) {
        boolean rv = false;
        try{
            // Mirrors the setter's guard, so null or empty keys return false without opening the
            // preference file.
            if(CKey == null) {
                return false;
            } else if(CKey.length() <= 0) {
                return false;
            }

            SharedPreferences prefs = context.getSharedPreferences(completeFlagPrefsName, context.MODE_PRIVATE);
            rv = prefs.getBoolean(CKey, false);
        } catch (Exception e) {

        }
        return rv;
    }

    public void clearCompleteFlags(Context context) {
        try{
            SharedPreferences.Editor prefsEditor = context.getSharedPreferences(completeFlagPrefsName, context.MODE_PRIVATE).edit();
            // clear() removes every flag in the completeFlag file at once, not a single key.
            prefsEditor.clear();
            prefsEditor.commit();
        } catch (Exception e) {

        }
    }
    /*To here*/

    /*guideKeyName From here*/
    public boolean getGuideFlag(Context context) {
        // Defaults to true, so the guide counts as enabled until disableGuide has stored false.
        boolean rv = true;
        try{
            // guideKeyName serves as both the file name and the key inside it.
            SharedPreferences prefs = context.getSharedPreferences(guideKeyName, context.MODE_PRIVATE);
            rv = prefs.getBoolean(guideKeyName, true);
        } catch (Exception e) {

        }
        return rv;
    }

    public void disableGuide(Context context) {
        try{
            SharedPreferences.Editor prefsEditor = context.getSharedPreferences(guideKeyName, context.MODE_PRIVATE).edit();
            prefsEditor.putBoolean(guideKeyName, false);
            prefsEditor.commit();
        } catch (Exception e) {

        }
    }
    /*To here*/

    /*checkCPIListPrefsName From here*/
    public void saveCPICheckInfo(Context context, String packagename, String authkey, String sign, String campaignkey) {
        try {
            LogHelper.log(context, tag, "savedCPICheckAppName = " + packagename, (byte)3);
            SharedPreferences savedCPIList = context.getSharedPreferences(checkCPIListPrefsName, context.MODE_PRIVATE);
            // The four values are saved as one JSON string under the package name, so saving again
            // for the same package replaces the earlier record.
            JSONObject cpiInfo = new JSONObject();
            cpiInfo.put("packageName", packagename);
            cpiInfo.put("authkey", authkey);
            cpiInfo.put("sign", sign);
            cpiInfo.put("campaignkey", campaignkey);
            SharedPreferences.Editor editor = savedCPIList.edit();
            editor.putString(packagename, cpiInfo.toString());
            editor.commit();
        } catch (Exception e) {

        }
    }

    public String removeCPICheckInfo(Context context, String packagename) {
        String rv = "";
        try {
            SharedPreferences savedCPIList = context.getSharedPreferences(checkCPIListPrefsName, context.MODE_PRIVATE);
            // The stored string, or "" when there is none, is returned even when the entry is not
            // removed.
            rv = savedCPIList.getString(packagename, "");
            if(rv != null && rv.length() > 0) {
                JSONObject storedInfo = new JSONObject(rv);
                // The entry is removed only when the parsed object has a "packageName" key. A value
                // that does not parse throws, which is swallowed, and the entry is left in place.
                if(storedInfo.has("packageName")) {
                    SharedPreferences.Editor editor = savedCPIList.edit();
                    editor.remove(packagename);
                    editor.commit();
                }
            }
        } catch (Exception e) {

        }
        return rv;
    }
    /*To here*/

    public void putString(Context context, String prefsName, String key, String value) {
        try {
            // prefsName selects the file, so these helpers can also read or write the files used
            // above, such as "completeFlag".
            SharedPreferences.Editor prefsEditor = context.getSharedPreferences(prefsName, context.MODE_PRIVATE).edit();
            prefsEditor.putString(key, value);
            prefsEditor.commit();
        } catch (Exception e) {

        }
    }
    public String getString(Context context, String prefsName, String key, String defValue) {
        // Starting from defValue makes a failed read return the caller's default.
        String rv = defValue;
        try {
            SharedPreferences prefs = context.getSharedPreferences(prefsName, context.MODE_PRIVATE);
            rv = prefs.getString(key, defValue);

        } catch (Exception e) {

        }

        return rv;
    }

    public void putInt(Context context, String prefsName, String key, int value) {
        try {
            SharedPreferences.Editor prefsEditor = context.getSharedPreferences(prefsName, context.MODE_PRIVATE).edit();
            prefsEditor.putInt(key, value);
            prefsEditor.commit();
        } catch (Exception e) {

        }
    }

    public int getInt(Context context, String prefsName, String key, int defValue) {
        int rv = defValue;
        try {
            SharedPreferences prefs = context.getSharedPreferences(prefsName, context.MODE_PRIVATE);
            // If the key holds a value of another type, SharedPreferences throws
            // ClassCastException; it is caught, and defValue is returned.
            rv = prefs.getInt(key, defValue);

        } catch (Exception e) {

        }

        return rv;
    }

    public void putBoolean(Context context, String prefsName, String key, boolean value) {
        try {
            SharedPreferences.Editor prefsEditor = context.getSharedPreferences(prefsName, context.MODE_PRIVATE).edit();
            prefsEditor.putBoolean(key, value);
            prefsEditor.commit();
        } catch (Exception e) {

        }
    }

    public boolean getBoolean(Context context, String prefsName, String key, boolean defValue) {
        boolean rv = defValue;

        try {
            SharedPreferences prefs = context.getSharedPreferences(prefsName, context.MODE_PRIVATE);
            rv = prefs.getBoolean(key, defValue);

        } catch (Exception e) {

        }
        return rv;
    }

    public void clearPreferences(Context context, String prefsName) {
        try {
            // Removes every key in the named file, whatever type each key holds.
            SharedPreferences.Editor editor = context.getSharedPreferences(prefsName, context.MODE_PRIVATE).edit();
            editor.clear();
            editor.commit();
        } catch (Exception e) {

        }
    }
}
