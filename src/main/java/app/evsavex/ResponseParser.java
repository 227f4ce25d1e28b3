/*
 * Identifies a reply as XML text or as a zip archive and writes it to a file. parseResponse strips
 * an optional RET=7 prefix and classifies XML by the tag on its second line, then hands it to a
 * new ResponseSaver. Any other reply is handled as a byte array: the first 7 bytes are skipped,
 * and the rest is written directly if it is a zip. XmlElement separately renders an id, header,
 * footer and hex digits as an evsavex-format Element block of Int8 entries.
 */
package app.evsavex;

import java.util.Arrays;

import app.core.BaseApplication;

import app.download2.TimerManager;

import app.file.FileUtils2;

import app.text.TextBuilder;

/**
 * 响应解析模块
 * xml 数据按第二行的标签（<EVSAVEX>、<Order>、<Statistics>）识别后保存；
 * 其他数据跳过前 7 个字节，若为 zip 包则保存
 */
public class ResponseParser {
    public int resultCode = 0;
    /**
     * Holds one element for toXml to render; an id below 0 renders nothing.
     */
    public class XmlElement {
        public int id = -1;
        public String header;
        public String footer;
        public String hexData;

        // 将数据转换为 <Int8 value="" /> 格式
        public String toInt8Xml(String value) {
            // A null value renders an empty value attribute rather than the text null.
            if (value == null) {
                return "<Int8 value=\"\" />\r\n";
            }

            String encoded = value;
            if (!encoded.isEmpty()) {
                // Ampersand is replaced first, so the entities added by the later replacements are
                // not escaped a second time.
                encoded = encoded.replace("&", "&amp;")
                        .replace("<", "&lt;")
                        .replace(">", "&gt;")
                        .replace("\"", "&quot;")
                        .replace("'", "&apos;");
            }
            return String.format("<Int8 value=\"%s\" />\r\n", encoded);
        }

        public String toXml() {
            if (id < 0) {
                return "";
            }

            String s = "";

            // 输出 header 和 footer
            s = TextBuilder.newBuilder(s)
                    .append(toInt8Xml(header))
                    .append(toInt8Xml(footer))
                    .toString();

            // 输出 hexData 的前 7 位，每位十六进制字符转为数值
            if (hexData == null) {
                // Without hexData, all seven digit entries are 0.
                String tmp = "<Int8 value=\"0\" />\r\n" + "<Int8 value=\"0\" />\r\n" + "<Int8 value=\"0\" />\r\n" + "<Int8 value=\"0\" />\r\n" + "<Int8 value=\"0\" />\r\n" + "<Int8 value=\"0\" />\r\n" + "<Int8 value=\"0\" />\r\n";
                s += tmp;
            } else {
                char[] chars = hexData.toCharArray();
                int length = chars.length;

                // Exactly seven entries are written, and positions past the end or chars that are
                // not hex digits give 0. Example: hexData "1aF" gives 1, 10, 15, 0, 0, 0, 0.
                for (int i = 0; i < 7; i++) {
                    int k = 0;

                    if (i < length) {
                        k = chars[i];
                    }

                    int value = 0;

                    if (k >= '0' && k <= '9') {
                        value = k - '0';

                    } else if (k >= 'a' && k <= 'f') {
                        value = k - 'a' + 10;

                    } else if (k >= 'A' && k <= 'F') {
                        value = k - 'A' + 10;
                    }

                    s = TextBuilder.newBuilder(s)
                            .append(String.format("<Int8 value=\"%d\" />\r\n", value))
                            .toString();
                }
            }

            // 依次输出 0, 0
            s = TextBuilder.newBuilder(s)
                    .append(toInt8Xml("0"))
                    .append(toInt8Xml("0"))
                    .toString();

            // 输出 Data
            String data = s;

            if (data == null) {
                data = "";
            } else {
                data = String.format("<Data>\r\n%s</Data>\r\n", data);
            }

            // 输出 Element
            if (data != null) {
                // The Data block carries the header and footer, the seven digit entries and two
                // zeros.
                return String.format("<Element id=\"%d\" format=\"evsavex\">\r\n%s</Element>\r\n", id, data);
            }

            return "";
        }
    }

    /**
     * Returns true only when something was saved. That means an XML reply whose second line holds
     * <EVSAVEX>, <Order> or <Statistics>, or data that is a zip after its first 7 bytes.
     */
    public boolean parseResponse(String str, byte[] bytes) {
        boolean isString = false;

        int type = 2;
        // A leading RET=7 line of exactly seven chars is dropped before the XML check.
        if (str.indexOf("RET=7\r\n") == 0) {
            str = str.substring(7);
        }

        // 开头是 <?xml version="
        if (
                str.indexOf("<?xml version=\"") == 0) {

            // Only the first 128 chars are split into lines, so only a tag found within them is
            // seen.
            int n = 128;
            int length0 = str.length();
            if (length0 <= n) {
                n = length0;
            }
            String[] split = str.substring(0, n).split("\r\n|\n|\r");

            if (split.length > 1 && split[0].contains("<?xml version=\"")) {  // 包头
                // The type selects the file in saveResponse: 0 gives evsavex.xml, 1 gives
                // files/flow/evsavex.zip and 2 gives statistics.xml. XML whose second line has
                // none of these tags is not saved. Example: text whose second line is <Order> is
                // saved as type 1.
                if (split[1].contains("<EVSAVEX>")) {
                    type = 0;
                    isString = true;
                } else if (split[1].contains("<Order>")) {
                    type = 1;
                    isString = true;
                } else if (split[1].contains("<Statistics>")) {
                    type = 2;
                    isString = true;
                } else {
                    type = 0;
                }
            } else {
                type = 0;
            }
            if (isString) {
                new ResponseSaver().saveResponse(type, str.toCharArray()); // 直接保存
            }
        } else {
            // 解析zip包
            byte[] data = bytes;
            // bytes must hold at least 7 entries, or Arrays.copyOfRange throws; the zip check then
            // applies to what follows them.
            data = Arrays.copyOfRange(data, 7, data.length);   // 跳过前 7 个字节

            // PK followed by 3 and 4 is the zip local file header signature.
            if (data.length > 4 && data[0] == 'P' && data[1] == 'K' &&
                    data[2] == 3 && data[3] == 4) {   // zip 文件头
                isString = true;
                type = 1;
            }

            // 保存zip包
            if (isString) {
                String baseDir = FileUtils2.getStorageRoot() + "/" + BaseApplication.fileDirectory + "/";
                String fileName;
                // Only zip data gets here, so it lands in files/flow/evsavex.zip.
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
                    default: // Other
                        fileName = "evsavex.xml";
                        break;
                }
                // Only the bytes after the first seven are written.
                FileUtils2.writeBytes(baseDir + fileName, data, true);
            }
        }
        return isString;
    }
}
