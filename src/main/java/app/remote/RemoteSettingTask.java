/*
 * Background task that decodes a downloaded setting response, reads its result code and acts on
 * it. Code 0 or 5 imports P<id>=<value> lines into preferences. Code 6 builds an XML document from
 * key/value lines and saves it. Code 7 hands an XML body to the parser, and code 4 is passed
 * straight back. The reported code is the parsed one on success, and 10 when nothing was imported,
 * the response was rejected or the code is unknown. An empty decoded response yields no result at
 * all.
 */
package app.remote;

import android.text.TextUtils;

import app.evsavex.ResponseParser;
import app.evsavex.ResponseSaver;
import app.json.AppUtils;
import app.notify.BackgroundTask;
import prefs.ParamReader;
import prefs.ParseState;
import app.settings.Preferences;
import app.util.NetworkUtils;
import app.text.TextBuilder;

import java.util.Objects;

public class RemoteSettingTask extends BackgroundTask {
	public byte[] data;
	public ResponseParser parser;
	public Preferences preferences;
	public RemoteSettingTask(Preferences dataSource, ResponseParser parser, byte[] data) {
		this.parser = parser;
		preferences = dataSource;
		this.data = data;
	}

	@Override
	public void doWork() {
		boolean headOnly;

		// decode data, only the head of large responses at first
		byte[] data = this.data;
		String response;
		// Example: for a 2000-byte response, bytes 0..127 are decoded to read the code; responses
		// of 1024 bytes or fewer are decoded in full.
		if (null != data && data.length > 1024) {
			headOnly = true;
			byte[] temp = new byte[128];
			System.arraycopy(data, 0, temp, 0, temp.length);
			response = NetworkUtils.decode(temp);
		} else {
			headOnly = false;
			response = NetworkUtils.decode(data);
		}
		response = toAsciiDigits(response);

		if (null != response && response.length() > 0) {
			char[] responseCode = new char[8];

			// get response code
			NetworkUtils.fill(responseCode, 0, 8);
			int result = AppUtils.parseResponseCode(response.toCharArray(), responseCode, 6);

			if (result == 4) {
				notifyResult(true, result, null);
			} else if (result == 0 || result == 5) {
				String body = headOnly ? toAsciiDigits(NetworkUtils.decode(this.data)) : response;
				Preferences preferences = this.preferences;

				// import data from response
				char[] c = body.toCharArray();
				ParseState ps = new ParseState();
				boolean imported = false;
				ps.index = 0;
				if (null != c) {
					int length = c.length;
					// entries look like "...P<id>=<value>\r\n"
					for (int pos = 0; pos < length; ) {
						int remaining = length - pos;
						int valueLength = 0, paramId = 0, valueStart = 0;
						char[] value = null;
						int p = 0;
						while (p < remaining) {
							int o = p + pos;
							if (c[o] != '=') {
								p++;
								continue;
							}

							// look back up to three characters for the parameter marker
							int idStart = -1;
							for (int q = 1; q < 4 && q <= p; q++) {
								if (c[o - q] == 'P') {
									idStart = p - q;
									paramId = NetworkUtils.parseIntRange(c, idStart + pos + 1, remaining - idStart - 1);
									break;
								}
							}

							p++;
							// An '=' without a nearby P is skipped together with the character
							// after it.
							if (idStart < 0) {
								p++;
								continue;
							}

							valueStart = p;
							for (int q = p; q < remaining - 1; q++) {
								int end = q + pos;
								// check line end flag
								if (c[end] == '\r' && c[end + 1] == '\n') {
									valueLength = q - p;
									if (valueLength >= 1) {
										value = new char[valueLength];
										NetworkUtils.copyChars(value, 0, c, p + pos, valueLength);
									}
									break;
								}
							}
							break;
						}

						// assign value to data
						ps.value = value;
						ps.index = valueLength;
						pos = valueLength + 1 + valueStart + pos;

						// read parameters and remember success
						if (null != value && paramId > 0
								&& null != ParamReader.readParam(preferences, ps, paramId - 1, 1, null)) {
							imported = true;
						}
					}
				}
				notifyResult(true, imported ? result : 10, null);
			} else if (result == 6) {
				String body = headOnly ? toAsciiDigits(NetworkUtils.decode(this.data)) : response;
				ResponseParser parser = this.parser;
				Objects.requireNonNull(parser);
				char[] key = new char[8];
				String[] lines = body.split("\r\n|\n|\r");
				String elements = "";
				ResponseParser.XmlElement element = null;
				boolean valid = false;
				for (String line : lines) {
					if (line.length() <= 0)
						continue;
					NetworkUtils.fill(key, 0, 8);
					char[] chars = line.toCharArray();
					int lineLength = line.length();
					int valueLength = 0;
					char[] value = null;

					// key is read up to '=' (at most 8 characters), value follows
					key[0] = chars[0];
					int pos = 1, keyLength = 1;
					for (; pos < lineLength; pos++) {
						if (chars[pos] == '=') {
							pos++;
							break;
						}
						if (keyLength < 8) {
							key[keyLength] = chars[pos];
							keyLength++;
						}
					}
					if (keyLength < 8)
						key[keyLength] = '\0';
					if (pos < lineLength) {
						valueLength = lineLength - pos;
						value = new char[valueLength];
						NetworkUtils.copyChars(value, 0, chars, pos, valueLength);
					}

					// A line without a value or with an empty key stops the whole scan.
					if (null == value || key[0] == '\0')
						break;

					// K1, K2 and K3 fill the header, footer and hex data of the current element,
					// and X starts a new element after appending the previous one. Both are
					// ignored until a valid T line.
					if (key[0] == 'K' && valid) {
						int index = NetworkUtils.parseIntRange(key, 1, 7);
						if (element != null) {
							String field = String.valueOf(value);
							if (index == 1)
								element.header = field;
							else if (index == 2)
								element.footer = field;
							else if (index == 3)
								element.hexData = field;
						}
					} else if (key[0] == 'X' && valid) {
						if (element != null)
							elements = TextBuilder.newBuilder(elements).append(element.toXml()).toString();
						element = parser.new XmlElement();
						element.id = NetworkUtils.parseIntRange(value, 0, valueLength);
					} else if (key[0] == 'T') {
						int base = NetworkUtils.parseIntRange(value, 0, valueLength);
						// A T value whose low four bits exceed 8 rejects the response and stops.
						// For example, 0x19 has low bits 9 and is rejected, while 0x18 is
						// accepted.
						if ((base & 0xf) > 8) {
							valid = false;
							break;
						}
						parser.resultCode = base;
						valid = true;
					}
				}
				// The last element is appended here, since only X lines flush elements.
				if (valid && element != null) {
					String content = TextBuilder.newBuilder(elements).append(element.toXml()).toString();
					String xml = String.format("<?xml version=\"1.0\" encoding=\"utf-8\" ?>\r\n<EVSAVEX>\r\n%s\r\n</EVSAVEX>\r\n",
							String.format("<Elements base=\"%d\" >\r\n%s</Elements>",
									Integer.valueOf(parser.resultCode), content));
					new ResponseSaver().saveResponse(0, xml.toCharArray());
				}
				notifyResult(true, valid ? result : 10, null);
			} else if (result == 7) {
				Objects.requireNonNull(this.parser);
				// When the head contains RET=7\r\n, its first 7 characters, the length of that
				// marker, are dropped.
				String body = response.indexOf("RET=7\r\n") >= 0 ? response.substring(7) : response;
				// decode the whole data again when an XML document follows the head
				String xml = body.indexOf("<?xml version=\"") == 0 && headOnly
						? toAsciiDigits(NetworkUtils.decode(this.data)) : response;
				if (this.parser.parseResponse(xml, this.data))
					notifyResult(true, result, null);
				else
					notifyResult(true, 10, null);
			} else {
				notifyResult(true, 10, null);
			}
		}

		this.preferences = null;
		this.parser = null;
		this.data = null;
	}

	/**
	 * Returns "" for null or empty input. Otherwise each character of the ten-character table is
	 * replaced by the digit of its position, so the table's first character becomes '0' and its
	 * last '9'.
	 */
	public final String toAsciiDigits(String value) {
		String result;
		boolean empty = TextUtils.isEmpty(value);

		if (empty) {
			result = "";
		} else {
			result = value;
			char[] array = "٠١٢٣٤٥٦٧٨٩".toCharArray();
			for (int i = 0; i < array.length; i++) {
				result = result.replace(String.valueOf(array[i]), String.valueOf(i));
			}
		}

		return result;
	}
	@Override
	public String describe() {
		return "RemoteSetting";
	}
	}
