/*
 * Background task that applies device parameters according to bit flags fixed at construction. Bit
 * 1 switches print mode to 1 on a non-GC printer in mode 0, flags an empty setting 18, and reloads
 * settings. Bit 4 clears the upgrade directory, unpacks evsavex.zip inside the storage root's
 * allaZa folder, then scans that folder with containsPrintFiles, which applies evsavex.ini scripts
 * and reports .apk files along the way. doWork gathers an error code and error text and reports
 * both once through notifyResult.
 */
package app.printer;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import app.core.BaseApplication;
import app.core.MainApplication;
import app.core.PrinterSettings;
import app.core.UpgradeConstants;
import app.download2.TimerManager;
import app.file.FileUtils2;
import app.json.AppUtils;
import app.log.Logger;
import app.notify.BackgroundTask;
import androidx.core.content.PermissionChecker;
import app.printer.assist.PrinterAssistHandler;

import com.evsavex.goodcomlib.utils.VerifyUtils;
import com.evsavex.goodcomlib.utils.ZipUtil;

import java.io.File;
import java.io.IOException;

public class ParamSaveTask extends BackgroundTask {
   public int flags;

   public ParamSaveTask(int flags) {
      this.flags = flags;
   }

   @Override
   public String describe() {
      return "PmSv";
   }

   // Walks the directory (skipping "Cache" and "image"), handles .apk and evsavex.ini files,
   // and reports whether a evsavex_setting.ini was found
   public final boolean containsPrintFiles(File dir) {
      // A missing path returns false, and so does a path that is a plain file.
      boolean exists = dir.exists();
      boolean found = false;
      if (exists) {
         if (!dir.isDirectory()) {
            return false;
         }

         File[] files = dir.listFiles();
         if (files != null && files.length > 0) {
            // Children are visited from last to first, with no early exit after a match, so every
            // .apk and evsavex.ini outside Cache and image gets handled.
            for (int i = files.length - 1; i >= 0; i--) {
               File child = files[i];
               if (child.isDirectory()) {
                  // A subdirectory counts as a match only when its own recursive scan found
                  // evsavex_setting.ini.
                  if (child.getName().equals("Cache") || child.getName().equals("image") || !this.containsPrintFiles(child)) {
                     continue;
                  }
               } else {
                  if (!child.isFile()) {
                     continue;
                  }

                  String name = child.getName();
                  if (!name.equals("evsavex_setting.ini")) {
                     // Each .apk path goes out as message 526 with the assist handler's session
                     // id, and does not count as a match.
                     if (name.endsWith(".apk")) {
                        Log.d("PmSv", "apk file:" + name);
                        TimerManager.getInstance()
                           .sendMessage(526, 0, PrinterAssistHandler.getInstance().sessionId, child.getPath());
                        continue;
                     }

                     if (name.equals("evsavex.ini")) {
                        Context context = TimerManager.getInstance().context;
                        PrinterSettings settings = MainApplication.getDeviceSettings();
                        int result;
                        // The result is 0 when the storage read check does not return 0. It is 1
                        // when the file is gone, reading throws, or the script does not apply, and
                        // 2 when the script applies. Only 2 sends message 515.
                        if (PermissionChecker.checkSelfPermission(context, "android.permission.READ_EXTERNAL_STORAGE") == 0) {
                           result = 1;

                           try {
                              if (child.exists()) {
                                 Log.d("gcParam", "INI file exist");
                                 byte[] bytes = FileUtils2.readFileRange(child, 0L, child.length());
                                 String content = new String(bytes);
                                 Log.d("gcParam", "set param");
                                 // The whole file is decoded in the default charset and run
                                 // against the device settings. The file is deleted after the run
                                 // whether or not the script applied.
                                 result = AppUtils.applyCommandScript(settings, content) ? 2 : 1;
                                 if (child.exists()) {
                                    child.delete();
                                 }
                              } else {
                                 result = 1;
                              }
                           } catch (Exception e) {
                              e.printStackTrace();
                           }
                        } else {
                           result = 0;
                        }

                        if (result == 2) {
                           TimerManager.getInstance().sendMessage(515, 1, 0, null);
                        }
                     }

                     continue;
                  }
               }

               // Reached only for a file named evsavex_setting.ini or a subdirectory whose scan
               // matched.
               found = true;
            }
         }
      }

      return found;
   }

   @Override
   public void doWork() {
      Logger.appendLog("thread:param save");
      int flags = this.flags;
      Log.d("PmSv", "saveParameter:" + flags);
      String error = null;
      // 1: no Bluetooth printer chosen where one is needed; reported with the rest at the end
      int code = 0;
      boolean unzipped = true;
      // With bit 1 set, a non-GC printer in mode 0 is switched to mode 1 and marked forced. Then,
      // in mode 1, an empty or "0" setting 18 sets code 1.
      if ((flags & 1) > 0) {
         int printMode = MainApplication.getDeviceSettings().getIntSetting16();
         boolean forced;
         if (!VerifyUtils.isGcPrinter()) {
            if (printMode == 0) {
               System.out.println("no support GC PRINT");
               MainApplication.getDeviceSettings().setIntSetting(16, 1);
               forced = true;
            } else {
               forced = false;
            }

            if (MainApplication.getDeviceSettings().getIntSetting16() == 1) {
               String value = MainApplication.getDeviceSettings().getStringSetting18();
               if (TextUtils.isEmpty(value) || value.equals("0")) {
                  code = 1;
               }
            }
         } else {
            forced = false;
         }

         // File setting 14 is set and message 523 is sent unless bit 8 is set, and a forced mode
         // change overrides bit 8. For example, flags 9 on a non-GC printer in mode 0 still takes
         // this branch.
         if ((flags & 8) == 0 || forced) {
            MainApplication.getFileSettings().setIntSetting(14, 1);
            TimerManager.getInstance().sendMessage(523, 0, 0, null);
         }

         // Runs whenever bit 1 is set, after any setting changes above.
         BaseApplication.settingsManager.loadSettings();
      }

      if ((flags & 4) > 0) {
         File zipFile = new File(FileUtils2.getStorageRoot() + "/allaZa", "evsavex.zip");
         if (zipFile.exists()) {
            try {
               // Each entry directly inside the upgrade directory is passed to delete before
               // unpacking.
               File upgradeDir = new File(FileUtils2.resolvePath(UpgradeConstants.upgradePath));
               if (upgradeDir.exists()) {
                  File[] oldFiles = upgradeDir.listFiles();
                  if (oldFiles != null) {
                     for (File oldFile : oldFiles) {
                        oldFile.delete();
                     }
                  }
               }

               // Unpacks into the zip's own folder. extracted is the zip path itself, so the
               // archive is removed afterwards.
               ZipUtil.unzip(zipFile.getPath(), zipFile.getParent());
               String zipPath = zipFile.getPath();
               File extracted = new File(zipPath);
               if (extracted.exists() && extracted.isFile()) {
                  extracted.delete();
               }

               // When the scan finds evsavex_setting.ini anywhere below allaZa, the system
               // LanguageSettings screen is started from the task's context.
               if (this.containsPrintFiles(new File(FileUtils2.getStorageRoot(), "allaZa"))) {
                  Intent intent = new Intent();
                  intent.addFlags(268435456);
                  intent.setComponent(new ComponentName("com.android.settings", "com.android.settings.LanguageSettings"));
                  intent.setAction("android.intent.action.VIEW");
                  TimerManager.getInstance().context.startActivity(intent);
               }
            } catch (IOException e) {
               Log.e("PmSv", "unzipZip Err: " + e);
               unzipped = false;
            }
         }

         // Appends "zip file" to any existing error text, comma-separated.
         if (!unzipped) {
            if (!TextUtils.isEmpty(error)) {
               error = error + ",zip file";
            } else {
               error = "zip file";
            }
         }
      }

      // Success needs code 0 and empty error text. For example, an empty setting 18 alone gives
      // notifyResult(false, 1, null).
      this.notifyResult(code == 0 && TextUtils.isEmpty(error), code, error);
   }
}
