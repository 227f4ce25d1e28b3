package printer.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.evsavex.lib.ui.ITaskView;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.List;
import java.util.function.BooleanSupplier;

import app.config.ServerControlHandler;
import app.config.ServerPushTest;
import app.core.MainApplication;
import app.download2.TimerManager;
import server.StandInServer;

/** Login through LoginManager, posted as the login screen posts it, against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
@Config(application = MainApplication.class)
public class LoginManagerTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    public StandInServer server;
    public String result;

    public final ITaskView view = new ITaskView() {
        @Override
        public void onTaskSuccess(int handlerId, int state, Object obj) {
            result = "ok";
        }

        @Override
        public void onTaskFail(int handlerId, int state, Object obj) {
            result = "fail " + state;
        }
    };

    /** Runs the main looper, clock included, until the condition holds. */
    public static void await(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(10);
        }
        assertTrue("timed out", condition.getAsBoolean());
    }

    /** The stand-in server holding account "alice", the app's servers (and the push broker's host) pointed at this machine, the server task up. */
    public static StandInServer startServer(File data) throws Exception {
        Files.write(new File(data, "accounts.txt").toPath(), "alice=secret\n".getBytes());
        StandInServer server = new StandInServer(0, data).start();
        LoginManager.loginUrl = server.baseUrl() + "/v1/app/login";
        System.setProperty("gc.update.server1", server.baseUrl());
        System.setProperty("gc.update.server2", server.baseUrl());
        app.download.RequestManagerTest.awaitSettings();
        MainApplication.getFileSettings().putString(2, server.baseUrl());
        // the push broker's host and the paho service, for the subscription a login starts
        MainApplication.getFileSettings().putString(7, "127.0.0.1");
        ServerPushTest.registerMqttService(RuntimeEnvironment.getApplication());
        ServerControlHandler.instance = null;
        LoginManager.instance = null;
        TimerManager.getInstance().postTask(ServerControlHandler.getInstance(), 0, null);
        return server;
    }

    @Before
    public void setUp() throws Exception {
        server = startServer(tmp.newFolder("server"));
    }

    @After
    public void tearDown() {
        server.stop();
    }

    public void login(String user, String password, boolean stored) throws InterruptedException {
        result = null;
        int task = ServerControlHandler.login(user, password, "861234567890123", stored);
        assertTrue(TimerManager.getInstance().trySend(task, 0, null, view));
        await(() -> result != null);
    }

    public static int lastLoginStatus() {
        List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
        for (int i = sent.size() - 1; i >= 0; i--) {
            if (ServerControlHandler.ACTION_LOGIN_STATUS.equals(sent.get(i).getAction())) {
                return sent.get(i).getIntExtra("loginStatus", -1);
            }
        }
        return -1;
    }

    @Test
    public void knownAccountLogsInAndStoresItsToken() throws Exception {
        login("alice", "secret", false);
        assertEquals("ok", result);
        // the password login, then the token login it leads to
        assertEquals(2, server.logins);
        assertFalse(MainApplication.getFileSettings().getToken().isEmpty());
        assertEquals("alice", MainApplication.getFileSettings().getServerAddress());
        await(() -> lastLoginStatus() == 1);
        assertEquals(1, ServerControlHandler.getInstance().loginState);
    }

    @Test
    public void wrongPasswordIsRefused() throws Exception {
        login("alice", "wrong", false);
        assertEquals("fail 2", result);
        assertEquals(1, server.logins);
        assertEquals(6, lastLoginStatus());
    }

    @Test
    public void emptyUserNameIsRefusedBeforeAnyRequest() throws Exception {
        login("", "secret", false);
        assertEquals("fail 2", result);
        assertEquals(0, server.logins);
    }

    @Test
    public void storedTokenLogsInWithoutTyping() throws Exception {
        login("alice", "secret", false);
        login(null, null, true);
        assertEquals("ok", result);
        assertEquals(3, server.logins);
    }

    @Test
    public void stoppedServerEndsTheLoginWithFailure() throws Exception {
        server.stop();
        login("alice", "secret", false);
        assertEquals("fail 1", result);
        assertEquals(4, lastLoginStatus());
    }
}
