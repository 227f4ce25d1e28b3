package com.evsavex.gcgeneralui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.widget.RadioGroup;

import com.evsavex.gcprinterassister.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import app.core.IdResources;
import app.core.MainApplication;
import app.download.RequestManagerTest;

/** Choosing the other update server and confirming the save changes settings key 2. */
@RunWith(RobolectricTestRunner.class)
@Config(application = MainApplication.class)
public class VersionSettingActivityTest {

    public VersionSettingActivity open(String server) throws InterruptedException {
        RequestManagerTest.awaitSettings();
        MainApplication.getFileSettings().putString(2, server);
        return Robolectric.buildActivity(VersionSettingActivity.class).setup().get();
    }

    @Test
    public void confirmedChoiceIsSavedInKey2() throws Exception {
        VersionSettingActivity screen = open("http://127.0.0.1:8080");
        RadioGroup group = screen.findViewById(IdResources.rg_server);
        assertEquals(IdResources.rb_server_2, group.getCheckedRadioButtonId());
        group.check(IdResources.rb_server_1);
        screen.onBackPressed();
        Dialog ask = ShadowDialog.getLatestDialog();
        ask.findViewById(R.id.confirm_button).performClick();
        assertEquals(screen.serverUrls[0], MainApplication.getFileSettings().getString(2));
        assertTrue(screen.isFinishing());
    }

    @Test
    public void unchangedOrCancelledChoiceKeepsKey2() throws Exception {
        VersionSettingActivity screen = open(new VersionSettingActivity().serverUrls[0]);
        RadioGroup group = screen.findViewById(IdResources.rg_server);
        assertEquals(IdResources.rb_server_1, group.getCheckedRadioButtonId());
        group.check(IdResources.rb_server_2);
        group.check(IdResources.rb_server_1);
        screen.onBackPressed();
        assertTrue(screen.isFinishing());

        screen = open("http://127.0.0.1:8080");
        ((RadioGroup) screen.findViewById(IdResources.rg_server)).check(IdResources.rb_server_1);
        screen.onBackPressed();
        ShadowDialog.getLatestDialog().findViewById(R.id.cancel_button).performClick();
        assertEquals("http://127.0.0.1:8080", MainApplication.getFileSettings().getString(2));
    }
}
