package protocol;

import java.nio.charset.StandardCharsets;

/**
 * The byte strings of the network printer relay's own protocol, plain ASCII. ClientReader
 * compares each request with a whole received chunk; DATA_HEADER is 6 bytes, because a job may
 * also arrive with its data straight after it in the same chunk. The status channel
 * (ResponseWriter) answers FETCH_REQUEST with the last reply of the data channel.
 */
public class Protocol {
    public static final byte[] STATUS_REQUEST = ascii("STATUS");
    public static final byte[] STATUS_RESPONSE = ascii("STATUS READY");
    public static final byte[] DATA_HEADER = ascii("PRINT:");
    public static final byte[] EXIT_REQUEST = ascii("EXIT");
    public static final byte[] EXIT_RESPONSE = ascii("EXIT OK");
    public static final byte[] HEARTBEAT_REQUEST = ascii("PING");
    public static final byte[] HEARTBEAT_RESPONSE = ascii("PONG");
    public static final byte[] JOB_DONE = ascii("JOB DONE");
    public static final byte[] FETCH_REQUEST = ascii("FETCH");
    public static final byte[] DISCOVERY_REPLY = ascii("RELAY PRINTER 0");
    public static final byte[] DISCOVERY_REPLY_ALT = ascii("RELAY PRINTER 1");

    public static byte[] ascii(String text) {
        return text.getBytes(StandardCharsets.US_ASCII);
    }
}
