/*
 * Binds to an Android printer service over IPC and feeds it print jobs queued by callers. Each
 * public queue method appends a typed job to a shared list and wakes or starts a worker thread
 * built from PrinterStatusLoop; processQueue then takes jobs from the head and maps each type to
 * one IGcPrintInterface call. Setters such as setSpeed or setDensity only store a pending value,
 * with -1 meaning nothing pending, and applyPendingSettings later sends each one once and resets
 * it. connect must run before jobs can flow, since it binds the service and starts the worker,
 * while disconnect stops the worker, unbinds and drops the context.
 */
package com.evsavex.gcprinter;

import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.ParcelFileDescriptor;
import android.os.RemoteException;
import android.text.TextUtils;

import com.evsavex.administrator.generalprinter.IGcPrintInterface;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import app.driver.ActiveFlag;
import app.driver.BitmapData;
import printtask.BitmapJob;
import app.driver.ByteData;
import printtask.ExtBitmapJob;
import app.driver.NamedCode;
import app.driver.PrinterInitTask;
import app.driver.PrinterServiceConnection;
import app.driver.PrinterStatusLoop;
import app.driver.TextStyle;
import app.driver.TypedValue2;

/**
 * Also exposes package-level static accessors so helper classes can read and write the private
 * connection and worker state.
 */
public class PrinterClient extends PrintConnection {
	/** 命令——打印结束 */
	private static final int GC_MSG_FINISH = 1;
	private static final int EXTEND_CMD_54 = 54; // 扩展命令，设置条码类型、条码高度
	/**
	 * Command codes passed as the first command argument of GcSetExtendCtrlII; BYTES_CMD and
	 * FLAG_CMD are the codes sendCommandBytes and setExtendFlag11 pass.
	 */
	private static final int EXTEND_CMD_60 = 60;
	private static final int EXTEND_CMD_61 = 61;
	private static final int BYTES_CMD = 10;
	private static final int FLAG_CMD = 11;
	private static final int CMD_12 = 12;
	private static final String PACKAGE_NAME = "com.evsavex.gcprinter";
	private static final int EXTEND_CMD_1 = 1;
	private static final int EXTEND_CMD_10 = 10;
	/** 扩展命令——设置回调标志位 */
	private static final int EXTEND_CMD_11 = 11;
	private static final int EXTEND_CMD_20 = 20;
	private static final int EXTEND_CMD_30 = 30;
	private static final int EXTEND_CMD_40 = 40;
	/** 扩展命令——打印图片 */
	private static final int EXTEND_CMD_52 = 52;
	/** 扩展命令——打印条码 */
	private static final int EXTEND_CMD_53 = 53;

	/**
	 * Job type codes stored in TypedValue2.type; each has one case in processQueue that decides
	 * how the job's value object is cast and sent.
	 */
	private static final int TASK_BITMAP = 0;
	private static final int TASK_EXT_BITMAP = 1;
	private static final int TASK_BITMAP_ARRAY = 2;
	private static final int TASK_TEXT_CHARS = 3;
	private static final int TASK_RAW_BYTES = 4;
	private static final int TASK_COMMAND_BYTES = 5;
	private static final int TASK_EXTEND_FLAG = 6;
	private static final int TASK_SET_TEXT = 7;
	private static final int TASK_WALK_PAPER = 8;
	/**
	 * Jobs of this type come from queueText and are printed by printBarcode with the current
	 * barcodeType, not as plain text.
	 */
	private static final int TASK_TEXT = 9;
	private static final int TASK_LABEL_TEXT = 10;

	/**
	 * Static, so it is shared by every instance; printBitmap appends it to a timestamp and wraps
	 * it to 0..255 so names made in the same millisecond still differ.
	 */
	private static int fileCounter;

	/**
	 * These locks are static, so all instances share them. queueLock guards taskQueue, and
	 * stateLock serializes connect, disconnect and worker start.
	 */
	private static final Object queueLock = new Object();
	private static final Object bindLock = new Object();
	private static final Object stateLock = new Object();
	private IGcPrintInterface printer;

	/**
	 * Set before bindService is called and cleared by disconnect, so repeated connect calls bind
	 * only once.
	 */
	private boolean bound = false;
	private Context mContext;
	/**
	 * Target for sendMessage; when null, messages are silently dropped, and disconnect resets it
	 * to null.
	 */
	private Handler mHandler = null;

	private String apiPackage = null;
	/**
	 * Used only to post PrinterInitTask onto the main thread from isDisconnected.
	 */
	private final Handler mainHandler = new Handler(Looper.getMainLooper());
	private boolean started = false;
	private boolean initialized = false;
	private boolean stopping = false;
	private boolean enabled = false;
	private boolean deviceReady = false;
	/**
	 * Sent together with barcodeHeight through EXTEND_CMD_54 before every barcode and after every
	 * text draw.
	 */
	private int barcodeType = 8;
	private int barcodeHeight = 0;
	private int paperWidth = 26;
	private int paperHeight = 0;
	private int printerId = 0;
	/**
	 * Pending settings: a value of -1 means nothing to send, and applyPendingSettings resets each
	 * one to -1 after sending it. Companion values such as languageCode, qrCodeSize or
	 * extendSecondFlag are sent with their primary value and have no flag of their own.
	 */
	private int speed = -1;
	private int density = -1;
	private int defaultFonts = -1;

	private int languageType = -1;
	private int languageCode = 0;
	private int fontType = -1;
	private int alignMidMode = -1;
	private int alignRightMode = -1;
	private int arabMode = -1;
	private int printMusic = -1;
	private int extendFirstFlag = -1;
	private int extendSecondFlag = 1;
	private int extendCtrl30 = -1;
	private int realTimeMonitoring = -1;

	private int qrCodeType = -1;
	private int qrCodeSize = 0;
	private int qrCodeLevel = 1;
	private int qrCodeMask = -1;

	/**
	 * Unlike the others, fontSize is sent only when greater than 0, so its default of 0 means
	 * nothing pending.
	 */
	private int fontSize = 0;
	private int fontWidthScale = 35;
	private int fontHeightScale = 40;
	private int fontSpacing = 50;

	private final String filePrefix = "com.evsavex.gcprinter";
	private String cacheDir = null;
	/**
	 * FIFO of TypedValue2 jobs guarded by queueLock; a job leaves the head only after it has been
	 * handled successfully.
	 */
	private final List taskQueue = new ArrayList();
	private PrinterStatusLoop worker = new PrinterStatusLoop(this, null);
	private ServiceCallback serviceCallback = null;
	private PrintCallback printCallback = null;
	private DataCallback dataCallback = null;
	private final ServiceConnection serviceConnection = new PrinterServiceConnection(PrinterClient.this);

	/**
	 * Monitor the worker waits on; active is true while waitForTasks is inside its wait block so a
	 * non-forced GcPrintNotify knows whether anyone is waiting.
	 */
	private final ActiveFlag waitLock = new ActiveFlag();
	private Thread printThread = null;

	/**
	 * 处理数据
	 * */
	private void processQueue() {
		while (true) {
			TypedValue2 typedValue = null;
			synchronized (queueLock) {
				if (taskQueue.size() > 0)
					typedValue = (TypedValue2) taskQueue.get(0);
			}
			if (typedValue == null) {
				break;
			}

			boolean result = true;
			switch (typedValue.type) {
				case TASK_BITMAP: {
					BitmapJob job = (BitmapJob) typedValue.value;
					result = printBitmapChecked(job.bitmap, job.x, job.y, job.flag);
					break;
				}
				case TASK_EXT_BITMAP: {
					ExtBitmapJob job = (ExtBitmapJob) typedValue.value;
					result = printBitmapExChecked(job.bitmap, job.x, job.y, job.flag, job.extraFlag, job.mode);
					break;
				}
				case TASK_BITMAP_ARRAY: {
					BitmapData data = (BitmapData) typedValue.value;
					result = printBitmapArray(data.bitmap, data.pixels);
					break;
				}
				case TASK_TEXT_CHARS: {
					TextStyle text = (TextStyle) typedValue.value;
					result = printText(text.text, text.wrap);
					break;
				}
				case TASK_RAW_BYTES: {
					ByteData data = (ByteData) typedValue.value;
					result = sendRawData(data.data);
					break;
				}
				case TASK_COMMAND_BYTES: {
					ByteData data = (ByteData) typedValue.value;
					result = sendCommandBytes(data.data);
					break;
				}
				case TASK_EXTEND_FLAG: {
					NamedCode code = (NamedCode) typedValue.value;
					// Code 1 turns the flag on; any other code turns it off.
					result = setExtendFlag11(code.code == 1);
					break;
				}
				case TASK_SET_TEXT: {
					NamedCode code = (NamedCode) typedValue.value;
					result = setTextString(code.name);
					break;
				}
				case TASK_WALK_PAPER: {
					NamedCode code = (NamedCode) typedValue.value;
					result = walkPaper(code.code);
					break;
				}
				case TASK_TEXT: {
					TextStyle text = (TextStyle) typedValue.value;
					result = printBarcode(text.text, barcodeType);
					break;
				}
				case TASK_LABEL_TEXT: {
					NamedCode code = (NamedCode) typedValue.value;
					result = setLabelText(code.code == 1, code.name);
					break;
				}
			}

			// Handlers return false to keep the job queued. Several of them do this when disabled
			// or disconnected, while others return true and so drop the job.
			if (!result) {
				break;
			}
			synchronized (queueLock) {
				// Producers only append, so the entry just handled is still the one being removed
				// here.
				taskQueue.remove(typedValue);
			}
		}

		// onSendFinish(true) fires only when the drain emptied the queue, not after an early
		// failure stop.
		if (taskQueue.size() == 0 && serviceCallback != null) {
			serviceCallback.onSendFinish(true);
		}
	}

	/**
	 * If stopping is set, the method returns without waiting. The wait happens only when the queue
	 * is empty, which avoids sleeping on a job that was queued before the lock was taken. An
	 * interrupt is swallowed, and active is cleared on every path.
	 */
	private void waitForTasks() {
		synchronized (waitLock) {
			try {
				if (!stopping) {
					waitLock.active = true;
					if (taskQueue.size() == 0) {
						waitLock.wait();
					}
				}
			}
			catch (InterruptedException ex) {
			}
			waitLock.active = false;
		}
	}

	/**
	 * In forced mode it always notifies and returns true. Otherwise it notifies only when the
	 * worker has marked itself waiting, and returns whether it did.
	 */
	public boolean GcPrintNotify(boolean forcefulNoti) {
		if (forcefulNoti) {
			synchronized (waitLock) {
				waitLock.notify();
				return true;
			}
		}

		synchronized (waitLock) {
			boolean bNotify = waitLock.active;
			if (bNotify) {
				waitLock.notify();
			}
			return bNotify;
		}
	}

	public PrinterClient(Context context) {
		mContext = context;
		// getExternalFilesDir can return null when external storage is unavailable, in which case
		// cacheDir stays null.
		File storageDir = context.getExternalFilesDir((String) null);
		if (storageDir != null)
			cacheDir = storageDir.getPath();
	}

	/**
	 * 未连接打印服务时返回 true
	 * */
	private boolean isDisconnected() {
		if (this.printer != null) {
			return false;
		}
		if (deviceReady) {
			mainHandler.post(new PrinterInitTask(this));
		}
		return true;
	}

	/**
	 * 设置参数
	 * */
	private void applyPendingSettings() {
		if (isDisconnected()) {
			return;
		}

		try {
			if (speed >= 0) {
				printer.GcSetSpeed(printerId, speed);
				this.speed = -1;
			}
			if (density >= 0) {
				printer.GcSetDensity(printerId, density);
				this.density = -1;
			}
			if (languageType >= 0) {
				printer.GcSetLanguageType(printerId, languageType, languageCode);
				this.languageType = -1;
			}
			if (fontType >= 0) {
				printer.GcSetFontType(printerId, fontType);
				this.fontType = -1;
			}
			if (qrCodeType >= 0) {
				printer.GcSetQrCodeParam(printerId, qrCodeType, qrCodeSize, qrCodeLevel, qrCodeMask);
				this.qrCodeType = -1;
			}
			if (alignMidMode >= 0) {
				printer.GcSetAlignMidMode(printerId, alignMidMode);
				this.alignMidMode = -1;
			}
			if (alignRightMode >= 0) {
				printer.GcSetAlignRightMode(printerId, alignRightMode);
				this.alignRightMode = -1;
			}
			if (arabMode >= 0) {
				printer.GcSetArabMode(printerId, arabMode);
				this.arabMode = -1;
			}
			if (defaultFonts >= 0) {
				printer.GcSetDefaultFonts(printerId, defaultFonts);
				this.defaultFonts = -1;
			}
			if (fontSize > 0) {
				printer.GcSetFontSize(printerId, fontSize, fontWidthScale, fontHeightScale, fontSpacing);
				this.fontSize = -1;
			}

			if (printMusic >= 0) {
				printer.GcSetPrintMusic(printerId, printMusic);
				printMusic = -1;
			}
			if (extendFirstFlag >= 0) {
				// extendSecondFlag travels as the int argument of EXTEND_CMD_20, and both flags
				// are cleared together afterwards.
				printer.GcSetExtendCtrlII(printerId, EXTEND_CMD_20, extendFirstFlag, null, extendSecondFlag, null, null);
				extendFirstFlag = -1;
				extendSecondFlag = -1;
			}
			if (extendCtrl30 >= 0) {
				printer.GcSetExtendCtrlII(printerId, EXTEND_CMD_30, extendCtrl30, null, 0, null, null);
				extendCtrl30 = -1;
			}
			if (realTimeMonitoring >= 0) {
				printer.GcSetRealTimeMonitoringStatus(printerId, realTimeMonitoring == 1 ? true : false);
				realTimeMonitoring = -1;
			}

			initialized = true;
		}
		catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Does nothing unless enabled and connected; the disconnected check may post a
	 * PrinterInitTask. A fresh worker is started under stateLock when none is running or a stop
	 * was requested; otherwise the sleeping worker is woken.
	 */
	private void notifyWorker() {
		if (!enabled)
			return;

		if (isDisconnected())
			return;

		if (stopping || !started)
			synchronized (stateLock) {
				startWorker();
			}
		else {
			GcPrintNotify(true);
		}
	}

	// 供服务连接与工作线程访问内部状态
	public static ServiceCallback getServiceCallback(PrinterClient client) {
		return client.serviceCallback;
	}

	public static void setPaperWidth(PrinterClient client, int paperWidth) {
		client.paperWidth = paperWidth;
	}

	public static void setPrinter(PrinterClient client, IGcPrintInterface printer) {
		client.printer = printer;
	}

	public static void setDeviceReady(PrinterClient client, boolean deviceReady) {
		client.deviceReady = deviceReady;
	}

	public static IGcPrintInterface getPrinter(PrinterClient client) {
		return client.printer;
	}

	public static void setPaperHeight(PrinterClient client, int paperHeight) {
		client.paperHeight = paperHeight;
	}

	public static void setEnabled(PrinterClient client, boolean enabled) {
		client.enabled = enabled;
	}

	public static DataCallback getDataCallback(PrinterClient client) {
		return client.dataCallback;
	}

	public static void dispatchMessage(PrinterClient client, int command) {
		client.sendMessage(command);
	}

	public static void setInitialized(PrinterClient client, boolean initialized) {
		client.initialized = initialized;
	}

	public static PrintCallback getPrintCallback(PrinterClient client) {
		return client.printCallback;
	}

	public static void setPrinterId(PrinterClient client, int printerId) {
		client.printerId = printerId;
	}

	public static void setStarted(PrinterClient client, boolean started) {
		client.started = started;
	}

	public static int getPrinterId(PrinterClient client) {
		return client.printerId;
	}

	public static boolean isEnabled(PrinterClient client) {
		return client.enabled;
	}

	public static boolean isStopping(PrinterClient client) {
		return client.stopping;
	}

	public static boolean isInitialized(PrinterClient client) {
		return client.initialized;
	}

	public static void applySettings(PrinterClient client) {
		client.applyPendingSettings();
	}

	public static void drainQueue(PrinterClient client) {
		client.processQueue();
	}

	public static void awaitTasks(PrinterClient client) {
		client.waitForTasks();
	}

	/**
	 * Writes the bitmap as a PNG named fileName.png under cacheDir, then hands the file path to
	 * the service through EXTEND_CMD_52. If the file cannot be opened it returns false without
	 * calling the service.
	 */
	private boolean saveAndPrintBitmap(Bitmap bitmap, String fileName, int x, int y, boolean flag) {
		boolean result = false;

		String filePath = (new StringBuilder(String.valueOf(cacheDir))).append(File.separator).append(fileName).append(".png").toString();
		File file = new File(filePath);
		FileOutputStream stream = null;
		try {
			stream = new FileOutputStream(file);
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
			result = true;
		}
		catch (FileNotFoundException ex) {
			ex.printStackTrace();
			result = false;
		}
		if (stream != null) {
			try {
				stream.close();
			}
			catch (IOException ex) {
				ex.printStackTrace();
			}
		}

		if (result) {
			try {
				result = printer.GcSetExtendCtrlII(printerId, EXTEND_CMD_52, x, filePath, flag ? 1 : 0, null, null);
			}
			catch (Exception ex) {
				ex.printStackTrace();
			}
		}
		return result;
	}

	/**
	 * Returns true when disabled or when the content is empty, so queued barcode jobs are dropped
	 * in those cases. The type and height are set first via EXTEND_CMD_54, and the content is sent
	 * with EXTEND_CMD_53 only if that succeeds.
	 */
	private boolean printBarcode(String content, int type) {
		boolean result = true;

		if (!enabled) {
			return result;
		}

		if (isDisconnected())
			return false;

		if (content == null || content.length() < 1) {
			return true;
		}

		result = setBarcodeParams(type, barcodeHeight);
		if (!result) {
			return false;
		}

		try {
			result = printer.GcSetExtendCtrlII(printerId, EXTEND_CMD_53, type, content, 0, null, null);
		}
		catch (Exception ex) {
			ex.printStackTrace();
		}
		return result;
	}

	/**
	 * Returns false when disabled, so the job stays queued and draining stops until the client is
	 * enabled.
	 */
	private boolean printBitmapChecked(Bitmap bitmap, int x, int y, boolean keepInMemory) {
		if (!enabled) {
			return false;
		}
		if (isDisconnected())
			return false;
		return printBitmap(bitmap, x, y, keepInMemory);
	}

	/**
	 * Follows the same path as printBitmapChecked, forwarding only bitmap, x, y and keepInMemory
	 * to printBitmap.
	 */
	private boolean printBitmapExChecked(Bitmap bitmap, int x, int y, boolean keepInMemory, boolean left, int align) {
		if (!enabled) {
			return false;
		}
		if (isDisconnected())
			return false;
		return printBitmap(bitmap, x, y, keepInMemory);
	}

	/**
	 * Compresses the bitmap to PNG in memory and shares the bytes through a descriptor made by
	 * MemoryFileUtil, passing the byte length to GcPrintBitmapM. The descriptor is closed after
	 * the call whether or not it succeeded. A null descriptor returns false, which makes
	 * printBitmap fall back.
	 */
	private boolean printBitmapFile(Bitmap bitmap, String fileName, int x, int y, boolean keepInMemory) {
		ByteArrayOutputStream byteStream = new ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, byteStream);
		byte[] data = byteStream.toByteArray();
		ParcelFileDescriptor fd = MemoryFileUtil.createSharedDescriptor(fileName, data);
		if (fd == null) {
			return false;
		}
		boolean result = false;
		try {
			result = printer.GcPrintBitmapM(printerId, fd, x, data.length, keepInMemory);
		}
		catch (Exception ex) {
			ex.printStackTrace();
		}
		MemoryFileUtil.closeQuietly(null, fd);
		return result;
	}

	/**
	 * Returns true when disabled, so the job is dropped. It prints at 0,0 with keepInMemory set,
	 * and pixels is not forwarded.
	 */
	private boolean printBitmapArray(Bitmap bitmap, int[] pixels) {
		if (!enabled) {
			return true;
		}
		if (isDisconnected()) {
			return false;
		}
		return printBitmap(bitmap, 0, 0, true);
	}

	/**
	 * Success means the call returned without a RemoteException; the service's own return value is
	 * ignored. Only RemoteException is caught here.
	 */
	private boolean setLabelText(boolean open, String textScripts) {
		if (!enabled) {
			return false;
		}
		if (isDisconnected())
			return false;

		boolean result = false;
		try {
			printer.GcSetExtendCtrlII(printerId, EXTEND_CMD_60, open ? 1 : 0, textScripts, 0, null, null);
			result = true;
		}
		catch (RemoteException ex) {
			ex.printStackTrace();
		}
		return result;
	}

	/**
	 * A null bitmap counts as done. Names look like prefix_<millis><counter>. The counter steps
	 * and masks to 8 bits, so after 255 it becomes 256 & 0xff = 0.
	 */
	private boolean printBitmap(Bitmap bitmap, int x, int y, boolean keepInMemory) {
		if (bitmap == null) {
			return true;
		}
		String fileName = (new StringBuilder(String.valueOf(filePrefix))).append("_").append(System.currentTimeMillis()).append(fileCounter).toString();
		fileCounter = 0xff & ++fileCounter;
		boolean result = printBitmapFile(bitmap, fileName, x, y, keepInMemory);
		if (result) {
			return true;
		}
		result = false;
		try {
			result = printer.GcPrintBitmap(printerId, bitmap, x, y, keepInMemory);
		}
		catch (Exception ex) {
			ex.printStackTrace();
		}
		return result;
	}

	private boolean setTextString(String textScripts) {
		if (!enabled) {
			return false;
		}
		if (isDisconnected()) {
			return false;
		}

		boolean result = false;
		try {
			printer.GcSetExtendCtrlII(printerId, EXTEND_CMD_40, 0, textScripts, 0, null, null);
			result = true;
		}
		catch (RemoteException ex) {
			ex.printStackTrace();
		}
		return result;
	}

	/**
	 * Returns true for disabled or empty input. The text is drawn first and printed only when
	 * GcDrawText returns a value of 0 or more. Barcode parameters are resent before printing, and
	 * their result is ignored.
	 */
	private boolean printText(String content, boolean keepInMemory) {
		if (!enabled)
			return true;
		if (isDisconnected())
			return false;

		if (content == null || content.length() < 1) {
			return true;
		}
		boolean result = false;
		try {
			if (printer.GcDrawText(printerId, content, 0, null, 0, null, 0) >= 0) {
				setBarcodeParams(barcodeType, barcodeHeight);
				result = printer.GcPrintText(printerId, keepInMemory);
			}
		}
		catch (Exception ex) {
			ex.printStackTrace();
		}
		return result;
	}

	private boolean walkPaper(int lines) {
		if (!enabled) {
			return true;
		}

		if (isDisconnected()) {
			return false;
		}

		boolean result = false;
		try {
			result = printer.GcWalkPaper(printerId, lines);
		}
		catch (Exception ex) {
			ex.printStackTrace();
		}
		return result;
	}

	/**
	 * The payload goes in the final byte-array argument of EXTEND_CMD_1, and success only means no
	 * exception was thrown.
	 */
	private boolean sendRawData(byte[] data) {
		if (!enabled)
			return false;
		if (isDisconnected())
			return false;

		boolean result = false;
		try {
			printer.GcSetExtendCtrlII(printerId, EXTEND_CMD_1, 0, null, 0, null, data);
			result = true;
		}
		catch (Exception ex) {
			ex.printStackTrace();
		}
		return result;
	}

	private boolean sendCommandBytes(byte[] data) {
		if (!enabled)
			return false;
		if (isDisconnected())
			return false;

		boolean result = false;
		try {
			printer.GcSetExtendCtrlII(printerId, BYTES_CMD, 0, null, 0, null, data);
			result = true;
		}
		catch (RemoteException ex) {
			ex.printStackTrace();
		}
		return result;
	}

	private boolean setExtendFlag11(boolean on) {
		if (!enabled)
			return false;
		if (isDisconnected())
			return false;

		boolean result = false;
		try {
			printer.GcSetExtendCtrlII(printerId, FLAG_CMD, on ? 1 : 0, null, 0, null, null);
			result = true;
		}
		catch (RemoteException ex) {
			ex.printStackTrace();
		}
		return result;
	}

	/**
	 * Has no enabled or connection check, so callers must already have confirmed printer is
	 * non-null.
	 */
	private boolean setBarcodeParams(int barcodeType, int height) {
		boolean result = false;
		try {
			result = printer.GcSetExtendCtrlII(printerId, EXTEND_CMD_54, barcodeType, null, height, null, null);
		}
		catch (Exception ex) {
			ex.printStackTrace();
		}
		return result;
	}

	/**
	 * Messages are dropped when no handler has been set, or after disconnect has cleared it.
	 */
	private void sendMessage(int command) {
		Handler handler = mHandler;
		if (handler != null) {
			Message msg = handler.obtainMessage();
			msg.what = command;
			handler.sendMessage(msg);
		}
	}

	/**
	 * Callers hold stateLock. A new Thread is created when none exists or a stop was requested,
	 * because a Thread that has already been started cannot be started again. If the worker is
	 * already running it is woken instead, and a failed start is only logged.
	 */
	private void startWorker() {
		if (worker == null) {
			worker = new PrinterStatusLoop(this, null);
		}
		if (printThread == null || stopping) {
			printThread = new Thread(worker);
		}

		if (!started || stopping) {
			started = true;
			stopping = false;
			try {
				printThread.start();
			}
			catch (Exception ex) {
				ex.printStackTrace();
			}
		}
		else {
			GcPrintNotify(true);
		}
	}

	@Override
	public boolean isPrinterIdle() {
		synchronized (stateLock) {
			if (!bound) {
				return false;
			}
		}
		return !deviceReady;
	}

	public boolean isDeviceReady() {
		return deviceReady;
	}

	@Override
	public int getPaperWidth() {
		return paperWidth;
	}

	@Override
	public int getDefaultPaperType() {
		return 0;
	}

	@Override
	public int getPaperHeight() {
		return paperHeight;
	}

	public void queueLabelText(boolean open, String textScripts) {
		synchronized (queueLock) {
			// NamedCode carries the text as its name and 1 or 0 as its code; processQueue reads
			// the code back as the open flag.
			taskQueue.add(new TypedValue2(TASK_LABEL_TEXT, new NamedCode(textScripts, open ? 1 : 0, null)));
		}
		notifyWorker();
	}

	@Override
	public boolean queueWalkPaper(int lines) {
		synchronized (queueLock) {
			taskQueue.add(new TypedValue2(TASK_WALK_PAPER, new NamedCode(null, lines, null)));
		}
		notifyWorker();
		return true;
	}

	@Override
	public void setExtendFlags(boolean useExt1, boolean useExt2) {
		extendFirstFlag = 0;
		if (useExt1) {
			extendFirstFlag = 1;
		}
		extendSecondFlag = 0;
		if (useExt2) {
			extendSecondFlag = 1;
		}
	}

	@Override
	public boolean queueBitmap(Bitmap bitmap, int x, int y, boolean cut) {
		BitmapJob job = new BitmapJob(bitmap, x, y, cut);
		synchronized (queueLock) {
			taskQueue.add(new TypedValue2(TASK_BITMAP, job));
		}
		notifyWorker();
		return true;
	}

	@Override
	public boolean queueBitmapEx(Bitmap bitmap, int x, int y, boolean mirror, boolean cut, int mode) {
		ExtBitmapJob job = new ExtBitmapJob(bitmap, x, y, mirror, cut, mode);
		synchronized (queueLock) {
			taskQueue.add(new TypedValue2(TASK_EXT_BITMAP, job));
		}
		notifyWorker();
		return true;
	}

	@Override
	public boolean queueBitmapArray(Bitmap bitmap, int[] pixels) {
		BitmapData data = new BitmapData(bitmap, pixels, null);
		synchronized (queueLock) {
			taskQueue.add(new TypedValue2(TASK_BITMAP_ARRAY, data));
		}
		notifyWorker();
		return true;
	}

	@Override
	public boolean setDataCallback(DataCallback callback, String flag) {
		dataCallback = callback;
		queueLabelText(callback != null, flag);
		return true;
	}

	@Override
	public boolean connect(ServiceCallback callback) {
		if (mContext == null)
			return false;

		synchronized (stateLock) {
			if (!bound) {
				bound = true;
				serviceCallback = callback;
				try {
					Intent intent = new Intent();
					// A package set through setApiPackage replaces the default service package in
					// the bind intent.
					if (!TextUtils.isEmpty(apiPackage))
						intent.setPackage(apiPackage);
					else {
						intent.setPackage("com.evsavex.administrator.generalprinter");
					}
					intent.setAction("com.evsavex.administrator.generalprinter.PrinterService");

					mContext.bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
				}
				catch (Exception ex) {
					ex.printStackTrace();
				}
			}
			startWorker();
		}
		return true;
	}

	@Override
	public boolean setPrintCallback(PrintCallback callback) {
		printCallback = callback;
		queueExtendFlag(callback != null);
		return true;
	}

	@Override
	public boolean queueText(String text) {
		TextStyle textStyle = new TextStyle(text, false, null);
		synchronized (queueLock) {
			taskQueue.add(new TypedValue2(TASK_TEXT, textStyle));
		}
		notifyWorker();
		return true;
	}

	@Override
	public boolean queueCharText(char[] text, int length, boolean cut) {
		if (text == null || length < 1) {
			return true;
		}

		char[] chars = new char[length];
		ArrayUtil.copyChars(chars, text, length);
		TextStyle textStyle = new TextStyle(String.valueOf(chars), cut, null);
		synchronized (queueLock) {
			taskQueue.add(new TypedValue2(TASK_TEXT_CHARS, textStyle));
		}
		notifyWorker();
		return true;
	}

	@Override
	public boolean disconnect(boolean immediate) {
		if (!immediate) {
			int taskCount;
			synchronized (queueLock) {
				taskCount = taskQueue.size();
			}
			if (taskCount > 0)
				return false;
		}
		synchronized (waitLock) {
			stopping = true;
		}

		GcPrintNotify(true);
		synchronized (stateLock) {
			started = false;
			printThread = null;
			if (printer != null) {
				try {
					printer.unRegisterListener(printerId);
				}
				catch (Exception ex) {
					ex.printStackTrace();
				}
			}
			if (serviceCallback != null) {
				serviceCallback.onServiceDisconnected();
				serviceCallback = null;
			}
			try {
				if (mContext != null) {
					mContext.unbindService(serviceConnection);
				}
			}
			catch (Exception ex) {
				ex.printStackTrace();
			}
			bound = false;
			mContext = null;
			mHandler = null;
		}
		return true;
	}

	@Override
	public void setQrCodeParams(int qrCodeType, int qrCodeSize, int qrCodeLevel, int qrCodeMask) {
		this.qrCodeType = qrCodeType;
		this.qrCodeSize = qrCodeSize;
		this.qrCodeLevel = qrCodeLevel;
		this.qrCodeMask = qrCodeMask;
	}

	@Override
	public void queueSetText(String text) {
		synchronized (queueLock) {
			taskQueue.add(new TypedValue2(TASK_SET_TEXT, new NamedCode(text, 0, null)));
		}
		notifyWorker();
	}

	@Override
	public void queueRawData(byte[] data) {
		ByteData byteData = new ByteData(data, null);
		synchronized (queueLock) {
			taskQueue.add(new TypedValue2(TASK_RAW_BYTES, byteData));
		}
		notifyWorker();
	}

	@Override
	public void setFontSize(int size, int width, int height, int spacing) {
		fontSize = size;
		fontWidthScale = width;
		fontHeightScale = height;
		fontSpacing = spacing;
	}

	@Override
	public void setLanguage(int type, int subType) {
		languageType = type;
		languageCode = subType;
	}

	@Override
	public void queueExtendFlag(boolean flag) {
		synchronized (queueLock) {
			taskQueue.add(new TypedValue2(TASK_EXTEND_FLAG,new NamedCode(null, flag ? 1 : 0, null)));
		}
		notifyWorker();
	}

	@Override
	public void queueCommandBytes(byte[] data) {
		ByteData byteData = new ByteData(data, null);
		synchronized (queueLock) {
			taskQueue.add(new TypedValue2(TASK_COMMAND_BYTES, byteData));
		}
		notifyWorker();
	}

	@Override
	public boolean setRealTimeMonitoring(boolean monitoring) {
		realTimeMonitoring = 0;
		if (monitoring) {
			realTimeMonitoring = 1;
		}

		if (!enabled)
			return true;
		if (isDisconnected())
			return false;

		boolean result = false;
		try {
			printer.GcSetRealTimeMonitoringStatus(printerId, monitoring);
			result = true;
		}
		catch (Exception ex) {
			ex.printStackTrace();
		}
		return result;
	}

	@Override
	public Context getContext() {
		return mContext;
	}

	@Override
	public boolean isDeviceOn() {
		return printer != null;
	}

	@Override
	public void setSpeed(int speed) {
		this.speed = speed;
	}

	@Override
	public void setFontType(int fontType) {
		this.fontType = fontType;
	}

	@Override
	public void setAlignMidMode(int alignMidMode) {
		this.alignMidMode = alignMidMode;
	}

	@Override
	public void setApiPackage(String apiPackage) {
		this.apiPackage = apiPackage;
	}

	@Override
	public void setBarcodeHeight(int barcodeHeight) {
		this.barcodeHeight = barcodeHeight;
	}

	@Override
	public void setBarcodeType(int barcodeType) {
		this.barcodeType = barcodeType;
	}

	@Override
	public void setDensity(int density) {
		this.density = density;
	}

	@Override
	public void setMsgHandler(Handler handler) {
		mHandler = handler;
		if (handler != null) {
			extendFirstFlag = 0;
			extendSecondFlag = 0;
			printMusic = 0;
		}
	}

	@Override
	public void setAlignRightMode(int alignRightMode) {
		this.alignRightMode = alignRightMode;
	}

	@Override
	public void setArabMode(int arabMode) {
		this.arabMode = arabMode;
	}

	@Override
	public void setDefaultFonts(int defaultFonts) {
		this.defaultFonts = defaultFonts;
	}

	@Override
	public void setPrintMusic(int musicId) {
		this.printMusic = musicId;
	}

	@Override
	public void setExtendCtrl30(int ctrl30) {
		this.extendCtrl30 = ctrl30;
	}

}
