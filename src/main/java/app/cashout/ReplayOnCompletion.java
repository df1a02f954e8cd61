/*
 * Completion listener that moves a finished MediaPlayer back to position 0. It does not call
 * start, so playback stays stopped until it is started again.
 */
package app.cashout;

import android.media.MediaPlayer;

import com.fenbera.tower.rush5.app.presentation.RegistrationActivity;

public final class ReplayOnCompletion implements MediaPlayer.OnCompletionListener {

    @Override
    public void onCompletion(MediaPlayer player) {
        int result;
        result = RegistrationActivity.initialState;
        player.seekTo(0);
    }
}
