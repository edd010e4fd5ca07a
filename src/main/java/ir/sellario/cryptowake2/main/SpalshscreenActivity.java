/*
 * Shows a full-screen VideoView as a splash and opens MainActivity when playback completes, when
 * the screen is touched, or when setup throws.
 */
package ir.sellario.cryptowake2.main;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.MotionEvent;
import android.widget.VideoView;

public class SpalshscreenActivity extends Activity {

    private void openMainActivity() {
        // Completion and touch can both fire; this guard makes sure MainActivity starts only once.
        if (isFinishing()) return;
        startActivity(new Intent(this, MainActivity.class));
        finish();
    }

    private void onVideoCompleted(MediaPlayer mediaPlayer) {
        openMainActivity();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            VideoView videoView = new VideoView(this);
            setContentView(videoView);
            videoView.setOnCompletionListener(this::onVideoCompleted);
            videoView.start();
        } catch (Exception e) {
            openMainActivity();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Every touch event, including moves and releases, triggers the skip; the isFinishing
        // guard turns repeats into no-ops.
        openMainActivity();
        return true;
    }
}
