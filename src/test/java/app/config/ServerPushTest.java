package app.config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;

import com.evsavex.gcbasedialog.activity.MessageActivityDialog;

import io.moquette.broker.Server;
import io.moquette.broker.config.MemoryConfig;

import org.eclipse.paho.android.service.MqttService;
import org.eclipse.paho.client.mqttv3.IMqttDeliveryToken;
import org.eclipse.paho.client.mqttv3.MqttCallback;
import org.eclipse.paho.client.mqttv3.MqttClient;
import org.eclipse.paho.client.mqttv3.MqttConnectOptions;
import org.eclipse.paho.client.mqttv3.MqttMessage;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;
import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Properties;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import app.core.MainApplication;
import app.core.UpgradeConstants;
import app.file.FileUtils2;
import app.download2.TimerManager;
import printer.login.LoginManagerTest;
import server.StandInServer;

/**
 * Server pushes over MQTT: after login the app subscribes; a second client publishes a print, a
 * notice and a file push and reads the answers on the response topic; then the dedupe and the
 * reconnect paths.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = MainApplication.class)
public class ServerPushTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    public static Server broker;
    public StandInServer server;
    public MqttClient peer;
    public File printed;
    public final List<String> answers = Collections.synchronizedList(new ArrayList<>());

    /** The broker on 127.0.0.1:50610, taking the credentials the app sends. */
    public static Server startBroker() throws Exception {
        Properties props = new Properties();
        props.setProperty("host", "127.0.0.1");
        props.setProperty("port", "50610");
        props.setProperty("websocket_port", "disabled");
        props.setProperty("persistence_enabled", "false");
        props.setProperty("allow_anonymous", "false");
        Server server = new Server();
        server.startServer(new MemoryConfig(props), null, null,
                (clientId, user, password) -> "MQTT_USERNAME".equals(user) && Arrays.equals("MQTT_PASSWORD".getBytes(), password), null);
        return server;
    }

    /** Does the host's part for the paho service: binding MqttService reaches a created one. */
    public static void registerMqttService(Application app) {
        MqttService service = Robolectric.buildService(MqttService.class).create().get();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, MqttService.class), service.onBind(new Intent()));
    }

    @BeforeClass
    public static void startTheBroker() throws Exception {
        broker = startBroker();
    }

    @AfterClass
    public static void stopTheBroker() {
        broker.stopServer();
    }

    @Before
    public void setUp() throws Exception {
        printed = tmp.newFolder("printed");
        System.setProperty("drv.print.dir", printed.getPath());
        server = LoginManagerTest.startServer(tmp.newFolder("server"));
        MainApplication.getFileSettings().putString(8, "");
        MainApplication.getDeviceSettings().setIntSetting(16, 0);
        EventLogger.instance = null;
    }

    @After
    public void tearDown() throws Exception {
        TimerManager.getInstance().cancelTask(ServerControlHandler.getInstance().handlerId);
        LoginManagerTest.await(() -> ServerControlHandler.instance == null);
        if (peer != null && peer.isConnected()) {
            peer.disconnect();
        }
        server.stop();
    }

    /** Logs in as alice (topics alice/in and alice/out from the login), network up, and waits for the subscription. */
    public void loginAndSubscribe() throws Exception {
        ServerControlHandler.login("alice", "secret", "861234567890123", false);
        LoginManagerTest.await(() -> LoginManagerTest.lastLoginStatus() == 1);
        assertEquals("alice/in", MainApplication.getFileSettings().getString(17));
        TimerManager.getInstance().sendMessage(525, 3, ServerControlHandler.getInstance().handlerId, null);
        LoginManagerTest.await(() -> "alice/in".equals(MainApplication.getFileSettings().getString(8)));
        peer = new MqttClient("tcp://127.0.0.1:50610", "peer", new MemoryPersistence());
        peer.setCallback(new MqttCallback() {
            @Override
            public void connectionLost(Throwable cause) {
            }

            @Override
            public void messageArrived(String topic, MqttMessage message) {
                answers.add(new String(message.getPayload()));
            }

            @Override
            public void deliveryComplete(IMqttDeliveryToken token) {
            }
        });
        peerConnect();
    }

    public void peerConnect() throws Exception {
        MqttConnectOptions options = new MqttConnectOptions();
        options.setUserName("MQTT_USERNAME");
        options.setPassword("MQTT_PASSWORD".toCharArray());
        peer.connect(options);
        peer.subscribe("alice/out", 1);
    }

    public void push(String json) throws Exception {
        peer.publish("alice/in", json.getBytes(), 1, false);
    }

    public static String print(long timestamp, String text) {
        return "{\"timestamp\":" + timestamp + ",\"entries\":[{\"title\":\"t\",\"items\":[{\"label\":\"" + text + "\",\"index\":0}]}]}";
    }

    public String printLog() {
        File log = new File(printed, "print.log");
        try {
            return log.exists() ? new String(Files.readAllBytes(log.toPath())) : "";
        } catch (java.io.IOException e) {
            throw new AssertionError(e);
        }
    }

    public boolean answered(String... parts) {
        synchronized (answers) {
            for (String answer : answers) {
                if (Arrays.stream(parts).allMatch(answer::contains)) {
                    return true;
                }
            }
        }
        return false;
    }

    @Test
    public void printMessagePrintsThroughTheIntakeAndIsAnswered() throws Exception {
        loginAndSubscribe();
        push(print(1001, "Order 17"));
        LoginManagerTest.await(() -> answered("\"name\":\"Print\"", "Finished"));
        assertTrue(printLog().contains("Order 17"));
    }

    @Test
    public void noticeMessageShowsItsDialogUntilItsMinuteIsOverAndIsAnswered() throws Exception {
        loginAndSubscribe();
        push("{\"timestamp\":2002,\"entries\":[{\"type\":1,\"time\":1,\"content\":\"Closing at six\"}]}");
        Application app = RuntimeEnvironment.getApplication();
        List<Intent> started = new ArrayList<>();
        LoginManagerTest.await(() -> {
            Intent next = shadowOf(app).getNextStartedActivity();
            if (next != null) {
                started.add(next);
            }
            return !started.isEmpty();
        });
        assertEquals(MessageActivityDialog.class.getName(), started.get(0).getComponent().getClassName());
        MessageActivityDialog dialog = Robolectric.buildActivity(MessageActivityDialog.class, started.get(0)).setup().get();
        assertEquals("Closing at six", dialog.tvMessage.getText().toString());
        LoginManagerTest.await(() -> answered("\"name\":\"Notice\"", "Showing"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
        assertEquals("OK (30)", dialog.btnConfirm.getText().toString());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(31));
        assertTrue(dialog.isFinishing());
        LoginManagerTest.await(() -> answered("\"name\":\"Notice\"", "Finished"));
    }

    @Test
    public void filePushDownloadsUnzipsAndImportsTheIni() throws Exception {
        File zip = new File(server.dataDir, "evsavex.zip");
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
            out.putNextEntry(new ZipEntry("AllaZa/setting/settingPath/evsavex.ini"));
            out.write("[5]\ncommand=7\ndatamode=1\n".getBytes());
            out.closeEntry();
        }
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("android.permission.READ_EXTERNAL_STORAGE");
        loginAndSubscribe();
        push("{\"timestamp\":3003,\"entries\":[{\"url\":\"" + server.baseUrl() + "/apk/evsavex.zip\"}]}");
        LoginManagerTest.await(() -> answered("\"name\":\"DownloadFile\"", "Download success"));
        assertTrue(answered("\"name\":\"DownloadFile\"", "Downloading"));
        assertEquals("7", MainApplication.getDeviceSettings().getString(5));
    }

    @Test
    public void filePushOfAnApkIsKeptForInstalling() throws Exception {
        byte[] apk = "not really an apk".getBytes();
        Files.write(new File(server.dataDir, "gc-3.apk").toPath(), apk);
        loginAndSubscribe();
        push("{\"timestamp\":3004,\"entries\":[{\"url\":\"" + server.baseUrl() + "/apk/gc-3.apk\"}]}");
        LoginManagerTest.await(() -> answered("\"name\":\"DownloadFile\"", "Download success"));
        File kept = new File(FileUtils2.resolvePath(UpgradeConstants.upgradePath), "evsavex.zip.apk");
        assertTrue(Arrays.equals(apk, Files.readAllBytes(kept.toPath())));
    }

    @Test
    public void aRepeatedMessageIsDroppedByItsTimestamp() throws Exception {
        loginAndSubscribe();
        push(print(4004, "Once only"));
        push(print(4004, "Once only"));
        push(print(4005, "After it"));
        LoginManagerTest.await(() -> printLog().contains("After it"));
        String log = printLog();
        assertEquals(log.indexOf("Once only"), log.lastIndexOf("Once only"));
    }

    @Test
    public void withTheBrokerDownTheSubscriptionIsTriedAgainUntilItComesUp() throws Exception {
        broker.stopServer();
        try {
            ServerControlHandler.login("alice", "secret", "861234567890123", false);
            LoginManagerTest.await(() -> LoginManagerTest.lastLoginStatus() == 1);
            ServerControlHandler control = ServerControlHandler.getInstance();
            TimerManager.getInstance().sendMessage(525, 3, control.handlerId, null);
            // the failed connect ends the subscription, which asks for another one later
            LoginManagerTest.await(() -> control.subscribeTask == 0 && control.retryTimer != 0);
        } finally {
            broker = startBroker();
        }
        LoginManagerTest.await(() -> "alice/in".equals(MainApplication.getFileSettings().getString(8)));
    }

    @Test
    public void aLostConnectionEndsTheSubscriptionAndANewOneSubscribesAgain() throws Exception {
        loginAndSubscribe();
        ServerControlHandler control = ServerControlHandler.getInstance();
        int first = control.subscribeTask;
        MainApplication.getFileSettings().putString(8, "");
        broker.stopServer();
        broker = startBroker();
        // paho reconnects by itself; the handler then ends asking for a new connection, and the
        // next one subscribes again
        LoginManagerTest.await(() -> control.subscribeTask != first && "alice/in".equals(MainApplication.getFileSettings().getString(8)));
        peerConnect();
        push(print(5005, "Back again"));
        LoginManagerTest.await(() -> printLog().contains("Back again"));
    }
}
