/*
 * Runs one of two background jobs chosen by mode. Mode 0 streams the file at filePath through MD5
 * and reports the lowercase hex digest. Every other mode passes filePath's text to
 * MessageCodec.parseMessage and reports what it returns. Results go back through notifyResult with
 * errno 0; the boolean marks success.
 */
package app.download3;

import android.text.TextUtils;

import java.io.FileInputStream;
import java.math.BigInteger;
import java.security.MessageDigest;

import app.notify.BackgroundTask;
import app.protocol.MessageCodec;

public class FileChecksumTask extends BackgroundTask {

    public String filePath;
    /**
     * 0 selects the MD5 pass; any other value, negative ones included, falls through default into
     * the parse branch, both here and in describe.
     */
    public final int mode; // 计算文件md5或解析数据

    public FileChecksumTask ( String param, int type) {
        mode = type;
        filePath = param;
    }

    @Override
    public String describe() {
        switch (mode) {
            case 0:
                return "CheckFileThread";
            default:
            case 1:
                return "ParseDataThread";
        }
    }

    @Override
    public void doWork() {
        switch (mode) {
            case 0: {
                byte[] buffer = new byte[1024];
                try {
                    MessageDigest digest = MessageDigest.getInstance("MD5");
                    FileInputStream in = new FileInputStream(filePath);
                    while (true) {
                        int len = in.read(buffer, 0, 1024);
                        // Cancellation is checked between 1024-byte reads; breaking out still
                        // leads on to the digest and the success report below.
                        if (len == -1 || this.cancelled)
                            break;
                        digest.update(buffer, 0, len);
                    }
                    in.close();
                    // Signum 1 reads the 16 digest bytes as an unsigned number, and %032x pads
                    // with leading zeros, so a digest starting with byte 0x0a still prints as 32
                    // characters beginning "0a".
                    BigInteger bi = new BigInteger(1, digest.digest());
                    String md5 = String.format("%032x", bi);
                    notifyResult(true, 0, md5);
                } catch (Exception e) {
                    e.printStackTrace();
                    notifyResult(false, 0, null);
                }
                // filePath is dropped once the MD5 work ends, whether it succeeded or threw.
                filePath = null;
            }
            break;
            default:
            case 1: {
                // Null or empty input is reported as success with null data and is never parsed.
                if( TextUtils.isEmpty(filePath))
                {
                    notifyResult(true, 0, null);
                }else {
                    try {
                        notifyResult(true, 0, MessageCodec.parseMessage(this.filePath));
                    } catch (Exception e) {
                        e.printStackTrace();
                        // A parse failure reports false with the exception's text as the data.
                        notifyResult(false, 0, e.toString() );
                    }
                }
            }
            break;
        }
    }
}
