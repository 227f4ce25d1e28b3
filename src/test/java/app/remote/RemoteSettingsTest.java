package app.remote;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Color;

import com.evsavex.gcgeneralui.activity.DownloadSettingsActivity;
import com.evsavex.lib.ui.ITaskView;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import app.core.BaseApplication;
import app.core.DeviceIdentity;
import app.core.MainApplication;
import app.core.PrinterSettings;
import app.download2.TimerManager;
import app.download.RequestManagerTest;
import app.file.FileUtils2;
import app.settings.SettingsManager;
import server.StandInServer;
import task.PendingTask;

/** Remote settings: terminal id, settings poll and import against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
@Config(application = MainApplication.class)
public class RemoteSettingsTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    public StandInServer server;

    @Before
    public void setUp() throws Exception {
        server = new StandInServer(0, tmp.newFolder("server"));
        RequestManagerTest.awaitSettings();
        MainApplication.getFileSettings().putString(2, server.baseUrl());
        DeviceIdentity.customImei = "860000000000007";
    }

    @After
    public void tearDown() {
        server.stop();
    }

    public void serverSettings(String name, String text) throws Exception {
        Files.write(new File(server.dataDir, name).toPath(), text.getBytes(StandardCharsets.UTF_8));
    }

    @Test
    public void screenImportsWaitingSettingsWhichSurviveARestart() throws Exception {
        serverSettings("settings.txt", "P13=remote value\r\nP4=7\r\n");
        server.start();
        ActivityController<DownloadSettingsActivity> screen = Robolectric.buildActivity(DownloadSettingsActivity.class).setup();
        // S=ok clears the terminal's document on the server
        RequestManagerTest.await(() -> "remote value".equals(MainApplication.getDeviceSettings().getString(13))
                && !server.pendingSettings.containsKey("1"));
        assertEquals(7, MainApplication.getDeviceSettings().getInt(4));
        assertEquals(Color.GREEN, screen.get().loadingView.getIndeterminateTintList().getDefaultColor());
        screen.destroy();

        PrinterSettings restarted = new PrinterSettings();
        SettingsManager manager = new SettingsManager(RuntimeEnvironment.getApplication());
        manager.settings.put(1, restarted);
        manager.register();
        assertEquals("remote value", restarted.getString(13));
        assertEquals("7", restarted.getString(4));
    }

    @Test
    public void withNothingWaitingItKeepsPollingUntilADocumentArrivesAndStopsWhenCancelled() throws Exception {
        server.start();
        List<Integer> results = new ArrayList<>();
        ITaskView view = new ITaskView() {
            public void onTaskSuccess(int id, int result, Object obj) {
                results.add(result);
            }

            public void onTaskFail(int id, int reason, Object obj) {
                results.add(-1);
            }
        };
        int id = TimerManager.getInstance().postTask(new PendingTask(), 0, null);
        assertTrue(TimerManager.getInstance().trySend(id, 0, null, view));
        RequestManagerTest.await(() -> server.terminals.containsKey("860000000000007"));
        long until = System.currentTimeMillis() + 2500;
        RequestManagerTest.await(() -> System.currentTimeMillis() > until);
        assertTrue(results.toString(), results.isEmpty());

        serverSettings("settings-1.txt", "P18=printer\nmac\r\n");
        RequestManagerTest.await(() -> results.contains(1));
        assertEquals("printer", MainApplication.getDeviceSettings().getString(18));

        TimerManager.getInstance().cancelTask(id);
        serverSettings("settings-1.txt", "P18=late\r\n");
        long later = System.currentTimeMillis() + 2500;
        RequestManagerTest.await(() -> System.currentTimeMillis() > later);
        assertEquals("printer", MainApplication.getDeviceSettings().getString(18));
        assertEquals("[1]", results.toString());
    }

    /** Runs a RemoteSettingTask on a reply and returns the code it reports. */
    public int importReply(String reply) throws Exception {
        List<Integer> codes = new ArrayList<>();
        RemoteSettingTask task = new RemoteSettingTask(MainApplication.getDeviceSettings(), new app.evsavex.ResponseParser(),
                reply.getBytes(StandardCharsets.UTF_8));
        task.callback = (tag, ok, code, result) -> codes.add(code);
        task.doWork();
        RequestManagerTest.await(() -> !codes.isEmpty());
        return codes.get(0);
    }

    @Test
    public void replyCodesImportSaveOrAskAgain() throws Exception {
        File saved = new File(FileUtils2.getStorageRoot() + "/" + BaseApplication.fileDirectory, "evsavex.xml");
        saved.delete();
        assertEquals(0, importReply("RET=0\r\nP13=a=b\r\nP99=x\r\n"));
        assertEquals("a=b", MainApplication.getDeviceSettings().getString(13));
        // nothing to import: the manager reports it (3) and answers S=err1
        assertEquals(10, importReply("RET=5\r\n"));
        assertEquals(4, importReply("RET=4\r\n"));
        assertEquals(10, importReply("RET=9\r\n"));

        assertEquals(6, importReply("RET=6\r\nT=3\r\nX=2\r\nK1=head\r\nK2=foot\r\nK3=1aF\r\n"));
        String xml = new String(Files.readAllBytes(saved.toPath()), StandardCharsets.UTF_8);
        assertTrue(xml, xml.contains("<Elements base=\"3\" >") && xml.contains("<Element id=\"2\" format=\"evsavex\">")
                && xml.contains("<Int8 value=\"head\" />") && xml.contains("<Int8 value=\"15\" />"));
        // a base above 8 is refused
        assertEquals(10, importReply("RET=6\r\nT=9\r\nX=1\r\nK1=h\r\n"));

        saved.delete();
        String doc = "<?xml version=\"1.0\" encoding=\"utf-8\" ?>\r\n<EVSAVEX>\r\n</EVSAVEX>\r\n";
        assertEquals(7, importReply("RET=7\r\n" + doc));
        assertEquals(doc, new String(Files.readAllBytes(saved.toPath()), StandardCharsets.UTF_8));
        assertEquals(10, importReply("RET=7\r\n<?xml version=\"1.0\" ?>\r\n<Other>\r\n"));
    }
}
