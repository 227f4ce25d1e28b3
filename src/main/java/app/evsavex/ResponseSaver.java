/*
 * Writes received reply data to a file chosen by content type, either in one piece through
 * saveResponse or packet by packet through handleResponse. handleResponse keeps the expected
 * packet number in sequence and the type picked on a transfer's first packet in fileType, so every
 * later packet of that transfer goes to the same file. Both methods map types to paths the same
 * way: 1 to evsavex.zip in the app's files flow directory, 2 to statistics.xml, 3 to html_js.xml
 * and anything else to evsavex.xml under the storage root.
 */
package app.evsavex;

import android.text.TextUtils;

import app.util.NetworkUtils;

import app.file.FileUtils2;

import app.core.BaseApplication;

import app.download2.TimerManager;

import app.text.TextBuilder;

/**
 * 响应文件保存模块
 * 按包序号接收数据并写入文件：
 *   Order（zip）→ 应用 files/flow/ 目录
 *   Statistics → statistics.xml
 *   其他 → 存储根目录/{fileDirectory}/ 下的 xml 文件
 */
public class ResponseSaver {
    /**
     * Holds the next packet number expected; it is 0 only at the start of a transfer.
     */
    public int sequence = 0;
    /**
     * Holds the file type chosen on a transfer's first packet, and stays -1 until such a packet
     * has been handled.
     */
    public int fileType = -1;

    public ResponseSaver() {
    }

    public ResponseSaver(int seq, int type) {
        this.sequence = seq;
        this.fileType = type;
    }

    public void saveResponse(int fileType, char[] chars) {
        String baseDir = FileUtils2.getStorageRoot() + "/" + BaseApplication.fileDirectory + "/";
        String fileName;
        switch (fileType) {
            case 1:  // Order
                baseDir = TimerManager.getInstance().context.getFilesDir().getPath() + "/flow/";
                fileName = "evsavex.zip";
                break;
            case 2:  // Statistics
                fileName = "statistics.xml";
                break;
            case 3:
                fileName = "html_js.xml";
                break;
            default: // Other
                fileName = "evsavex.xml";
                break;
        }
        // Chars become bytes through String.getBytes, which uses the platform default charset.
        FileUtils2.writeBytes(TextBuilder.concat(baseDir, fileName), String.valueOf(chars).getBytes(), true);
    }

    /**
     * length is the offset of the data in chars, and checksum is the packet number. The first data
     * char is a type hint, and the remaining readSize - 1 chars are written. Returns 3 when the
     * packet is too short or out of order, otherwise 1.
     */
    public int handleResponse(char[] chars, int length, int readSize, int checksum) {
        int type = chars[length];

        if (readSize < 2) {
            return 3;
        }

        boolean isNewTransfer = false;
        // Packet number 0 always restarts the transfer, whatever number was expected.
        if (checksum == 0) {
            sequence = 0;
            isNewTransfer = true;
        }

        // 包序号不连续
        if (checksum != sequence) {
            return 3;
        }

        sequence++;
        // The counter wraps from 255 to 1 and skips 0, so a wrapped packet is not mistaken for a
        // new transfer. Example: after packet 255, the next expected number is 1.
        if (sequence >= 256) {
            sequence = 1;
        }

        byte[] data = NetworkUtils.toBytes(chars, length + 1, readSize - 1);

        String baseDir = FileUtils2.getStorageRoot() + "/" + BaseApplication.fileDirectory + "/";
        String fileName;

        // 首包时判断要保存的文件类型：Order、Statistics 或其他
        if (isNewTransfer) {
            // A nonzero hint is checked against the content, and XML tags or a zip header override
            // it; otherwise the hint stays. Example: hint 3 with plain data saves to html_js.xml.
            // A hint of 0 is never checked.
            if (type != 0) {
                String str = NetworkUtils.bytesToString(data);
                if (!TextUtils.isEmpty(str)) {
                    if (str.indexOf("<?xml version=\"") ==
                            0) {   // xml 数据以 <?xml version=" 开头
                        int n = 128;
                        int length0 = str.length();
                        if (length0 <= n) {
                            n = length0;
                        }
                        String[] split = str.substring(0, n).split(
                                "\r\n|\n|\r");    // 分别以换行符,回车符和换行符分割字符串
                        if (split.length > 1 && split[0].contains("<?xml version=\"")) {
                            if (split[1].contains("<EVSAVEX>")) {
                                type = 0;
                            } else if (split[1].contains("<Order>")) {
                                type = 1;
                            } else if (split[1].contains("<Statistics>")) {
                                type = 2;
                            }
                        }

                    } else if (data.length > 4 && data[0] == 'P' && data[1] == 'K' &&
                            data[2] == 3 && data[3] == 4) {    // zip 文件头
                        type = 1; // Order
                    }
                }
            }
            fileType = type;
        }

        // Later packets use the type stored by the first packet and ignore their own hint.
        if (fileType >= 0) {
            type = fileType;
        }

        switch (type) {
            case 1:
                baseDir = TimerManager.getInstance().context.getFilesDir().getPath() + "/flow/";
                fileName = "evsavex.zip";
                break;
            case 2:
                fileName = "statistics.xml";
                break;
            case 3:
                fileName = "html_js.xml";
                break;
            default:
                fileName = "evsavex.xml";
                break;
        }
        // The last argument is true only for a transfer's first packet.
        FileUtils2.writeBytes(baseDir + fileName, data, isNewTransfer);
        return 1;

    }
}
