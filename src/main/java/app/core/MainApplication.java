/*
 * Concrete application that creates both settings objects before handing over to BaseApplication,
 * and registers them under ids 1 and 2 for the static getters.
 */
package app.core;

import app.device.DeviceIdProvider;
import app.file.FileUtils2;

public class MainApplication extends BaseApplication {
    public static String dataDir = null;
    public static PrinterSettings deviceSettings = null;
    public static AppSettings fileSettings = null;

    @Override
    public void onCreate() {
        // dataDir is set first because the AppSettings constructor stores it as a default;
        // identity and storage root are set up before super.onCreate starts the background
        // settings task.
        dataDir = DeviceIdProvider.getDataDir(getApplicationContext());
        deviceSettings = new PrinterSettings();
        fileSettings = new AppSettings();
        DeviceIdentity.initIdentity(getApplicationContext());
        FileUtils2.initStorageRoot(getApplicationContext());
        super.onCreate();
    }

    @Override
    public void loadSettings() {
    }

    /**
     * The file settings, as the version screens call them.
     */
    public static AppSettings getInstance() {
        return getFileSettings();
    }

    public void applyDeviceSettings(PrinterSettings settings) {
    }

    @Override
    public void initComponents() {
    }

    @Override
    public void registerSettings() {
        settingsManager.settings.put(1, deviceSettings);
        settingsManager.settings.put(2, fileSettings);
    }
}
