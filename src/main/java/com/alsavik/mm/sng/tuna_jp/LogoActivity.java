/*
 * Plays a logo video and then hands off to the Tuna activity, either when playback completes or on
 * the first touch. onCreate attaches the prepared, completion and touch listeners to the layout's
 * video view. onPause stores the playback position in a static field, and both onResume and the
 * prepared callback seek back to it before starting. When the player is prepared, it is muted
 * unless a JSON settings file in app storage enables effects. startNextActivity launches Tuna with
 * no transition animation and finishes this activity.
 */
package com.alsavik.mm.sng.tuna_jp;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.Scanner;

import org.json.JSONException;
import org.json.JSONObject;

public class LogoActivity extends Activity {
    /**
     * Static, so the position outlives this instance. It is written only in onPause and read by
     * onResume and onPrepared.
     */
    private static int currentPosition;
    private LogoVideoView videoView;
    private String checkFileName = "check.log";
    private boolean touchable = true;

    @Override // android.app.Activity
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_logo);
        // addVideoView has to run before applySkip, because applySkip sets its listener on the
        // view that addVideoView looks up.
        addVideoView();
        applySkip();
    }

    @Override // android.app.Activity
    protected void onNewIntent(Intent intent) {
    }

    @Override // android.app.Activity
    protected void onPause() {
        super.onPause();
        // Saved before pausing so onResume and onPrepared can seek back to the same spot instead
        // of restarting at zero. A finished logo starts at zero the next time.
        currentPosition = isFinishing() ? 0 : this.videoView.getCurrentPosition();
        this.videoView.pause();
    }

    @Override // android.app.Activity
    protected void onResume() {
        super.onResume();
        if (this.videoView == null) {
            finish();
        }
        // On the first resume the video may not be prepared yet, so onPrepared seeks to the same
        // stored position and starts it again.
        this.videoView.seekTo(currentPosition);
        this.videoView.start();
    }

    private void addVideoView() {
        // The guard attaches the listeners only once per instance.
        if (this.videoView == null) {
            this.videoView = (LogoVideoView) findViewById(R.id.videoView);
            this.videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override // android.media.MediaPlayer.OnPreparedListener
                public void onPrepared(MediaPlayer mp) {
                    // The setting is read from disk each time the player is prepared, and muting
                    // sets both channels to zero volume.
                    if (!LogoActivity.this.isEffectEnabled()) {
                        mp.setVolume(0.0f, 0.0f);
                    }
                    // A stored position of zero means play from the start. Any other value is
                    // sought first, so a resumed logo continues where onPause left it.
                    if (LogoActivity.currentPosition == 0) {
                        LogoActivity.this.videoView.start();
                    } else {
                        LogoActivity.this.videoView.seekTo(LogoActivity.currentPosition);
                        LogoActivity.this.videoView.start();
                    }
                }
            });
            this.videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override // android.media.MediaPlayer.OnCompletionListener
                public void onCompletion(MediaPlayer mp) {
                    LogoActivity.this.startNextActivity();
                }
            });
        }
    }

    /**
     * The listener returns false, so the touch is not consumed. It only acts while touchable is
     * true and clears it first, so a skip runs at most once.
     */
    private void applySkip() {
        this.videoView.setOnTouchListener(new View.OnTouchListener() {
            @Override // android.view.View.OnTouchListener
            public boolean onTouch(View v, MotionEvent event) {
                if (LogoActivity.this.touchable) {
                    LogoActivity.this.touchable = false;
                    LogoActivity.this.videoView.stopPlayback();
                    LogoActivity.this.startNextActivity();
                    Log.d("LogoActivity", "Skip Video");
                }
                return false;
            }
        });
    }

    /**
     * Reads player.dat from the app's files directory line by line into one string, parses it as
     * JSON and returns option.effect_enabled. Lines are joined with no separator: the lines
     * {"option": and {"effect_enabled":false}} become {"option":{"effect_enabled":false}}, which
     * returns false. A missing file, or JSON without those keys, is logged and returns true, so
     * sound stays on.
     */
    private boolean isEffectEnabled() {
        String baseDir = getFilesDir().getAbsolutePath();
        String filePath = baseDir + File.separator + "player.dat";
        File jsonFile = new File(filePath);
        try {
            Scanner sc = new Scanner(jsonFile);
            String jsonStr = "";
            while (sc.hasNext()) {
                jsonStr = jsonStr + sc.nextLine();
            }
            sc.close();
            JSONObject jsonObject = new JSONObject(jsonStr);
            return jsonObject.getJSONObject("option").getBoolean("effect_enabled");
        } catch (JSONException e) {
            Log.e("LogoActivity", "IsEffectEnabled Error : " + e.toString());
            return true;
        } catch (FileNotFoundException e2) {
            Log.d("LogoActivity", "IsEffectEnabled Error : " + e2.toString());
            return true;
        }
    }

    private void startNextActivity() {
        Intent intent = new Intent(this, Tuna.class);
        // CLEAR_TOP with SINGLE_TOP makes an existing Tuna in the task drop the activities above
        // it and receive the intent, instead of a second copy being stacked.
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        // Zero resource ids turn off the enter and exit animations, so the cut from logo to game
        // is immediate.
        overridePendingTransition(0, 0);
        // Finishing removes the logo from the back stack, and it makes onPause store position
        // zero.
        finish();
    }
}
