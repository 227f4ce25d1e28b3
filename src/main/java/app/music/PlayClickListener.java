/*
 * Handles a tap on a music row. It marks the row selected, refreshes the list, and plays the
 * chosen track through the activity's MediaPlayer. Positions below MUSIC_PATHS.length open a
 * bundled asset by file descriptor. Higher positions subtract that length and play an entry of
 * activity.music by its path.
 */
package app.music;

import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;
import android.view.View;

import com.evsavex.gcprinterassister.PrintMusicActivity;

import java.io.IOException;

public class PlayClickListener implements View.OnClickListener {
    public final MusicAdapter owner;
    public final int position;

    public PlayClickListener(MusicAdapter owner, int position) {
        this.owner = owner;
        this.position = position;
    }

    @Override
    public void onClick(View view) {
        // host must be a PrintMusicActivity.MusicSelectListener. Any other HostHolder makes this
        // cast throw.
        PrintMusicActivity activity = ((PrintMusicActivity.MusicSelectListener) this.owner.host).activity;
        MusicAdapter adapter = activity.musicAdapter;
        adapter.selected = position;
        // Rebinds every row, so the previously checked radio button is cleared.
        adapter.notifyDataSetChanged();
        String name = activity.className;
        activity.selectedIndex = position;
        if (null == activity.mediaPlayer)
            activity.mediaPlayer = new MediaPlayer();
        // A player that is still playing is stopped and released, and a new instance takes its
        // place.
        if (activity.mediaPlayer.isPlaying()) {
            activity.mediaPlayer.stop();
            activity.mediaPlayer.release();
            activity.mediaPlayer = null;
            activity.mediaPlayer = new MediaPlayer();
        }
        if (activity.selectedIndex < PrintMusicActivity.MUSIC_PATHS.length) {
            if (activity.mediaPlayer == null)
                return;
            try {
                activity.path = PrintMusicActivity.MUSIC_PATHS[position];
                // The path is recorded before the asset is opened, so it stays changed even if
                // opening or playback fails.
                AssetFileDescriptor assetFileDescriptor = activity.getAssets().openFd(PrintMusicActivity.MUSIC_PATHS[position]);
                try {
                    // reset returns the player to the idle state, which setDataSource requires
                    // when it already has a source.
                    activity.mediaPlayer.reset();
                    activity.mediaPlayer.setDataSource(assetFileDescriptor.getFileDescriptor(),
                            assetFileDescriptor.getStartOffset(), assetFileDescriptor.getLength());
                } finally {
                    // Closed whether or not setDataSource succeeded.
                    assetFileDescriptor.close();
                }
                // prepare is synchronous and blocks the click thread until the file is ready.
                activity.mediaPlayer.prepare();
                activity.mediaPlayer.start();
            } catch (IOException e) {
                // Failures are only logged. The selection and path stay updated with nothing
                // playing.
                e.printStackTrace();
            }
        } else {
            // For example, with 3 bundled paths, position 4 plays entry 1 of activity.music.
            int customIndex = activity.selectedIndex - PrintMusicActivity.MUSIC_PATHS.length;
            if (activity.mediaPlayer == null)
                return;
            try {
                activity.path = activity.music.get(customIndex).path;
                activity.mediaPlayer.reset();
                activity.mediaPlayer.setDataSource(activity.music.get(customIndex).path);
                activity.mediaPlayer.prepare();
                activity.mediaPlayer.start();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
}
