// Stand-in for Google Play Games' AchievementsClient: unlocks and steps kept per account in
// SharedPreferences; the achievements screen is an Intent carrying them.
package com.google.android.gms.games;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.Task;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public class AchievementsClient {
    /** Preference key prefixes in the account's file; the achievement id follows. */
    public static final String KEY_UNLOCKED = "achievement.unlocked.";
    public static final String KEY_STEPS = "achievement.steps.";

    private static final String TAG = "AchievementsClient";

    private final Context context;
    private final GoogleSignInAccount account;

    AchievementsClient(Context context, GoogleSignInAccount account) {
        this.context = context;
        this.account = account;
    }

    /** Marks the achievement unlocked; dropped (logged) when Play services or the sign-in are missing. */
    public void unlock(String id) {
        if (!usable("unlock " + id)) {
            return;
        }
        Games.playerData(context, account).edit().putBoolean(KEY_UNLOCKED + id, true).commit();
    }

    /** Adds numSteps (> 0) to the achievement's steps. */
    public void increment(String id, int numSteps) {
        if (numSteps <= 0) {
            throw new IllegalArgumentException("numSteps must be > 0, was " + numSteps);
        }
        if (!usable("increment " + id)) {
            return;
        }
        SharedPreferences data = Games.playerData(context, account);
        long steps = (long) data.getInt(KEY_STEPS + id, 0) + numSteps;
        // Steps are capped only at Integer.MAX_VALUE. No total is known here, so reaching it never
        // unlocks the achievement, unlike Play Games.
        data.edit().putInt(KEY_STEPS + id, (int) Math.min(Integer.MAX_VALUE, steps)).commit();
    }

    /** Raises the achievement's steps to numSteps (> 0); steps never go down. */
    public void setSteps(String id, int numSteps) {
        if (numSteps <= 0) {
            throw new IllegalArgumentException("numSteps must be > 0, was " + numSteps);
        }
        if (!usable("setSteps " + id)) {
            return;
        }
        SharedPreferences data = Games.playerData(context, account);
        if (numSteps > data.getInt(KEY_STEPS + id, 0)) {
            data.edit().putInt(KEY_STEPS + id, numSteps).commit();
        }
    }

    /**
     * An ACTION_SHOW_ACHIEVEMENTS Intent with the account's unlocked ids and steps; a failed Task
     * (ApiException with the ConnectionResult code or SIGN_IN_REQUIRED) when it cannot be shown.
     */
    public Task<Intent> getAchievementsIntent() {
        int status = Games.status(context, account);
        if (status != ConnectionResult.SUCCESS) {
            return Task.forException(new ApiException(status, "cannot show achievements"));
        }
        List<String> unlocked = new ArrayList<String>();
        Bundle steps = new Bundle();
        for (Map.Entry<String, ?> e : Games.playerData(context, account).getAll().entrySet()) {
            String key = e.getKey();
            if (key.startsWith(KEY_UNLOCKED) && Boolean.TRUE.equals(e.getValue())) {
                unlocked.add(key.substring(KEY_UNLOCKED.length()));
            } else if (key.startsWith(KEY_STEPS) && e.getValue() instanceof Integer) {
                steps.putInt(key.substring(KEY_STEPS.length()), (Integer) e.getValue());
            }
        }
        Collections.sort(unlocked);
        Intent intent = new Intent(Games.ACTION_SHOW_ACHIEVEMENTS);
        intent.setPackage(GoogleApiAvailability.GOOGLE_PLAY_SERVICES_PACKAGE);
        intent.putExtra(Games.EXTRA_ACCOUNT_NAME, account.getAccount().name);
        intent.putExtra(Games.EXTRA_UNLOCKED_ACHIEVEMENTS, unlocked.toArray(new String[0]));
        intent.putExtra(Games.EXTRA_ACHIEVEMENT_STEPS, steps);
        return Task.forResult(intent);
    }

    private boolean usable(String what) {
        int status = Games.status(context, account);
        if (status != ConnectionResult.SUCCESS) {
            Log.w(TAG, what + " dropped: status " + status);
            return false;
        }
        return true;
    }
}
