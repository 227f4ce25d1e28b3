package app.evsavex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

import app.core.PrinterSettings;
import app.json.AppUtils;

/** 0xFE frames carrying settings (command 92) into the preferences; the ini form of the same. */
@RunWith(RobolectricTestRunner.class)
public class PacketDecoderTest {
    public final PrinterSettings prefs = new PrinterSettings();
    public final PacketDecoder decoder = new PacketDecoder(prefs);
    public final char[] reply = new char[8];

    /** 0xFE, length, channel, command, data, checksum low (sum % 254), high (sum >> 8). */
    public static char[] frame(int channel, int command, String data) {
        char sum = (char) (channel + command);
        for (char c : data.toCharArray()) {
            sum += c;
        }
        return ((char) 0xFE + "" + (char) data.length() + (char) channel + (char) command + data
                + (char) (sum % 254) + (char) (sum >> 8 & 0xFF)).toCharArray();
    }

    public int decode(char[] chars) {
        return decoder.decodePacket(chars, chars.length, reply);
    }

    @Test
    public void settingsSpreadOverFramesLandInThePreferences() {
        char[] first = frame(3, 92, "\0P13=sp");
        assertEquals(8, decode(first));
        assertEquals("[\u00fe, \u00fe, " + first[first.length - 2] + ", \u0003, \u0001, " + first[first.length - 1] + ", \u00ff, \u00ff]",
                Arrays.toString(reply));
        assertEquals(0, decoder.flags);

        char[] second = frame(3, 92, "\1lit\r\nP4=3\r\n");
        // a frame that arrives in two reads is handled once it is whole
        assertEquals(0, decoder.decodePacket(second, 5, reply));
        assertEquals(8, decoder.decodePacket(Arrays.copyOfRange(second, 5, second.length), second.length - 5, reply));
        assertEquals(1, decoder.flags);
        assertEquals("split", prefs.getString(13));
        assertEquals(3, prefs.getInt(4));

        // short frames, each closed by 0xFF, buffered past 255 chars while the next is on its way
        char[] next = frame(3, 77, "a".repeat(240));
        String buffered = new String(frame(3, 92, "\0P13=sp\r\n")) + '\u00ff' + new String(next, 0, next.length - 2);
        assertEquals(8, decode(buffered.toCharArray()));
        assertEquals("sp", prefs.getString(13));
    }

    @Test
    public void badChecksumsUnknownCommandsAndBadLinesChangeNothing() {
        char[] broken = frame(3, 92, "\0P13=x\r\n");
        broken[broken.length - 2]++;
        broken[broken.length - 1]++;
        assertEquals(0, decode(broken));
        // the next whole frame is still found behind the broken one
        assertEquals(8, decode(frame(3, 92, "\0P0=x\r\nQ13=x\r\nP13=\r\nP13\r\n")));
        assertEquals(0, decoder.flags);
        assertEquals("", prefs.getString(13));
        assertEquals(8, decode(frame(3, 77, "abc")));
        assertEquals(0, reply[4]);
    }

    @Test
    public void iniSectionsApplyAndABadSectionIsRefused() {
        assertEquals(true, AppUtils.applyCommandScript(prefs, "[13]\r\ncommand=from ini\r\ndatamode=1\r\n[x]\r\ncommand=bad\r\ndatamode=1\r\n"));
        assertEquals("from ini", prefs.getString(13));
        assertEquals(false, AppUtils.applyCommandScript(prefs, "[99]\ncommand=bad\ndatamode=1\n"));
        assertNull(prefs.getString(99));
    }
}
