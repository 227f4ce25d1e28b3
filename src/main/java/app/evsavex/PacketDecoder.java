/*
 * Reassembles framed packets from a stream of chars, checks each frame's checksum, runs its
 * command and builds an 8-char reply. decodePacket appends new input to buffer and scans for the
 * 0xFE start marker. When a complete frame checks out, it passes the frame's command, channel,
 * length and data offset to processCommand. processCommand sends command 86 data to the shared
 * ResponseSaver and command 92 data to the DataReceiver, and records results in flags. After a
 * frame is handled, decodePacket moves the unread tail to the front of buffer, so the next call
 * continues from there.
 */
package app.evsavex;

import app.transfer.DataReceiver;
import app.settings.Preferences;

import app.util.NetworkUtils;

import app.file.LogHelper;

public class PacketDecoder {
    /**
     * Holds received chars that are not yet consumed. Only the first length entries are valid, and
     * the array grows to exactly the needed size when new input overflows it.
     */
    public char[] buffer = new char[2048];
    public Preferences source;
    public DataReceiver inflater;
    public int length = 0;
    /**
     * Kept across calls, so its packet sequence and chosen file type persist for a whole
     * command-86 transfer.
     */
    public ResponseSaver responseSaver;
    /**
     * Bit value 1 is assigned when the receiver accepts command 92 data, and the assignment clears
     * any other bit. Bit value 2 is ORed in whenever handleResponse returns without throwing.
     */
    public int flags;

    public PacketDecoder(Preferences source) {
        this.flags = 0;
        this.length = 0;
        this.inflater = new DataReceiver();
        this.responseSaver = new ResponseSaver();
        this.source = source;
    }

    /**
     * 帧格式：0xFE, 长度, 通道, 命令, 数据..., 校验低位, 校验高位
     * 校验和覆盖从通道到数据结尾的字符
     */
    public int decodePacket(char[] chars, int length, char[] outdata) {
        int oldLength = this.length;
        int total = oldLength + length;

        // Growing the array copies only the oldLength valid chars, so the new input can then be
        // appended at this.length.
        if (total > buffer.length) {
            char[] newBytes = new char[total];

            NetworkUtils.copyChars(newBytes, 0, buffer, 0, oldLength);

            buffer = newBytes;
        }

        if (length > 0) {
            NetworkUtils.copyChars(
                buffer, this.length, chars, 0, length
            );
        }
        this.length += length;

        int j = 0;
        while (true) {
            int count = this.length;
            // Returns 0 when no complete valid frame is found, and the buffered chars stay for the
            // next call.
            if (j >= count) {
                return 0;
            }
            // A candidate needs the 0xFE marker and at least five buffered chars in total; count
            // is the whole buffered length, not the chars after j.
            if (buffer[j] == '\u00fe' && count >= 5) {
                // 长帧：长度高位放在最后一个字符
                if (count > 255) {
                    // For a long frame, a trailing char other than 0xFF is the high byte of the
                    // data length. Example: length char 44 and last char 1 give 44 + 256 = 300.
                    // This is accepted only when 300 + 7 equals the buffered count, and it is then
                    // stored back into the length slot.
                    int last = count - 1;
                    if (buffer[last] != '\u00ff') {
                        int lengthPos = j + 1;
                        int tailWord = buffer[lengthPos] + ((buffer[last] & 0xFF) << 8);
                        if (tailWord + 5 + 2 == count) {
                            buffer[lengthPos] = (char) tailWord;
                        }
                    }
                }

                int lengthPos = j + 1;
                // pos indexes the low checksum char: the marker, length, channel and command take
                // four slots, followed by buffer[lengthPos] data chars.
                int pos = buffer[lengthPos] + 4 + j;
                // The frame is not fully received yet, so the method stops and waits for more
                // input instead of scanning further.
                if (pos + 2 > count) {
                    return 0;
                }
                if (pos < buffer.length - 2) {
                    int channelPos = j + 2;
                    char m = '\0';
                    // Summing into a char keeps the sum modulo 65536. Example: channel 1, command
                    // 86 and one data char 16 give m = 103, so the expected checksum chars are 103
                    // then 0.
                    for (int k = channelPos; k < pos; k++) {
                        m += buffer[k];
                    }
                    char pos1 = (char) (m >> 8 & 0xFF);
                    // pos2 is the whole sum modulo 254, not its low byte, so it lies in 0..253;
                    // pos1 is the high byte.
                    char pos2 = (char) (m % 254);

                    if (buffer[pos] == pos2 && buffer[pos + 1] == pos1) {
                        char commandType = processCommand(buffer[j + 3], buffer[channelPos], buffer[lengthPos], buffer, j + 4, outdata);
                        // 0xFF means processCommand has already written its own reply (command 6),
                        // so that reply must not be overwritten.
                        if (commandType != 0xFF) {
                            // The reply echoes the low checksum char, the channel, the command
                            // result and the high checksum char, framed by 0xFE 0xFE and 0xFF
                            // 0xFF.
                            outdata[0] = 0xFE;
                            outdata[1] = 0xFE;

                            outdata[2] = pos2;
                            outdata[3] = this.buffer[channelPos];
                            outdata[4] = commandType;
                            outdata[5] = pos1;
                            outdata[6] = 0xFF;
                            outdata[7] = 0xFF;
                        }

                        int remaining = this.length;
                        // The consumed span runs from index 0 to one past the high checksum char,
                        // so any chars before j are dropped with the frame. Example: a frame at j
                        // = 0 with one data char ends at 8.
                        int frameEnd = pos + 3;
                        if (remaining > frameEnd) {
                            NetworkUtils.copyChars(
                                buffer, 0, buffer, frameEnd, remaining - pos - 3
                            );
                            this.length -= frameEnd;
                            // Returns the reply size; outdata holds 8 chars here, written either
                            // above or by command 6.
                            return 8;
                        }
                        this.length = 0;
                        return 8;
                    }
                    // When only the low checksum char matches, the frame is still accepted, and
                    // the reply puts 0xFF where the high checksum char would go.
                    if (buffer[pos] == pos2) {
                        char commandType = processCommand(buffer[j + 3], buffer[channelPos], buffer[lengthPos], buffer, j + 4, outdata);
                        if (commandType != 0xFF) {
                            outdata[0] = 0xFE;
                            outdata[1] = 0xFE;

                            outdata[2] = pos2;
                            outdata[3] = this.buffer[channelPos];
                            outdata[4] = commandType;
                            outdata[5] = 0xFF;
                            outdata[6] = 0xFF;
                            outdata[7] = 0xFF;
                        }

                        int remaining = this.length;
                        int shifted = pos;
                        if (remaining > shifted + 3) {
                            NetworkUtils.copyChars(buffer, 0, buffer, shifted + 3, remaining - pos - 3);
                            this.length -= shifted + 3;
                            return 8;
                        }
                        this.length = 0;
                        return 8;
                    }
                }
            }
            ++j;
        }
    }

    /**
     * Runs command address for a frame whose readSize data chars start at offset. It returns the
     * result char that decodePacket puts in the reply: 1 for most handled commands, the saver's 1
     * or 3 for command 86, 0 for unknown commands or a failed save, and 0xFF when outData already
     * holds the reply.
     */
    public char processCommand(char address, char channel, int readSize, char[] chars, int offset, char[] outData) {
        char hasDataToRespond = 1;
        switch (address) {
            case 0:
                char property = chars[offset + 1];
                char executionState = chars[offset + 2];
                char cmdResponse = chars[offset + 3];
                char dataCount = chars[offset + 4];
                break;
            case 86:
                try {
                    // The channel char is passed as the packet sequence number.
                    hasDataToRespond = (char) responseSaver.handleResponse(chars, offset, readSize, channel);
                    flags |= 2;
                } catch (Exception ex) {
                    LogHelper.logException(ex, false);
                    // A failed save is reported as result 0 instead of passing the exception on.
                    hasDataToRespond = '\0';
                }
                break;
            case 92: {
                // The first data char marks the packet, with 0 starting a new transfer; the
                // remaining readSize - 1 chars are the payload.
                if (readSize > 0) {
                    boolean received;
                    if (chars[offset] == 0) {
                        // 首包：先清空接收状态
                        DataReceiver receiver = this.inflater;
                        // Zeroing 3072 chars and resetting position and both counters makes a new
                        // transfer start from an empty receiver rather than from leftover state.
                        NetworkUtils.fillZero(receiver.buffer, 0, 3072);
                        receiver.position = 0;
                        receiver.counters[0] = 0;
                        receiver.counters[1] = 0;
                        received = receiver.receive(this.source, chars, offset + 1, readSize - 1);
                    } else {
                        received = this.inflater.receive(this.source, chars, offset + 1, readSize - 1);
                    }

                    if (received) {
                        this.flags = 1;
                    }
                }
                break;
            }
            case 83:
            case 84:
                break;
            case 6: {
                // Command 6 writes its own reply and takes the third char from data position
                // offset + 7.
                outData[0] = 254;
                outData[1] = 254;
                outData[2] = chars[offset + 7];
                outData[3] = channel;
                outData[4] = 2;
                outData[5] = 0;
                outData[6] = 1;
                outData[7] = 255;
                // Setting length to 0 discards everything buffered, including any chars after this
                // frame.
                this.length = 0;
                hasDataToRespond = 0xFF;
                break;
            }
            default:
                // Unknown commands still get a reply, with result 0.
                hasDataToRespond = '\0';
                break;
        }

        return hasDataToRespond;
    }


}
