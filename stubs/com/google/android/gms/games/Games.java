// Stand-in for Google Play Games' Games entry point: hands out achievement and leaderboard clients
// whose data is kept per signed-in account in SharedPreferences.
package com.google.android.gms.games;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.api.CommonStatusCodes;

public final class Games {
    /** Action of the Intent getAchievementsIntent() gives (package com.google.android.gms). */
    public static final String ACTION_SHOW_ACHIEVEMENTS = "com.google.android.gms.games.SHOW_ACHIEVEMENTS";
    /** Action of the Intents getAllLeaderboardsIntent()/getLeaderboardIntent() give. */
    public static final String ACTION_SHOW_LEADERBOARDS = "com.google.android.gms.games.SHOW_LEADERBOARDS";
    /** Extra: the signed-in account's name the screen is for. */
    public static final String EXTRA_ACCOUNT_NAME = "com.google.android.gms.games.ACCOUNT_NAME";
    /** Extra (String[], sorted): the ids of unlocked achievements. */
    public static final String EXTRA_UNLOCKED_ACHIEVEMENTS = "com.google.android.gms.games.UNLOCKED_ACHIEVEMENTS";
    /** Extra (Bundle id -> int): the steps reached in incremental achievements. */
    public static final String EXTRA_ACHIEVEMENT_STEPS = "com.google.android.gms.games.ACHIEVEMENT_STEPS";
    /** Extra (Bundle id -> long): the best score submitted to each leaderboard shown. */
    public static final String EXTRA_LEADERBOARD_SCORES = "com.google.android.gms.games.LEADERBOARD_SCORES";
    /** Extra: the one leaderboard getLeaderboardIntent(id) shows. */
    public static final String EXTRA_LEADERBOARD_ID = "com.google.android.gms.games.LEADERBOARD_ID";
    /** Prefix of the SharedPreferences file holding an account's data; the account name follows. */
    public static final String PREFS_PREFIX = "com.google.android.gms.games.";

    private Games() {
    }

    public static AchievementsClient getAchievementsClient(Context context, GoogleSignInAccount account) {
        return new AchievementsClient(context, checkAccount(account));
    }

    public static LeaderboardsClient getLeaderboardsClient(Context context, GoogleSignInAccount account) {
        return new LeaderboardsClient(context, checkAccount(account));
    }

    private static GoogleSignInAccount checkAccount(GoogleSignInAccount account) {
        if (account == null) {
            throw new NullPointerException("GoogleSignInAccount must not be null");
        }
        return account;
    }

    /**
     * SUCCESS when Play services are there and account is the one signed in now; otherwise the
     * ConnectionResult code, or SIGN_IN_REQUIRED.
     */
    static int status(Context context, GoogleSignInAccount account) {
        int availability = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(context);
        if (availability != ConnectionResult.SUCCESS) {
            return availability;
        }
        GoogleSignInAccount current = GoogleSignIn.getLastSignedInAccount(context);
        if (current == null || !current.getAccount().equals(account.getAccount())) {
            return CommonStatusCodes.SIGN_IN_REQUIRED;
        }
        return ConnectionResult.SUCCESS;
    }

    static SharedPreferences playerData(Context context, GoogleSignInAccount account) {
        return context.getSharedPreferences(PREFS_PREFIX + account.getAccount().name, Context.MODE_PRIVATE);
    }
}
