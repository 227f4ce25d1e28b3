package com.evsavex.gcprinterassister.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.provider.Settings;
import android.widget.TextView;

import com.evsavex.gcmdm.MdmLoginProvider;
import com.evsavex.gcprinterassister.MainActivity;
import com.evsavex.gcprinterassister.PrintMusicActivity;
import com.evsavex.gcprinterassister.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import app.config.ServerControlHandler;
import app.core.MainApplication;
import printer.login.LoginManagerTest;
import server.StandInServer;

/** The splash, login and main screens as the app runs them, against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
@Config(application = MainApplication.class)
public class LoginActivityTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    public StandInServer server;

    @Before
    public void setUp() throws Exception {
        server = LoginManagerTest.startServer(tmp.newFolder("server"));
        System.clearProperty("gc.mdm.imei");
        Robolectric.setupContentProvider(MdmLoginProvider.class, MdmLoginProvider.AUTHORITY);
    }

    @After
    public void tearDown() {
        server.stop();
        System.clearProperty("gc.mdm.imei");
    }

    public LoginActivity typeAndLogin(String user, String password) throws Exception {
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        LoginManagerTest.await(() -> activity.loginButton.isEnabled());
        activity.userEdit.setText(user);
        activity.passwordEdit.setText(password);
        activity.loginButton.performClick();
        LoginManagerTest.await(() -> activity.loginButton.isEnabled() || activity.isFinishing());
        return activity;
    }

    /** The screen the activity opened last, past the permission request. */
    public static String nextScreen(android.app.Activity activity) {
        for (Intent next = shadowOf(activity).getNextStartedActivity(); next != null; next = shadowOf(activity).getNextStartedActivity()) {
            if (next.getComponent() != null) {
                return next.getComponent().getClassName();
            }
        }
        return null;
    }

    public static String status(LoginActivity activity) {
        return ((TextView) activity.findViewById(R.id.tv_login_status)).getText().toString();
    }

    @Test
    public void splashOpensTheLoginScreen() throws Exception {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        LoginManagerTest.await(splash::isFinishing);
        assertEquals(LoginActivity.class.getName(), nextScreen(splash));
    }

    @Test
    public void knownAccountOpensTheMainScreenAndLoginStatusEnablesIt() throws Exception {
        LoginActivity activity = typeAndLogin("alice", "secret");
        assertTrue(activity.isFinishing());
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        LoginManagerTest.await(() -> main.controlView.isEnabled());
        assertEquals(main.getString(R.string.main_status_online), main.statusText.getText().toString());
        main.findViewById(R.id.btn_main_sound).performClick();
        assertEquals(PrintMusicActivity.class.getName(), nextScreen(main));
    }

    @Test
    public void wrongPasswordShowsTheRefusalAndStays() throws Exception {
        // the account saved by an earlier login does not stand in for a refused one
        assertEquals(MainActivity.class.getName(), nextScreen(typeAndLogin("alice", "secret")));
        LoginActivity activity = typeAndLogin("alice", "wrong");
        assertFalse(activity.isFinishing());
        assertEquals(activity.getString(R.string.login_fail_credentials), status(activity));
        assertNull(nextScreen(activity));
    }

    @Test
    public void emptyUserNameIsRefusedWithoutARequest() throws Exception {
        LoginActivity activity = typeAndLogin("", "secret");
        assertEquals(activity.getString(R.string.login_fail_credentials), status(activity));
        assertEquals(0, server.logins);
    }

    @Test
    public void deviceManagerImeiLogsInWithoutTyping() throws Exception {
        typeAndLogin("alice", "secret");
        System.setProperty("gc.mdm.imei", "861234567890123");
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        LoginManagerTest.await(activity::isFinishing);
        assertEquals("861234567890123", activity.deviceId);
        assertEquals(MainActivity.class.getName(), nextScreen(activity));
    }

    @Test
    public void refusedPermissionOffersTheSettingsPage() throws Exception {
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        activity.onRequestPermissionsResult(1, LoginActivity.PERMISSIONS, new int[]{PackageManager.PERMISSION_DENIED, 0, 0});
        assertTrue(activity.dialogShowing);
        ShadowDialog.getLatestDialog().findViewById(R.id.confirm_button).performClick();
        Intent settings = shadowOf(activity).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        assertEquals("package:" + activity.getPackageName(), settings.getDataString());
        assertFalse(activity.dialogShowing);
    }

    @Test
    public void loginStatusFourReturnsToTheLoginScreen() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // entries stay shut until the login status says logged in
        main.findViewById(R.id.btn_main_version).performClick();
        assertNull(nextScreen(main));
        ServerControlHandler.notifyResult(main, 4, null);
        LoginManagerTest.await(main::isFinishing);
        assertEquals(LoginActivity.class.getName(), nextScreen(main));
        assertFalse(main.controlView.isEnabled());
    }
}
