package app.transfer;

import java.util.Arrays;

import app.settings.Preferences;
import app.util.NetworkUtils;
import prefs.ParamReader;
import prefs.ParseState;

/**
 * Takes in the packets of a settings transfer (PacketDecoder command 92). Their data is text in
 * the form of the remote settings reply, lines "P<n>=<value>"; each line is imported into the
 * preferences once it is complete, so a line may be split over packets. buffer holds the line
 * still open, counters[0] counts the lines imported and counters[1] those refused.
 */
public class DataReceiver {
    public char[] buffer = new char[3072];
    public int position;
    public int[] counters = new int[2];

    /**
     * Returns true when a line completed by these chars was imported.
     */
    public boolean receive(Preferences prefs, char[] chars, int off, int len) {
        boolean imported = false;
        for (int i = off; i < off + len; i++) {
            char c = chars[i];
            if (c == '\r' || c == '\n') {
                if (position > 0 && importLine(prefs)) {
                    imported = true;
                }
                position = 0;
            } else if (position < buffer.length) {
                buffer[position++] = c;
            }
        }
        return imported;
    }

    public boolean importLine(Preferences prefs) {
        int eq = 0;
        while (eq < position && buffer[eq] != '=') {
            eq++;
        }
        int param = buffer[0] == 'P' && eq > 1 ? NetworkUtils.parseIntRange(buffer, 1, eq - 1) : 0;
        ParseState ps = new ParseState();
        ps.value = eq < position ? Arrays.copyOfRange(buffer, eq + 1, position) : new char[0];
        ps.index = ps.value.length;
        if (param > 0 && ps.index > 0 && ParamReader.readParam(prefs, ps, param - 1, 1, null) != null) {
            counters[0]++;
            return true;
        }
        counters[1]++;
        return false;
    }
}
