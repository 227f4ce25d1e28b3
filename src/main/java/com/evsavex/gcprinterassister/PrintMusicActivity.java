/*
 * Screen for choosing the notification sound from 10 built-in tones plus MP3 or WAV files the user
 * has imported. initData reads the saved music path and string setting 13 (imported paths
 * separated by ";"), builds the imported list, finds which list position the saved path occupies,
 * and fills a RecyclerView adapter with names in the order built-ins then imports. The toolbar's
 * import item opens a system file picker; onActivityResult adds a new matching file to setting 13
 * and rebuilds the names. Leaving through back or the home arrow compares selectedIndex with
 * initialIndex and, if they differ, asks whether to save before writing the choice to the settings
 * and releasing any media player.
 */
package com.evsavex.gcprinterassister;

import android.content.Intent;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.evsavex.gcbasedialog.base.BaseActivity;
import com.evsavex.gcbasedialog.dialog.SuperAlertDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import app.music.MusicAdapter;
import concat.StringConcat;
import app.core.BaseApplication;
import app.crash.UriPathHelper;
import app.callback.HostHolder;
import app.log.Logger;
import model.MusicItem;
import app.util.NetworkUtils;
import app.text.TextBuilder;
import app.download2.TimerManager;

public class PrintMusicActivity extends BaseActivity {
    /**
     * Positions 0–9 of the adapter list are these paths in this order; a built-in choice is stored
     * as int setting 10, which MyApplication.applyDeviceSettings reads back into this same array.
     */
    public static final String[] MUSIC_PATHS = {"music/music1.wav", "music/music2.wav", "music/music3.wav", "music/music4.wav", "music/music5.wav", "music/music6.wav", "music/music7.wav", "music/music8.wav", "music/music9.wav", "music/music10.wav"};

    public MusicAdapter musicAdapter;
    public Toolbar tb;
    public RecyclerView recyclerView;

    /**
     * Built-in names first, then one per music entry in the same order, so list position p is
     * MUSIC_PATHS[p] for p < 10 and music.get(p - 10) otherwise.
     */
    public List<String> musicNames = new ArrayList<>();

    /**
     * Position of the saved sound when the screen opened; it stays 0 if the saved path matches no
     * entry.
     */
    public int initialIndex = 0;
    /**
     * Current choice; leaving with a value different from initialIndex brings up the save prompt.
     */
    public int selectedIndex;

    public MediaPlayer mediaPlayer;
    /**
     * Saved music path; the local variables named path inside the loading loops below shadow this
     * field.
     */
    public String path;
    //已导入的音频名称与路径数据
    public List<MusicItem> music = new ArrayList<>();

    @Override
    public int getLayoutId() {
        return R.layout.activity_print_music;
    }

    @Override
    public void initViews() {
        recyclerView = findViewById(R.id.print_music_recyclerview);
        tb = findViewById(R.id.toolbar2);
    }

    @Override
    public void initData(Bundle bundle) {
        setSupportActionBar(tb);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setTitle(R.string.music);
        }
        path = BaseApplication.getFileSettings().getMusicPath();
        //已导入的音频文件路径，以;分隔
        String permMap = BaseApplication.getDeviceSettings().getStringSetting(13);
        // A null setting becomes "", and the isEmpty check below then skips both loading passes,
        // leaving music empty.
        if(TextUtils.isEmpty(permMap)){
            permMap = "";
        }

        //将已导入的音频文件填入集合
        if(!TextUtils.isEmpty(permMap)){
            Log.d(className, "music path:"+permMap);
            // Each ";"-separated entry is kept only if the file exists and the text from the last
            // "." of its path is ".MP3" or ".WAV" in any case.
            String[] itemPath = permMap.split(";");
            for (String temp : itemPath) {
                if(temp == null){
                    continue;
                }
                File file = new File(temp);
                if(file.exists()){
                    String path = file.getPath();
                    if(path.contains(".")) {
                        String type = NetworkUtils.substringFrom(path,path.lastIndexOf("."));
                        // The display name is the file name up to its last dot, so "Song.mp3"
                        // shows as "Song".
                        if (type.toUpperCase().equals(".MP3") || type.toUpperCase().equals(".WAV")) {
                            //截取文件的名字 .mp3
                            String name = NetworkUtils.substringRange(file.getName(),0, file.getName().lastIndexOf("."));
                            MusicItem item = new MusicItem();
                            item.name = name;
                            item.path = file.getPath();
                            music.add(item);
                        }
                    }

                }
            }

            //按目录获取
            File file = new File(permMap);
            // When the whole setting value names an existing directory, music.clear() throws away
            // the per-entry results and the directory's MP3 and WAV files are listed instead.
            if(file.exists()){
                File[] files = file.listFiles();
                music.clear();
                if(files.length > 0) {
                    for (File musicFile : files) {
                        if (musicFile == null || !musicFile.exists()) {
                            continue;
                        }
                        Log.d(className, TextBuilder.create("music file name :--->").append(musicFile.getName()).toString());
                        String name = musicFile.getName();
                        String path = musicFile.getPath();
                        if(path.contains(".")) {
                            String type = NetworkUtils.substringFrom(path, path.lastIndexOf("."));
                            if (type.toUpperCase().equals(".MP3") || type.toUpperCase().equals(".WAV")) {
                                //截取文件的名字 .mp3
                                name = NetworkUtils.substringRange(musicFile.getName(), 0, musicFile.getName().lastIndexOf("."));
                                MusicItem item = new MusicItem();
                                item.name = name;
                                item.path = musicFile.getPath();
                                music.add(item);
                            }
                        }
                    }
                }
            }

        }


        if (!TextUtils.isEmpty(path)) {

            // Built-ins are checked first; a match in the imported list below overrides it.
            for (int i = 0; i < 10; i++) {
                if (path.equals(MUSIC_PATHS[i])) {
                    selectedIndex = initialIndex = i;
                    break;
                }
            }

            if (music != null) {
                for (int j = 0; j < music.size(); j++) {
                    if (path.equals(music.get(j).path)) {
                        // Imported entries sit after the 10 built-ins, so the second imported file
                        // (j = 1) gets index 11.
                        selectedIndex = initialIndex = MUSIC_PATHS.length + j;
                        break;
                    }
                }
            }

        } else {
            // With no saved path, the first built-in is stored as both the path and int setting 10
            // and saved; initialIndex stays 0, so no prompt appears unless the user picks another
            // sound.
            BaseApplication.getFileSettings().setMusicPath(MUSIC_PATHS[0]);
            BaseApplication.getDeviceSettings().setIntSetting(10, 0);
            BaseApplication.settingsManager.save();
            selectedIndex = 0;
        }
        for (int j = 0; j < 10; j++) {
            // The range 6 to length - 4 spans "music3" inside "music/music3.wav", dropping the
            // folder and extension.
            musicNames.add(NetworkUtils.substringRange(MUSIC_PATHS[j], 6, MUSIC_PATHS[j].length() - 4));
        }
        if(music != null){
            for (MusicItem music1 : music) {
                musicNames.add(music1.name);
            }
        }
        recyclerView.addItemDecoration(new DividerItemDecoration(this, 1));
        LinearLayoutManager layoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        int colorIndicator = Color.parseColor("#33da33");
        // The adapter is given TimerManager's context rather than this activity.
        musicAdapter = new MusicAdapter(TimerManager.getInstance().context, musicNames, colorIndicator);
        recyclerView.setAdapter(musicAdapter);
        // The selection is set after the adapter is attached, and notifyDataSetChanged redraws so
        // the highlight shows on the saved entry.
        musicAdapter.selected = selectedIndex;
        musicAdapter.notifyDataSetChanged();
        // Gives the adapter a reference back to this activity.
        musicAdapter.host = new MusicSelectListener(this);
    }

    @Override
    public void initListeners() {
        tb.setBackgroundColor(getResources().getColor(R.color.grey));
    }



    @Override
    public void onBackPressed() {
        // Cancel finishes without saving anything; only Confirm writes the new choice.
        if (initialIndex != selectedIndex) {
            SuperAlertDialog sad = new SuperAlertDialog(PrintMusicActivity.this, 0);
            String str = "Whether or not to save?";
            sad.setTitleText(str);
            sad.setConfirmText("Confirm");
            sad.setCancelText("Cancel");
            sad.setConfirmClickListener(new SuperAlertDialog.OnSweetClickListener() {
                @Override
                public void onClick(SuperAlertDialog sDialog, String id, boolean[] obj2) {
                    String selectedPath;
                    // A built-in choice updates both the path and int setting 10; an imported
                    // choice updates only the path, so setting 10 keeps its earlier value.
                    if (selectedIndex < MUSIC_PATHS.length) {
                        selectedPath = MUSIC_PATHS[selectedIndex];
                        BaseApplication.getDeviceSettings().setIntSetting(10, selectedIndex);
                    } else {
                        selectedPath = music.get(selectedIndex - MUSIC_PATHS.length).path;
                    }
                    BaseApplication.getFileSettings().setMusicPath(selectedPath);
                    BaseApplication.settingsManager.save();
                    if (mediaPlayer != null) {
                        if (mediaPlayer.isPlaying())
                            mediaPlayer.stop();
                        mediaPlayer.release();
                        mediaPlayer = null;
                    }
                    // RESULT_OK is returned only after a confirmed save, so the caller can tell a
                    // change happened.
                    setResult(RESULT_OK);
                    finish();
                }
            });
            sad.setCancelClickListener(new SuperAlertDialog.OnSweetClickListener() {
                @Override
                public void onClick(SuperAlertDialog sDialog, String id, boolean[] obj2) {
                    finish();
                }
            });
            sad.show();
        } else {
            finish();
        }

    }

    @Override
    public boolean onCreatePanelMenu(int featureId, Menu menu) {
        // Inflates the import menu for every panel and returns true so it is shown.
        getMenuInflater().inflate(R.menu.menu_import, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            // Same save prompt as onBackPressed; the dialog code is written out twice, so a change
            // to one must be copied to the other.
            if (initialIndex != selectedIndex) {
                SuperAlertDialog sad = new SuperAlertDialog(PrintMusicActivity.this, 0);
                String str = "Whether or not to save?";
                sad.setTitleText(str);
                sad.setConfirmText("Confirm");
                sad.setCancelText("Cancel");
                sad.setConfirmClickListener(new SuperAlertDialog.OnSweetClickListener() {
                    @Override
                    public void onClick(SuperAlertDialog sDialog, String id, boolean[] obj2) {
                        String selectedPath;
                        if (selectedIndex < MUSIC_PATHS.length) {
                            selectedPath = MUSIC_PATHS[selectedIndex];
                            BaseApplication.getDeviceSettings().setIntSetting(10, selectedIndex);
                        } else {
                            selectedPath = music.get(selectedIndex-MUSIC_PATHS.length).path;
                        }
                        BaseApplication.getFileSettings().setMusicPath(selectedPath);
                        BaseApplication.settingsManager.save();
                        if (mediaPlayer != null) {
                            if (mediaPlayer.isPlaying())
                                mediaPlayer.stop();
                            mediaPlayer.release();
                            mediaPlayer = null;
                        }
                        setResult(RESULT_OK);
                        finish();
                    }
                });
                sad.setCancelClickListener(new SuperAlertDialog.OnSweetClickListener() {
                    @Override
                    public void onClick(SuperAlertDialog sDialog, String id, boolean[] obj2) {
                        finish();
                    }
                });
                sad.show();
            } else {
                finish();
            }
        } else if (id == R.id.item_import) {
            // The request code 1 here is the one onActivityResult checks for.
            Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
            intent.setType("*/*"); //设置类型为任意类型，任意后缀
            startActivityForResult(intent, 1);
        }
        return true;
    }

    @Override
    public void onDestroy() {
        // Releases any media player still held when the screen closes without passing through the
        // save dialog.
        super.onDestroy();
        if (mediaPlayer != null) {
            if (mediaPlayer.isPlaying())
                mediaPlayer.stop();
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 选择文件
        if (requestCode == 1 && resultCode == RESULT_OK) {
            String filePath=null;
            try {
                // If resolving the URI throws, the exception is logged, filePath stays null and
                // the "not supported" toast is shown.
                filePath= UriPathHelper.getFilePath(this, data.getData());
            } catch (Exception e) {
                e.printStackTrace();
                Logger.logException(e, false);
            }

            if(!TextUtils.isEmpty(filePath)) {
                File file = new File(filePath);
                //已导入的音频文件路径，以;分隔
                String permMap = BaseApplication.getDeviceSettings().getStringSetting(13);
                if(TextUtils.isEmpty(permMap)){
                    permMap = "";
                }
                String type = NetworkUtils.substringFrom(filePath, filePath.lastIndexOf("."));
                // The duplicate test is substring containment on the whole joined setting, and the
                // type check repeats the extension rule used when loading.
                if (!permMap.contains(file.getPath()) && ( type.toUpperCase().equals(".MP3") || type.toUpperCase().equals(".WAV"))){
                    // The new path is appended with a ";" separator and saved at once, before the
                    // list is refreshed.
                    permMap = StringConcat.joinWith(permMap, ";").append(file.getPath()).toString();
                    BaseApplication.getDeviceSettings().setStringSetting(13, permMap);
                    BaseApplication.settingsManager.save();
                    //将导入音乐全部信息存入集合，并且刷新列表
                    if(music == null){
                        // The list is recreated only if it is null, so earlier imports stay in it.
                        music = new ArrayList<>();
                    }
                    if(filePath.contains(".")) {
                        if (type.toUpperCase().equals(".MP3") || type.toUpperCase().equals(".WAV")) {
                            //截取文件的名字 .mp3
                            String name = NetworkUtils.substringRange(file.getName(), 0, file.getName().lastIndexOf("."));
                            MusicItem musicItem = new MusicItem();
                            musicItem.name = name;
                            musicItem.path = file.getPath();
                            music.add(musicItem);
                        }
                    }

                    //刷新列表
                    musicNames.clear();
                    // Names are rebuilt from scratch in the built-ins-then-imports order, keeping
                    // positions in line with selectedIndex.
                    for (int j = 0; j < 10; j++) {
                        musicNames.add(NetworkUtils.substringRange(MUSIC_PATHS[j], 6, MUSIC_PATHS[j].length() - 4));
                    }
                    if(music.size() > 0){
                        for (MusicItem music1 : music) {
                            musicNames.add(music1.name);
                        }
                    }
                    // musicNames is handed back to the adapter and notifyDataSetChanged redraws
                    // the list with the new entry at the end.
                    musicAdapter.items = musicNames;
                    musicAdapter.notifyDataSetChanged();
                }else{
                    Toast.makeText(this,"Already added, no need to add, or the selected file is not a matching audio file.",Toast.LENGTH_SHORT).show();
                }
            }else{
                Toast.makeText(this,"The music path is not supported.Please copy the music file to the internal storage folder",Toast.LENGTH_SHORT).show();
            }

        }
        // Runs for every request code, not only the file picker.
        super.onActivityResult(requestCode,resultCode,data);
    }

    /**
     * Hands the adapter's item clicks (PlayClickListener) this screen.
     */
    public static class MusicSelectListener implements HostHolder {
        /**
         * Fixed when the listener is built in initData and never replaced.
         */
        public final PrintMusicActivity activity;

        public MusicSelectListener(PrintMusicActivity activity) {
            this.activity = activity;
        }
    }
}
