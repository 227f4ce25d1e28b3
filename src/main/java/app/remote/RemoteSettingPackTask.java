/*
 * Background task with two jobs chosen by the constructor. Mode 0 turns every preference entry
 * into one '&'-joined string, after an identifier, the product version and a fixed type field, and
 * delivers it as the result. Mode 1 reads a downloaded file. Names containing .apk are copied into
 * the upgrade folder, and anything else is parsed as a response document. The file is deleted once
 * handled, and the result code tells the receiver which of these happened.
 */
package app.remote;

import android.text.TextUtils;

import app.core.BaseApplication;
import app.core.UpgradeConstants;
import app.file.FileUtils2;
import app.evsavex.ResponseParser;
import app.json.AppUtils;
import app.notify.BackgroundTask;
import prefs.ParamReader;
import prefs.ParseState;
import app.settings.Preferences;

import java.io.File;
import java.nio.charset.StandardCharsets;

public class RemoteSettingPackTask extends BackgroundTask {
	public final int mode;
	public String data;
	public Object input;
	public RemoteSettingPackTask(Preferences source, String variable) {
		// Mode 0: input is the preferences source, and data is the identifier placed after I=.
		mode=0;
		input = source;
		data = variable;
	}

	public RemoteSettingPackTask(String variable, String targetFile) {
		// Mode 1: data is the path of the file to read, and input is a name checked for .apk.
		mode=1;
		data = variable;
		input = targetFile;
	}

	@Override
	public void doWork() {
		int code;
		String path;
		switch (mode) {
			case 0:
				Preferences preferences = (Preferences) input;
				char[] array = data.toCharArray();
				ParseState ps = new ParseState();

				char[] param = new char[2];
				StringBuilder chars=new StringBuilder();
				chars.append("I=").append(String.valueOf(array))
						.append("&V=").append(BaseApplication.productName).append(" ").append(BaseApplication.versionName)
						.append("&")
						.append("T=4")
						.append("&");
				ps.index = 0;
				for (int i = 0, count = preferences.count; i < count; i++) {
					// The parse state is rewound for each entry so every read starts at the
					// beginning.
					ps.index = 0;
					array = ParamReader.readParam(preferences, ps, i, 1, param);
					if (null != array) {
						// Type 3 and any other non-zero type become form fields, and type 0 a
						// plain parameter; a missing type-0 value falls back to the literal "00".
						if (param[0] == 0x3)
							path = AppUtils.buildFormField(array, i);
						else if (param[0] == '\0')
							path = AppUtils.buildParam(array, i);
						else
							path = AppUtils.buildFormField(array, i);
					} else if (param[0] == '\0')
						path = AppUtils.buildParam("00".toCharArray(), i);
					else
						path = AppUtils.buildFormField(array, i);
					chars.append(path);
				}
				notifyResult(true, 0, String.valueOf(chars));
				// References are dropped after use so the finished task holds no preference data.
				input = null;
				data = null;
				break;
			default:
				boolean ok = false;
				ResponseParser parser = new ResponseParser();

				File file = new File(data);
				// try to read file for data
				try {
					// The whole file is read into one array, with its length cast to int.
					int len = (int) file.length();
					byte[] bytes = FileUtils2.readFileRange(file, 0, len);
					if (null != bytes) {
						//Apk file is saved directly.
						if(!TextUtils.isEmpty((String) input)){
							if (((String) input).toLowerCase().contains(".apk")){
								FileUtils2.writeBytes(FileUtils2.resolvePath(UpgradeConstants.upgradePath) + File.separator + "evsavex.zip.apk", bytes, true);
								// Code 1 signals an APK copy; code 0 signals a parsed document or
								// any read failure, in which case ok stays false.
								code = 1;//decompress apk
								ok = true;

							}else {
								ok = parser.parseResponse(new String(bytes, StandardCharsets.UTF_8), bytes);
								code = 0;//update xml
							}
						}else {
							ok = parser.parseResponse(new String(bytes, StandardCharsets.UTF_8), bytes);
							code = 0;//update xml
						}
						// release memory if possible
						if (ok) {
							try {
								// Deletion happens only after a successful copy or parse; a
								// throwing delete turns the result into a failure.
								file.delete();
							} catch (Exception e) {
								ok = false;
							}
						}
					} else
						code = 0;//update xml
				} catch (Exception e) {
					code = 0;//update xml
				}

				data = null;

				// update UI after unzip finished
				notifyResult(ok, code, null);
		}
	}
	@Override
	public String describe() {
		switch (mode){
			case 1:
				return "MoveParameterFileThread";
			default:
				return "RemoteSettingPackData";
		}
	}
}
