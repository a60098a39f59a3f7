// Stand-in for Google Play Games' LeaderboardsClient: each leaderboard's best score kept per account
// in SharedPreferences; the leaderboard screens are Intents carrying them.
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

import java.util.Map;

public class LeaderboardsClient {
    /** Preference key prefix in the account's file; the leaderboard id follows. */
    public static final String KEY_SCORE = "leaderboard.score.";

    private static final String TAG = "LeaderboardsClient";

    private final Context context;
    private final GoogleSignInAccount account;

    LeaderboardsClient(Context context, GoogleSignInAccount account) {
        this.context = context;
        this.account = account;
    }

    /** Keeps score when it beats the account's best on that leaderboard; dropped when not usable. */
    public void submitScore(String leaderboardId, long score) {
        int status = Games.status(context, account);
        if (status != ConnectionResult.SUCCESS) {
            Log.w(TAG, "submitScore " + leaderboardId + " dropped: status " + status);
            return;
        }
        SharedPreferences data = Games.playerData(context, account);
        String key = KEY_SCORE + leaderboardId;
        // Here a higher score always wins. Play Games leaderboards can be set so a lower score is
        // better, and they keep bests per time span.
        if (!data.contains(key) || score > data.getLong(key, Long.MIN_VALUE)) {
            data.edit().putLong(key, score).commit();
        }
    }

    /** An ACTION_SHOW_LEADERBOARDS Intent with the best score on every leaderboard. */
    public Task<Intent> getAllLeaderboardsIntent() {
        return leaderboardIntent(null);
    }

    /** An ACTION_SHOW_LEADERBOARDS Intent for one leaderboard (EXTRA_LEADERBOARD_ID). */
    public Task<Intent> getLeaderboardIntent(String leaderboardId) {
        if (leaderboardId == null) {
            throw new NullPointerException("leaderboardId");
        }
        return leaderboardIntent(leaderboardId);
    }

    private Task<Intent> leaderboardIntent(String onlyId) {
        int status = Games.status(context, account);
        if (status != ConnectionResult.SUCCESS) {
            return Task.forException(new ApiException(status, "cannot show leaderboards"));
        }
        Bundle scores = new Bundle();
        for (Map.Entry<String, ?> e : Games.playerData(context, account).getAll().entrySet()) {
            String key = e.getKey();
            if (key.startsWith(KEY_SCORE) && e.getValue() instanceof Long) {
                String id = key.substring(KEY_SCORE.length());
                if (onlyId == null || onlyId.equals(id)) {
                    scores.putLong(id, (Long) e.getValue());
                }
            }
        }
        Intent intent = new Intent(Games.ACTION_SHOW_LEADERBOARDS);
        intent.setPackage(GoogleApiAvailability.GOOGLE_PLAY_SERVICES_PACKAGE);
        intent.putExtra(Games.EXTRA_ACCOUNT_NAME, account.getAccount().name);
        if (onlyId != null) {
            intent.putExtra(Games.EXTRA_LEADERBOARD_ID, onlyId);
        }
        intent.putExtra(Games.EXTRA_LEADERBOARD_SCORES, scores);
        return Task.forResult(intent);
    }
}
