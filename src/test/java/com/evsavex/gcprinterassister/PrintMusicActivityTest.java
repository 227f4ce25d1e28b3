package com.evsavex.gcprinterassister;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.evsavex.gcbasedialog.dialog.SuperAlertDialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import app.core.AppSettings;
import app.core.BaseApplication;
import app.core.PrinterSettings;
import app.download2.TimerManager;
import app.settings.SettingsManager;

@RunWith(RobolectricTestRunner.class)
public class PrintMusicActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private ActivityController<PrintMusicActivity> controller;

    /** The file picker's side: a document provider that knows where its files lie. */
    public static class PickerProvider extends ContentProvider {
        static String path;

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] p, String s, String[] a, String o) {
            MatrixCursor cursor = new MatrixCursor(new String[]{MediaStore.MediaColumns.DATA});
            cursor.addRow(new Object[]{path});
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String s, String[] a) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues v, String s, String[] a) {
            return 0;
        }
    }

    @Before
    public void setUp() throws InterruptedException {
        // The app's start reads the settings in a background task; let it finish first.
        for (int i = 0; i < 400 && app instanceof BaseApplication && !BaseApplication.initialized; i++) {
            Thread.sleep(50);
        }
        if (TimerManager.getInstance().context == null) {
            TimerManager.getInstance().context = app;
        }
        restart();
        Robolectric.setupContentProvider(PickerProvider.class, "picker");
        // The device plays any sound it is handed for 300 ms.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(300, 0));
    }

    /** A new start: fresh settings read back from what was saved, then applied by the app. */
    private void restart() {
        SettingsManager manager = new SettingsManager(app);
        if (app instanceof SettingsManager.Callback) {
            manager.callback = (SettingsManager.Callback) app;
        }
        manager.settings.put(1, new PrinterSettings());
        manager.settings.put(2, new AppSettings());
        BaseApplication.settingsManager = manager;
        manager.register();
    }

    private PrintMusicActivity open() {
        controller = Robolectric.buildActivity(PrintMusicActivity.class).setup();
        idle();
        return controller.get();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static RecyclerView.ViewHolder row(PrintMusicActivity activity, int position) {
        activity.recyclerView.scrollToPosition(position);
        idle();
        activity.recyclerView.measure(0, 0);
        activity.recyclerView.layout(0, 0, 480, 800);
        return activity.recyclerView.findViewHolderForAdapterPosition(position);
    }

    private static void tap(PrintMusicActivity activity, int position) {
        row(activity, position).itemView.performClick();
        idle();
    }

    private static SuperAlertDialog backAndAnswer(PrintMusicActivity activity, int button) {
        activity.onBackPressed();
        idle();
        SuperAlertDialog dialog = (SuperAlertDialog) ShadowDialog.getLatestDialog();
        if (dialog != null && button != 0) {
            dialog.findViewById(button).performClick();
            idle();
        }
        return dialog;
    }

    private File wav(String name) throws IOException {
        File file = new File(app.getFilesDir(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(new byte[]{'R', 'I', 'F', 'F'});
        }
        return file;
    }

    /** Imports a file through the picker's answer: a content Uri whose data column is the path. */
    private static void pick(PrintMusicActivity activity, String path) {
        activity.tb.getMenu().performIdentifierAction(R.id.item_import, 0);
        Intent request = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, request.getAction());
        PickerProvider.path = path;
        shadowOf(activity).receiveResult(request, Activity.RESULT_OK,
                new Intent().setData(Uri.parse("content://picker/doc/1")));
        idle();
    }

    @Test
    public void choosingSoundThreeAndSavingSurvivesARestart() {
        PrintMusicActivity activity = open();
        assertEquals(10, activity.musicAdapter.getItemCount());
        assertEquals("music3", ((TextView) row(activity, 2).itemView.findViewById(R.id.item_music_name)).getText());

        tap(activity, 2);
        assertEquals(2, activity.selectedIndex);
        assertTrue(activity.mediaPlayer.isPlaying());

        backAndAnswer(activity, R.id.confirm_button);
        assertTrue(activity.isFinishing());
        assertEquals("music/music3.wav", BaseApplication.getFileSettings().getMusicPath());
        assertEquals(2, BaseApplication.getDeviceSettings().getIntSetting(10));
        controller.destroy();

        restart();
        assertEquals("music/music3.wav", BaseApplication.getFileSettings().getMusicPath());
        assertEquals(2, BaseApplication.getDeviceSettings().getIntSetting(10));
        PrintMusicActivity again = open();
        assertEquals(2, again.musicAdapter.selected);
        assertTrue(((RadioButton) row(again, 2).itemView.findViewById(R.id.item_music_radio)).isChecked());
        assertFalse(((RadioButton) row(again, 0).itemView.findViewById(R.id.item_music_radio)).isChecked());
    }

    @Test
    public void anImportedWavIsListedPlayedAndChosen() throws IOException {
        File tone = wav("Doorbell.wav");
        PrintMusicActivity activity = open();
        pick(activity, tone.getPath());

        assertEquals(11, activity.musicAdapter.getItemCount());
        assertEquals("Doorbell", ((TextView) row(activity, 10).itemView.findViewById(R.id.item_music_name)).getText());
        assertTrue(BaseApplication.getDeviceSettings().getStringSetting(13).endsWith(";" + tone.getPath()));

        tap(activity, 10);
        assertEquals(DataSource.toDataSource(tone.getPath()), shadowOf(activity.mediaPlayer).getDataSource());
        backAndAnswer(activity, R.id.confirm_button);
        assertEquals(tone.getPath(), BaseApplication.getFileSettings().getMusicPath());
        controller.destroy();

        restart();
        assertEquals(11, open().musicAdapter.getItemCount());
    }

    /** The app's own start; its main looper is never idled here (it would re-enter it for good). */
    @Test
    @Config(application = MyApplication.class)
    public void aStartMapsTheStoredSoundIndexBackToItsPath() {
        BaseApplication.getDeviceSettings().setIntSetting(10, 4);
        BaseApplication.getDeviceSettings().setIntSetting(6, 3);
        BaseApplication.getFileSettings().setMusicPath("elsewhere.wav");
        BaseApplication.settingsManager.save();
        restart();
        assertEquals("music/music5.wav", BaseApplication.getFileSettings().getMusicPath());
        // Indices past the end of MUSIC_PATHS and ColumSpacingScale take the last entry.
        assertEquals("0.016", BaseApplication.getFileSettings().getScale());
        BaseApplication.getDeviceSettings().setIntSetting(10, 12);
        BaseApplication.settingsManager.save();
        restart();
        assertEquals("music/music10.wav", BaseApplication.getFileSettings().getMusicPath());
    }

    @Test
    public void importRefusesOtherFilesRepeatsAndUnknownUris() throws IOException {
        File tone = wav("a.wav");
        PrintMusicActivity activity = open();
        pick(activity, tone.getPath());
        String stored = BaseApplication.getDeviceSettings().getStringSetting(13);

        pick(activity, tone.getPath());
        pick(activity, wav("notes.txt").getPath());
        assertEquals(11, activity.musicAdapter.getItemCount());
        assertEquals(stored, BaseApplication.getDeviceSettings().getStringSetting(13));
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Already added"));

        pick(activity, null);
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("The music path is not supported"));
        assertEquals(11, activity.musicAdapter.getItemCount());
    }

    @Test
    public void leavingWithAnUnsavedChoiceAsksFirst() {
        PrintMusicActivity activity = open();
        // Nothing changed: leaves at once.
        assertNull(backAndAnswer(activity, 0));
        assertTrue(activity.isFinishing());
        controller.destroy();

        activity = open();
        tap(activity, 4);
        SuperAlertDialog dialog = backAndAnswer(activity, 0);
        assertTrue(dialog.isShowing());
        assertFalse(activity.isFinishing());
        dialog.findViewById(R.id.cancel_button).performClick();
        idle();
        assertTrue(activity.isFinishing());
        assertEquals("music/music1.wav", BaseApplication.getFileSettings().getMusicPath());
        assertEquals(0, BaseApplication.getDeviceSettings().getIntSetting(10));
    }
}
