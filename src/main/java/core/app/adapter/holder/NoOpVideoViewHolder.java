package core.app.adapter.holder;

import android.view.View;

/**
 * Placeholder video row: every playback hook does nothing and isPlaying always returns false.
 */
public class NoOpVideoViewHolder extends VideoViewHolder {
    public NoOpVideoViewHolder(View itemView) {
        super(itemView);
    }

    @Override
    public void onReload() {

    }

    @Override
    public void onMessage(String message) {

    }

    @Override
    public void onEvent() {

    }

    @Override
    public void onStart() {

    }

    @Override
    public boolean isPlaying() {
        return false;
    }
}
