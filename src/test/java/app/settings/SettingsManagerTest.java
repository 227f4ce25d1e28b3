package app.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import app.Wait;
import app.core.AppSettings;
import app.core.BaseApplication;
import app.core.MainApplication;
import app.core.PrinterSettings;
import prefs.ParamReader;
import prefs.ParseState;

@RunWith(RobolectricTestRunner.class)
@Config(application = MainApplication.class)
public class SettingsManagerTest {
    static Context app() {
        return RuntimeEnvironment.getApplication();
    }

    static SettingsManager reload(PrinterSettings[] applied) {
        SettingsManager m = new SettingsManager(app());
        m.settings.put(1, new PrinterSettings());
        m.settings.put(2, new AppSettings());
        m.callback = s -> applied[0] = s;
        m.register();
        return m;
    }

    @Test
    public void settingsWrittenSavedAndReadBack() {
        Wait.until(() -> BaseApplication.initialized && BaseApplication.settingsManager.context == app());
        AppSettings file = MainApplication.getFileSettings();
        assertEquals("http://vendor.example", file.getServerUrl());
        file.putString(2, "http://127.0.0.1:8080");
        assertTrue(file.setToken("tok"));
        MainApplication.getDeviceSettings().setIntSetting(16, 1);
        file.save();

        PrinterSettings[] applied = new PrinterSettings[1];
        SettingsManager m = reload(applied);
        AppSettings read = (AppSettings) m.get(2);
        assertEquals("http://127.0.0.1:8080", read.getServerUrl());
        assertEquals("tok", read.getToken());
        // untouched keys keep their defaults
        assertEquals("0.016", read.getScale());
        assertEquals(1, ((PrinterSettings) m.get(1)).getMode());
        // the application hears about the loaded device settings
        assertSame(m.get(1), applied[0]);
    }

    @Test
    public void changesAreKeptOnlyWhenSaved_andValuesReadSafely() {
        PrinterSettings[] applied = new PrinterSettings[1];
        SettingsManager m = reload(applied);
        AppSettings file = (AppSettings) m.get(2);
        file.putString(5, "user");
        assertFalse(file.setToken(file.getToken()));
        assertEquals("", ((AppSettings) reload(applied).get(2)).getAddress());

        // a text where a number is expected, and a key nobody defined
        file.putString(3, "x");
        assertEquals(0, file.getInt(3));
        assertNull(file.getString(99));
        file.putString(40, "far");
        assertEquals("far", file.getString(40));
    }

    @Test
    public void paramReaderReadsAndWritesByParameterIndex() {
        AppSettings file = new AppSettings();
        char[] kind = new char[1];
        ParseState ps = new ParseState();
        assertEquals("http://vendor.example", new String(ParamReader.readParam(file, ps, 1, 1, kind)));
        assertEquals(3, kind[0]);
        ParamReader.readParam(file, ps, 3, 1, kind);
        assertEquals(0, kind[0]);

        ps.value = "5".toCharArray();
        ps.index = 1;
        ParamReader.readParam(file, ps, 3, 1, null);
        assertEquals(5, file.getInt(4));
        assertNull(ParamReader.readParam(file, new ParseState(), 500, 1, kind));
    }
}
