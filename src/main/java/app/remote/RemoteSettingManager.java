/*
 * Runs a remote configuration exchange in two phases. First, a background task packs the local
 * preferences into a request body. That body is posted to get a terminal ID, and the ID is then
 * used to fetch a setting file whose contents a second background task imports. Results from both
 * tasks arrive in onResult, which tells them apart by comparing the callback flag with the stored
 * task keys. Each request kind keeps one current key, and submitting a new request cancels the
 * previous one first. Status goes out through notifyListener: mostly what=0 for terminal-ID
 * failures, 1 for setting-phase status and 2 for setting download progress.
 */
package app.remote;

import app.dispatch.Dispatcher;
import listener.DownloadListener;
import app.settings.Preferences;
import app.evsavex.ResponseParser;
import app.download.RequestBuilder;
import app.download.RequestManager;
import app.notify.TaskCallback;
import app.notify.TaskManager;
import app.text.TextBuilder;
import app.json.AppUtils;

public class RemoteSettingManager implements TaskCallback {
	public Dispatcher eventListener;
	public Preferences preferences;
	public RemoteSettingPackTask packDataTask;
	public RemoteSettingTask remoteSettingTask;
	public final ResponseParser responseParser = new ResponseParser();
	/**
	 * Key the task manager returned for the pack task; onResult matches it to send the packed body
	 * into the terminal-ID request.
	 */
	public Object terminalIdLoadRequest;
	/**
	 * Key of the running import task; cleared in onResult once handled and replaced whenever new
	 * setting data arrives.
	 */
	public Object remoteSettingTaskKey;
	/**
	 * Key of the in-flight terminal-ID request; the handler's isActive compares against it, and a
	 * new request cancels the old one.
	 */
	public Object terminalIdRequestKey = null;
	public Object remoteSettingRequestKey = null;
	public String appKey;
	public String terminalId = "";
	/**
	 * Stage number passed to formatResponse when building the setting query; import results set it
	 * to 1 or 2, and download errors or fresh data reset it to 0.
	 */
	public int remoteSettingStage = 0;
	/**
	 * Consecutive terminal-ID failures; any received data resets it, and from the third failure on
	 * the request URL is switched.
	 */
	public int terminalIdFailTimes = 0;
	public String queryString;
	public String terminalNumberUrl;
	public String cookie;
	public String appName,versionName;
	public String domainName;
	public DownloadListener terminalIdHandler, remoteSettingHandler;
	/**
	 * Set when a setting download fails with a code other than 1, so the next received data first
	 * reports a success carrying the terminal ID.
	 */
	public boolean isError = false;

	/**
	 * Starts the pack task at once; its result in onResult triggers the first terminal-ID request
	 * to host plus the upload path.
	 */
	public RemoteSettingManager(Dispatcher listener, Preferences preferences, String key, String host, String name, String version) {
		eventListener = listener;
		this.preferences = preferences;
		appKey = key;
		packDataTask = new RemoteSettingPackTask(preferences, key);
		terminalIdLoadRequest = TaskManager.getInstance().submit(packDataTask, this);
		terminalNumberUrl = TextBuilder.concat(host, "/dl/upload_ini.php");
		domainName =host;
		appName = name;
		versionName = version;
	}

	/**
	 * Forwards an event to the dispatcher if one is set; with no dispatcher the event is dropped.
	 */
	public final void notifyListener(int what, boolean isSuccess, int id, Object obj, String msg) {
		Dispatcher l = eventListener;
		if (l != null)
			l.dispatch(what, isSuccess, id, obj, msg);
	}

	@Override
	public void onResult(Object flag, boolean ok, int errorCode, Object obj) {
		if (terminalIdLoadRequest == flag) {
			// The packed preference string becomes the body of the terminal-ID request.
			cookie = (String) obj;
			requestTerminalId(terminalNumberUrl);
		} else if (remoteSettingTaskKey == flag) {
			// Codes 0 and 5 go to stage 1 with status id 1, 10 to stage 2 with id 3, 6 and 7 to
			// stage 1 with id 2, and 4 asks for a new terminal ID; any other code re-queries with
			// the current stage. For example, a result of 10 reports id 3 and re-queries with
			// stage 2.
			switch (errorCode) {
				case 0:
				case 5:
					remoteSettingStage = 1;
					notifyListener(1, true, 1, null, null);
					queryString = AppUtils.formatResponse(remoteSettingStage, terminalId, appKey);
					requestSettingFile(terminalNumberUrl, queryString);
					break;
				case 10:
					remoteSettingStage = 2;
					notifyListener(1, true, 3, null, null);
					queryString = AppUtils.formatResponse(remoteSettingStage, terminalId, appKey);
					requestSettingFile(terminalNumberUrl, queryString);
					break;
				case 4: {
					requestTerminalId(terminalNumberUrl);
					break;
				}
				case 6:
				case 7:
					remoteSettingStage = 1;
					notifyListener(1, true, 2, null, null);
					queryString = AppUtils.formatResponse(remoteSettingStage, terminalId, appKey);
					requestSettingFile(terminalNumberUrl, queryString);
					break;
				default: {
					queryString = AppUtils.formatResponse(remoteSettingStage, terminalId, appKey);
					requestSettingFile(terminalNumberUrl, queryString);
				}
				break;
			}
			// Cleared so a repeated callback carrying the same flag no longer matches.
			remoteSettingTaskKey = null;
		}

	}

	public final void requestSettingFile(final String url, final String param) {
		// The handler is built once and reused for every setting request; stale callbacks are told
		// apart through remoteSettingRequestKey.
		if  (remoteSettingHandler == null) {
			remoteSettingHandler = new DownloadListener(){
				@Override
				public boolean isActive(Object flag) {
					Object key = remoteSettingRequestKey;
					// Returns true when no request is current, or when the flag belongs to a
					// request other than the current one.
					return key == null || key != flag;
				}

				@Override
				public void onCancel() {
					notifyListener(1, false, 0, null, "cancel");
				}
				@Override
				public void onProgress(int readCount, int total, String via) {
					notifyListener(2, true, 0, null, null);
				}
				@Override
				public void onError(String msg, int code) {
					// Code 1 is retried without reporting failure or setting isError; every error
					// restarts the request at stage 0 with the last query string.
					if (code != 1) {
						isError = true;
						notifyListener(1, false, 0, null, msg);
					}
					remoteSettingStage = 0;
					requestSettingFile(terminalNumberUrl, queryString);
				}
				@Override
				public void onRedirect(String redirectUrl) {
					// A non-empty redirect is fetched with the same query; an empty one ends the
					// chain with an error report.
					if (redirectUrl != null && redirectUrl.length() > 0) {
						requestSettingFile(redirectUrl, queryString);
					}else {
						notifyListener(1, false, 0, null, "URL is empty");
					}
				}
				@Override
				public void onData(byte[] data) {
					if (isError) {
						isError = false;
						notifyListener(1, true, 0, null, terminalId);
					}
					if (data != null && data.length > 0) {
						remoteSettingStage = 0;
						// Responses under 5 bytes are treated like empty ones and re-queried at
						// stage 0; larger ones replace any running import task with a new one over
						// this data.
						if (data.length >= 5) {
							notifyListener(2, true, 0, null, null);
							Object base = remoteSettingTaskKey;
							if (null != base) {
								remoteSettingTaskKey = null;
								TaskManager.getInstance().getTaskList().cancelTask(base);
							}
							remoteSettingTask = new RemoteSettingTask(preferences, responseParser, data);
							remoteSettingTaskKey = TaskManager.getInstance().submit(remoteSettingTask, RemoteSettingManager.this);
							// If the task manager returns no key, the flow falls back to stage 2
							// and queries again without waiting for onResult.
							if (null == remoteSettingTaskKey) {
								remoteSettingStage = 2;
								queryString = AppUtils.formatResponse(remoteSettingStage, terminalId, appKey);
								requestSettingFile(terminalNumberUrl, queryString);
								notifyListener(1, true, 3, null, null);
							}
						} else {
							queryString = AppUtils.formatResponse(0, terminalId, appKey);
							requestSettingFile(terminalNumberUrl, queryString);
						}
					} else {
						remoteSettingStage = 0;
						queryString = AppUtils.formatResponse(0, terminalId, appKey);
						requestSettingFile(terminalNumberUrl, queryString);
					}
				}
			};
		}
		String info = preferences.getSystemInfo();
		RequestBuilder params = new RequestBuilder();
		params.url = url;
		// The setting fetch uses mode 0 with a 40 s connect timeout and a 120 s read timeout, and
		// the inclusive range 0-102400 asks for at most 102401 bytes.
		params.connectTimeout = 40000;
		params.readTimeout = 120000;
		params.mode = 0;

		params.silent = true;
		params.addHeader("User-Agent", appName + "/"+ versionName+" (" + info + ")");
		params.addHeader("RANGE", "bytes=0-102400");
		params.addHeader("Connection", "close");

		// check for params
		if (param != null && param.length() > 0) {
			// Tokens are split as key=value pairs joined by '&'; a token that splits into anything
			// other than two parts is skipped. For example, "a", "a=b=c" and "a=" are all skipped,
			// because split drops the trailing empty string of "a=".
			String[] array = param.split("&");
			if (array.length > 0) {
				for (String token : array) {
					String[] detail = token.split("=");
					if (detail.length == 2) {
						params.addParam(detail[0], detail[1]);
					}
				}
			}
		}

		// cancel previous request for the setting file if possible
		if (null != remoteSettingRequestKey) {
			// Only one setting request is kept: the previous one is cancelled before the new key
			// is stored.
			Object base = remoteSettingRequestKey;
			remoteSettingRequestKey = null;
			RequestManager.getInstance().cancel(base);
		}

		// submit request for the setting file
		remoteSettingRequestKey = RequestManager.getInstance().submit(params, remoteSettingHandler);
	}

	/**
	 * 远程联网设置，从设备联网获取信息
	 */
	public final void requestTerminalId(final String url) {
		// A null url reports an error on channel 0 and sends nothing; the handler is built only on
		// the first non-null call.
		if (url != null) {
			if (terminalIdHandler == null) {
				terminalIdHandler = new DownloadListener() {
					@Override
					public boolean isActive(Object flag) {
						Object key = terminalIdRequestKey;
						return key == null || key != flag;
					}

					@Override
					public void onCancel() {
						notifyListener(0, false, 0, null, "cancel");
					}

					@Override
					public void onError(String msg, int code) {
						// From the third consecutive failure on, every error picks a fallback URL
						// from the configured host and reports failure. The fallback is the mirror
						// when the host is the primary, and the primary otherwise. Retrying
						// continues either way.
						if (++terminalIdFailTimes >= 3) {
							if(domainName.equals("http://vendor.example")){
								terminalNumberUrl = "http://www.mirror.example/dl/upload_ini.php";
							}else {
								terminalNumberUrl = "http://vendor.example/dl/upload_ini.php";
							}
							notifyListener(0, false, 0, null, msg);
						}
						requestTerminalId(terminalNumberUrl);
					}
					@Override
					public void onRedirect(String redirectUrl) {
						if (redirectUrl != null && redirectUrl.length() > 0) {
							requestTerminalId(redirectUrl);
						}else {
							notifyListener(0, false, 0, null, "URL is empty");
						}
					}
					@Override
					public void onData(byte[] data) {
						int i = 0;
						terminalIdFailTimes = 0;
						if (data != null && data.length > 0) {
							// The terminal ID holds at most 8 characters; parseResponseCode fills
							// this zeroed buffer, and the first zero marks its end.
							char[] id = new char[8];
							for (int i1 = 0; i1 < id.length; i1++) {
								id[i1] = (char) 0;
							}
							int responseCode, n = data.length;
							char[] responseData;
							if (n < 1) {
								responseData = null;
							} else {
								responseData = new char[n];
								for (int j = 0; j < responseData.length; j++) {
									// Each byte is widened as unsigned, so byte 0xE9 becomes char
									// 233 rather than a negative value.
									responseData[j] = (char) ((byte) data[j + 0] & 0xFF);
								}
							}

							// parse response message
							responseCode = AppUtils.parseResponseCode(responseData, id, responseData.length);

							// get terminal ID string
							while (i < id.length) {
								if (id[i] == 0)
									break;
								i++;
							}
							String idText;
							if (i < 1) {
								idText = "";
							} else {
								char[] idChars = new char[i];
								for (int j = 0, m = (i > id.length ? id.length : i); j < m; j++)
									idChars[j] = id[j];
								idText = String.valueOf(idChars);
							}

							terminalId = idText;

							// Code 0 means the ID was accepted: the setting query is built and
							// fetched, or the ID is requested again if the query comes back empty.
							if (responseCode == 0) {
								queryString = AppUtils.formatResponse(remoteSettingStage, terminalId, appKey);
								if (queryString == null || queryString.isEmpty()) {
									requestTerminalId(terminalNumberUrl);
								} else {
									requestSettingFile(terminalNumberUrl, queryString);
									notifyListener(1, true, 0, null, terminalId);
								}
							} else {
								notifyListener(1, false, 0, null, "Error\r" + "ID=" + responseCode);
							}
						} else {
							notifyListener(0, false, 0, null, "Unable to get terminal ID");
						}
					}

				};
			}
		} else {
			notifyListener(0, false, 0, null, "URL is empty");
			return;
		}
		String info = preferences.getSystemInfo();
		RequestBuilder params;
		params = new RequestBuilder();
		params.url = url;
		params.connectTimeout = 40000;
		// Terminal-ID requests use mode 1, send the packed preferences as body and allow 40 s for
		// both timeouts.
		params.readTimeout = 40000;
		params.mode = 1;

		params.silent = true;
		params.body = cookie;
		params.addHeader("User-Agent", appName + "/"+ versionName+" (" + info + ")");

		// cancel request for terminal ID if possible
		if (null != terminalIdRequestKey) {
			Object base = terminalIdRequestKey;
			terminalIdRequestKey = null;
			RequestManager.getInstance().cancel(base);
		}

		// submit request for terminal ID
		terminalIdRequestKey = RequestManager.getInstance().submit(params, terminalIdHandler);
	}
}
