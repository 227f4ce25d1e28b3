/*
 * Background job that empties the upgrade staging directory, extracts the allaZa archive into the
 * storage folder and deletes the archive. When read permission is granted, it then applies the
 * extracted ini file to the device settings as a command script and deletes the ini. The outcome
 * is reported once through notifyResult, as a success flag plus a bitmask derived from the ini
 * status.
 */
package app.allaza;

import com.evsavex.goodcomlib.utils.ZipUtil;

import java.io.File;

import app.core.BaseApplication;
import app.core.MainApplication;
import app.core.UpgradeConstants;
import app.file.FileUtils2;
import app.json.AppUtils;
import app.log.Logger;
import app.notify.BackgroundTask;
import androidx.core.content.PermissionChecker;

public class AllaZaUnzipTask extends BackgroundTask {
    @Override
    public void doWork() {
        boolean success = false;
        int status = 0;

        // Clean up old staging files
        File stagingDir = new File(FileUtils2.resolvePath(UpgradeConstants.upgradePath));
        // listFiles returns null when the directory cannot be read, which the null check covers;
        // only direct children are removed, and File.delete leaves a non-empty subdirectory in
        // place.
        FileUtils2.createParentDirs(stagingDir);
        File[] existingFiles = stagingDir.listFiles();
        if (existingFiles != null && existingFiles.length > 0) {
            for (File f : existingFiles) {
                if (f.exists()) {
                    f.delete();
                }
            }
        }

        // Track logo modification times before unzip
        File headerPng = new File(FileUtils2.resolvePath("allaZa/orderLogo"), "header.png");
        File footerPng = new File(FileUtils2.resolvePath("allaZa/orderLogo"), "footer.png");
        long headerTimeBefore = headerPng.exists() ? headerPng.lastModified() : 0L;
        long footerTimeBefore = footerPng.exists() ? footerPng.lastModified() : 0L;

        // Unzip
        File zipFile = new File(FileUtils2.getStorageRoot() + "/allaZa/evsavex.zip");
        if (zipFile.exists()) {
            try {
                // Archives of 16 bytes or less are skipped and leave success false.
                if (zipFile.length() > 16) {
                    ZipUtil.unzip(zipFile.getPath(), FileUtils2.getStorageRoot() + "/allaZa/");
                    success = true;
                }
            } catch (Exception e) {
                Logger.logException(e, false);
            }
        }

        // Delete zip after unzip
        if (zipFile.exists()) {
            // The archive is deleted whether or not extraction succeeded, so a later
            // checkInstallStatus call returns 2.
            zipFile.delete();
        }

        // Parse the settings ini file if storage permission is granted
        boolean hasPermission = PermissionChecker.checkSelfPermission(
                BaseApplication.appContext, "android.permission.READ_EXTERNAL_STORAGE") == 0;

        // A result of 0 is PERMISSION_GRANTED; without it status stays 0, which later forces
        // success to false even after a good extraction.
        if (hasPermission) {
            try {
                File iniFile = new File(FileUtils2.resolvePath("allaZa/AllaZa/setting/settingPath"), "evsavex.ini");
                if (iniFile.exists()) {
                    byte[] fileBytes = FileUtils2.readFileRange(iniFile, 0, iniFile.length());
                    String iniContent = new String(fileBytes);
                    boolean parsed = AppUtils.applyCommandScript(MainApplication.getDeviceSettings(), iniContent);
                    // Status 2 means the script was applied, and 1 means the file was missing or
                    // the script was rejected.
                    status = parsed ? 2 : 1;
                } else {
                    status = 1;
                }
                // A failed delete keeps the parse status
                try {
                    if (iniFile.exists()) {
                        iniFile.delete();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } catch (Exception e) {
                e.printStackTrace();
                // Any read or parse exception also yields status 1.
                status = 1;
            }
        }

        int flags;
        // Status 0 clears success and sends no flags, status 2 gives flags 3, and status 1 gives
        // 0.
        if (status == 0) {
            success = false;
            flags = 0;
        } else if (status == 2) {
            flags = 3;
        } else {
            flags = 0;
        }

        // Check if logos changed
        File newHeaderPng = new File(FileUtils2.resolvePath("allaZa/orderLogo"), "header.png");
        File newFooterPng = new File(FileUtils2.resolvePath("allaZa/orderLogo"), "footer.png");
        if (newHeaderPng.exists() && headerTimeBefore != headerPng.lastModified()) {
            newHeaderPng.getPath();
        }
        if (newFooterPng.exists() && footerTimeBefore != newFooterPng.lastModified()) {
            newFooterPng.getPath();
        }

        // Nonzero flags get bit 4 added, so an applied ini reports 3 | 4 = 7; otherwise 0 is sent.
        notifyResult(success, flags > 0 ? flags | 4 : flags, null);
    }

    @Override
    public String describe() {
        return AllaZaUnzipTask.class.getSimpleName();
    }
}
