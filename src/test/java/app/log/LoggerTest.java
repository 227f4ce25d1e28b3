package app.log;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;

import app.Wait;
import app.core.MainApplication;
import app.file.FileUtils2;
import app.file.LogHelper;

@RunWith(RobolectricTestRunner.class)
@Config(application = MainApplication.class)
public class LoggerTest {
    static String read(File dir) throws Exception {
        StringBuilder sb = new StringBuilder();
        File[] files = dir.listFiles();
        if (files != null) {
            for (File f : files) {
                sb.append(new String(Files.readAllBytes(f.toPath()), "UTF-8"));
            }
        }
        return sb.toString();
    }

    @Test
    public void loggedTextLandsInItsFile() throws Exception {
        shadowOf(Looper.getMainLooper()).idle();
        Logger logger = Logger.getInstance();
        File dir = new File(FileUtils2.resolvePath(logger.logDir));
        LogHelper.logMessage("kernel line one");
        // the first flush comes 5 s after the logger starts
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        Wait.until(() -> {
            try {
                return read(dir).contains("kernel line one");
            } catch (Exception e) {
                return false;
            }
        });
    }

    @Test
    public void failedWriteIsLoggedBack_andHelperStaysQuietWithoutCallback() throws Exception {
        shadowOf(Looper.getMainLooper()).idle();
        Logger logger = Logger.getInstance();
        File blocker = new File(FileUtils2.resolvePath("blocker"));
        blocker.getParentFile().mkdirs();
        Files.write(blocker.toPath(), new byte[]{1});
        logger.logDir = "blocker/log";
        Logger.appendLog("cannot be written");
        logger.flush();
        Wait.until(() -> Logger.buffer.toString().contains("log write fail"));

        LogHelper.LogCallback saved = LogHelper.callback;
        LogHelper.callback = null;
        Logger.buffer.setLength(0);
        LogHelper.logMessage("dropped");
        assertTrue(Logger.buffer.length() == 0);
        LogHelper.callback = saved;
    }
}
