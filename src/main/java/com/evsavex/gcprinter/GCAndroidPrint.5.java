package com.evsavex.gcprinter;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;

import com.evsavex.drv.print;

import app.driver.PrintJobState;
import app.driver.PrintWorker;
import app.driver.ThreadStartNotifier;

public class GCAndroidPrint {
	private static final int STATE_IDLE = 2;
	private static final int[] textTableA;
	private static final int[] ALT_ROW_TABLE;
	private static final int[] ROW_TABLE;
	private static final int[] textTableB;
	private static final int[] textTableC;
	private char[] pendingText;
	private PrintJobState[] jobQueue;
	private Bitmap bitmap;
	private int bitmapOffsetY;
	private boolean recycleBitmap;
	private int bitmapOffsetX;
	private int bitmapRowsPrinted;
	private int waitTicks2 = 0;
	private int delayMs = 0;
	private int printState = 2;
	private int lineCount = 0;
	private int retryCountdown = 0;
	private boolean autoRecover = false;
	private int errorRetryCount = 0;
	private int advanceFlag = 0;
	private int m_index = 0;
	private int waitTicks = 0;
	private int[] lineOffsets = new int[2];
	private int stepDelay = 0;
	private int rowLimit = 0;
	private int feedCount = 0;
	private int flags = 0;
	private int blockIndex = 0;
	private boolean extendedMode = false;
	private int barcodeType = 8;
	private int barcodeHeight = 0;
	private int columnCounter = 0;
	private int jobCount = 0;
	private int alertState = 0;
	private int errorCount = 0;
	private int textRenderMode = 0;
	private boolean recycleSource = false;
	private boolean counterEnabled = false;
	private int counter = 0;
	private int statusFlag = 0;
	private int[] bufferPos = new int[2];
	private char[] textBuffer = new char[8192];
	private int queueHead = 0;
	private int queueTail = 0;
	private int jobSlotCount = 41;
	private boolean notifyRestart = false;
	private byte[] byteData = null;
	private int bitmapHeight = 0;
	private int bitmapWidth = 0;
	private int bitmapRow = 0;
	private char[] rasterData = null;
	private int rasterRows = 0;
	private int rasterRowsSent = 0;
	private int statusErrors = 0;
	private int reopenCount = 0;
	private int busyErrors = 0;
	private int lastErrorPass = 0;
	private int passCount = 0;
	private boolean bitmapReady = false;
	private boolean isEvsavexDev = false;
	private boolean debugEnabled = false;
	private PrintServiceConnection api = null;
	private boolean devOpened = false;
	private int[] rowPosition = new int[2];
	private int[] lineState = new int[2];
	private Handler mHandler;
	private boolean initialized;
	private boolean stopping;
	private boolean paused;
	private boolean threadListenerMissing;
	private print printDriver;
	private print.GcRect drawRect;
	private PrintWorker initHandler;
	private Thread workerThread;
	private GCThreadListener threadListener;

	// One step of the job printer: steps 0 and 1 query the printer, 2 sends the next data,
	// 3 and 4 wait on the printer, 9 to 11 finish the line and the job.
	private void runStateMachine(int jobType) {
		int delay = stepDelay;
		switch (lineCount) {
		case 0:
		case 1:
			if (lineCount == 0)
				lineCount = 1;
			if (queryStatus(0) >= 0) {
				setPosition(0, GcGetSpeed(), GcGetDensity());
				lineCount++;
				delay = 20;
			} else {
				delay = 100;
			}
			break;
		case 2: {
			if (getPrinterState() == 1) {
				// Only the low two bits of lineState[0] are replaced, chosen by printer state: 1
				// gives 3, 2 gives 0, 3 gives 2. Other states leave them as they were.
				lineState[0] &= 0xfffc;
				lineState[0] += 3;
			} else if (getPrinterState() == 2) {
				lineState[0] &= 0xfffc;
				lineState[0] += 0;
			} else if (getPrinterState() == 3) {
				lineState[0] &= 0xfffc;
				lineState[0] += 2;
			}
			retryCountdown = 0;
			if (jobType == 0) {
				printBitmapChunk();
				break;
			}
			if (jobType == 1) {
				int status = readStatusByte();
				if (status < 0) {
					statusErrors++;
					lastErrorPass = passCount;
					delay = 5;
					status = 0;
				} else if ((status & 0x40) > 0) {
					notifyHandler(2);
					alertState = 2;
					delay = 2000;
				} else {
					delay = 5;
				}
				// While 0x20 is set, the step repeats without advancing. Once 0x20 clears, it
				// moves to step 10 unless 0x40 and 0x80 are both set.
				if ((status & 0x20) != 0) {
					if ((status & 0xdf) != 0)
						break;
					if (alertState != 0) {
						notifyHandler(3);
						alertState = 0;
					}
				} else {
					if ((status & 0x40) > 0 && (status & 0x80) > 0)
						break;
					if (alertState != 0) {
						notifyHandler(3);
						alertState = 0;
					}
					lineCount = 10;
					advanceFlag = 1;
				}
			} else if (jobType == 2) {
				int status = readStatusByte();
				if (status < 0) {
					statusErrors += 2;
					lastErrorPass = passCount;
					delay = 5;
					status = 0;
				} else if ((status & 0x40) > 0) {
					notifyHandler(2);
					alertState = 2;
					delay = 2000;
				} else {
					delay = 5;
					status = 0;
				}
				// Status was zeroed above unless bit 0x40 was seen, so only a 0x40 reading holds
				// this step.
				if ((status & 0xdf) != 0)
					break;
				if (alertState != 0) {
					notifyHandler(3);
					alertState = 0;
				}
				flushLine();
				lineCount = 10;
				advanceFlag = 1;
			} else if (jobType == 3) {
				if (textRenderMode == 2 && tryLoadBitmap())
					break;
				char[] raster = rasterData;
				if (raster != null && rasterRows > rasterRowsSent) {
					// raster rows are 48 chars wide and sent in bands of at most 128 rows
					int bandRows = rasterRows - rasterRowsSent;
					if (bandRows > 128)
						bandRows = 128;
					int length = bandRows * 48;
					char[] band = new char[length];
					CharArrays.copy(band, 0, raster, rasterRowsSent * 48, length);
					printDriver.drawRaster(0, 0, 384, bandRows, band);
					rasterRowsSent += bandRows;
					bitmapReady = true;
					if (rasterRows <= rasterRowsSent) {
						rasterData = null;
						bitmapReady = false;
					}
					lineCount++;
				} else {
					rasterData = null;
					bitmapReady = false;
					int lines = 0;
					try {
						// An exception counts as zero lines, so the job simply ends.
						lines = layoutLine(pendingText, rowPosition, rowLimit, lineState, lineOffsets);
					} catch (Exception e) {
					}
					if (lines <= 0) {
						advanceFlag = 1;
						rowPosition[0] = rowLimit;
						lineCount = 10;
						lineState[0] = 1;
						blockIndex = 0;
						columnCounter = 0;
					} else {
						lineCount++;
					}
				}
			} else if (jobType == 4) {
				// the first char holds how many line feeds are still to be sent
				char[] text = pendingText;
				// Only the low byte is read. A count of 3 feeds on three passes (3, then 2, then
				// 1), while null or 0 gives a single feed.
				int repeat = text != null ? text[0] & 0xff : 0;
				if (repeat > 1) {
					flushLine();
					pendingText[0] = (char) (repeat - 1);
				} else {
					flushLine();
					lineCount = 10;
					advanceFlag = 1;
				}
				delay = 5;
				break;
			} else {
				lineCount = 10;
				advanceFlag = 1;
				break;
			}
			// Paths that reach here replace the 5 or 2000 picked above with 30. Only the early
			// breaks keep those delays.
			delay = 30;
			break;
		}
		case 3: {
			int status = readStatusByte();
			if (status < 0) {
				ClosePrnDev();
				reopenCount++;
				lastErrorPass = passCount;
				waitTicks2 = 100;
				delay = 0;
			} else {
				statusFlag = 0;
				if (counterEnabled)
					counter = printDriver.readCounter();
				if ((status & 0x10) > 0) {
					retryCountdown = 5;
					statusFlag = 1;
					notifyHandler(1);
					alertState = 1;
					delay = 2000;
				} else if ((status & 0x40) <= 0) {
					delay = 5;
					status = 0;
				} else {
					notifyHandler(2);
					alertState = 2;
					delay = 2000;
				}
			}
			// A negative status still fails this test, because -1 & 0xdf is 0xdf, so a read error
			// never advances. After a 0x10 alert, five clean reads are skipped before state 3 is
			// sent and the step moves on.
			if ((status & 0xdf) == 0) {
				if (alertState != 0) {
					if (retryCountdown > 0) {
						retryCountdown--;
						break;
					}
					notifyHandler(3);
					alertState = 0;
				}
				lineCount++;
				delay = 100;
			}
			break;
		}
		case 4: {
			retryCountdown = 0;
			int result = printDriver.getPrintResult();
			// A result of 0 or less keeps this step and polls again after 1 ms.
			if (result > 0) {
				if (result == 2) {
					lineCount = 3;
					delay = 100;
					break;
				}
				if (result != 1) {
					// 101 is above the limit checked in pollStatus, so the next poll switches the
					// power back on through setDarkness(1).
					errorCount = 101;
					ClosePrnDev();
					setDarkness(0);
					waitTicks2 = 300;
					delay = 0;
					break;
				}
				if (bitmapReady) {
					lineCount = 10;
					if (bitmap != null && bitmapRow >= bitmapHeight) {
						bitmapRowsPrinted += printBitmapChunks(bitmap, bitmapRowsPrinted, bitmapOffsetX, bitmapOffsetY);
					}
				} else {
					lineCount = 9;
				}
			}
			delay = 5;
			break;
		}
		case 9:
			flushLine();
			lineCount++;
			if (rowPosition[0] >= rowLimit && jobType != 1)
				advanceFlag = 1;
			delay = 30;
			break;
		case 10: {
			lineCount = 2;
			passCount++;
			if (advanceFlag == 1) {
				if (bitmapReady && bitmap != null && !bitmap.isRecycled()) {
					if (bitmap.getHeight() > bitmapRowsPrinted) {
						// part of the bitmap is still to be printed
						byteData = null;
						delay = 30;
						break;
					}
					if (recycleBitmap) {
						bitmap.recycle();
						bitmap = null;
					}
				}
				m_index++;
			}
			advanceFlag = 0;
			if (m_index >= jobCount) {
				waitTicks = 0;
				lineCount = 11;
				// Clamped so the table lookup in idleTick stays inside the job tables.
				m_index = jobCount - 1;
				advanceFlag = 1;
			} else {
				lineOffsets[0] = 0;
			}
			delay = 30;
			break;
		}
		case 11: {
			byteData = null;
			bitmap = null;
			rasterData = null;
			if (prepareData()) {
				bitmapRow = 0;
				rowPosition[0] = 0;
				blockIndex = 0;
				columnCounter = 0;
				lineState[0] = 1;
				lineCount = 2;
				waitTicks = 0;
				advanceFlag = 0;
				m_index = 0;
				if (notifyRestart)
					notifyHandler(4);
				delay = 1;
				break;
			}
			int status = printDriver.queryState(1);
			// Read errors use two ticks each, so 30 of them end the wait. Each tick is followed by
			// a 110 ms delay.
			if (status < 0 && waitTicks < 60) {
				busyErrors++;
				waitTicks += 2;
			} else if ((status & 0x80) > 0 && waitTicks < 60) {
				if (waitTicks < 1)
					printDriver.sendCommand(0, 0);
				if (++waitTicks > 1) {
					if ((status & 0x40) > 0) {
						notifyHandler(2);
						alertState = 2;
						delay = 1000;
						// Cancels the increment above, so waits on bit 0x40 never use up the
						// 60-tick limit.
						waitTicks--;
						break;
					}
					if (alertState != 0) {
						notifyHandler(3);
						alertState = 0;
					}
				}
			} else {
				// Reached when bit 0x80 is clear or the tick limit is used up. The device is
				// closed and the printer returns to idle with state 0 sent.
				ClosePrnDev();
				setDarkness(0);
				rowPosition[0] = 0;
				advanceFlag = 0;
				m_index = 0;
				waitTicks = 0;
				lineCount = 0;
				lineState[0] = 1;
				blockIndex = 0;
				columnCounter = 0;
				printState = 2;
				lineOffsets[0] = 0;
				pendingText = null;
				byteData = null;
				if (alertState != 0) {
					notifyHandler(3);
					alertState = 0;
				}
				notifyHandler(0);
				delay = 0;
				break;
			}
			delay = 110;
			break;
		}
		default:
			lineCount = 0;
			break;
		}
		// delays of 100 or less mean the next step runs at once
		if (delay != 0) {
			if (delay > 100)
				delayMs = delay;
			else
				delayMs = 1;
		}
	}

	private void allocBlocks(int count) {
		jobQueue = new PrintJobState[count];
		for (int i = 0; i < count; i++) {
			jobQueue[i] = new PrintJobState(this, null);
			clearSlot(jobQueue[i]);
		}
	}

	private void flushLine() {
		printDriver.feedLine();
	}

	private char lastChar() {
		if (textBuffer != null && bufferPos != null) {
			int pos = bufferPos[0];
			if (pos > 0 && pos < textBuffer.length)
				return textBuffer[pos - 1];
		}
		return '\0';
	}

	private void log(String msg) {
		if (debugEnabled)
			logDebug(msg);
	}

	private void notifyHandler(int state) {
		if (mHandler != null) {
			Message msg = mHandler.obtainMessage();
			msg.what = state;
			mHandler.sendMessage(msg);
		}
	}

	private void handleEvent(int event) {
	}

	private void pollStatus(int mode) {
		// errorCount above 100 marks the power as off. Here it is switched on again and the open
		// is retried after 150 ticks.
		if (errorCount > 100) {
			log("[prn]Open power");
			setDarkness(1);
			errorCount = 0;
			waitTicks2 = 150;
			return;
		}

		if (OpenPrnDev() < 0) {
			ClosePrnDev();
			waitTicks2 = 100;
			return;
		}

		// autoRecover is true only for the duration of this read.
		autoRecover = true;
		int result = readStatus();
		autoRecover = false;
		errorRetryCount = 0;
		if (debugEnabled)
			logDebug("[Pnt]Status:" + result + ",tms=" + errorCount + "," + mode);
		if (result < 0 || result > 1) {
			waitTicks2 = 100;
			errorCount++;
			// After more than ten bad readings (anything except 0 or 1), the device is closed and
			// the power switched off.
			if (errorCount > 10) {
				errorCount = 101;
				ClosePrnDev();
				setDarkness(0);
				waitTicks2 = 300;
			}
			return;
		}

		int queryStatus = queryStatus(0);
		if (queryStatus >= 0)
			setPosition(0, GcGetSpeed(), GcGetDensity());
		delayMs = 70;
		if (mode == 11)
			delayMs = 11;
	}

	// Codes 7 to 10 set bit 0x1000, which callers send as an extra prefix char
	private char alignCode(int align) {
		int base;
		int code;
		switch (align) {
		case 2:
			base = 0;
			code = 753;
			break;
		case 3:
			base = 0;
			code = 754;
			break;
		case 4:
			base = 0;
			code = 755;
			break;
		case 5:
			base = 0;
			code = 756;
			break;
		case 6:
			base = 0;
			code = 751;
			break;
		case 7:
			base = 4096;
			code = 753;
			break;
		case 8:
			base = 4096;
			code = 754;
			break;
		case 9:
			base = 4096;
			code = 755;
			break;
		case 10:
			base = 4096;
			code = 756;
			break;
		default:
			base = 0;
			code = 752;
			break;
		}
		return (char) (code + base);
	}

	private int prnInit() {
		initialized = true;
		stopping = false;
		paused = false;
		if (jobQueue == null)
			allocBlocks(41);
		if (initHandler == null)
			initHandler = new PrintWorker(this, null);
		if (threadListenerMissing && workerThread == null) {
			logDebug("[PRN]prnInit new");
			workerThread = new Thread(initHandler);
		}
		if (drawRect == null)
			drawRect = new print.GcRect();
		statusErrors = 0;
		reopenCount = 0;
		busyErrors = 0;
		passCount = 0;
		lastErrorPass = 0;
		logDebug("[PRN]prnInit");
		return 1;
	}

	private void setDensityMode(int mode) {
		isEvsavexDev = print.isEvsavexDev;
		// The enable setting applies only while the device is not open.
		if (!devOpened)
			printDriver.setEnabled(mode == 1);
	}

	private int readStatus() {
		int status = printDriver.getDeviceStatus();
		return status;
	}

	private void startWorker() {
		if (initHandler == null)
			initHandler = new PrintWorker(this, null);
		if (threadListenerMissing) {
			if (workerThread == null)
				workerThread = new Thread(initHandler);
			try {
				// Starting an already started thread throws IllegalThreadStateException, which is
				// caught here.
				workerThread.start();
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else if (threadListener != null) {
			if (mHandler != null)
				mHandler.post(new ThreadStartNotifier(this, threadListener));
			else
				threadListener.onStartThread(initHandler);
		}
	}

	private boolean stopDevice() {
		if (printDriver != null && printDriver.isBusy()) {
			// Returns false while busy, so callers must call again until it returns true. The
			// callback is cleared only then.
			printDriver.stop();
			return false;
		} else {
			if (api != null)
				api.setCallback(null);
			return true;
		}
	}

	private int readStatusByte() {
		int result = printDriver.queryState(1);
		// Retries once. A second failure is returned as is.
		if (result < 0)
			result = printDriver.queryState(1);
		return result;
	}

	private boolean tryLoadBitmap() {
		if (bitmap != null && bitmapReady) {
			printBitmapChunk();
			return true;
		}

		try {
			Bitmap bmp = renderTextToBitmap(printDriver, pendingText,
					barcodeType, barcodeHeight, 384, extendedMode);
			if (bmp != null) {
				// Cleared so the same text is not rendered again on the next pass.
				pendingText = null;
				bitmap = bmp;
				byteData = null;
				bitmapWidth = bmp.getWidth();
				bitmapHeight = bmp.getHeight();
				bitmapRowsPrinted = 0;
				bitmapRow = 0;
				printBitmapChunk();
				return true;
			}
		} catch (Exception e) {
			return false;
		}
		return false;
	}

	private void printBitmapChunk() {
		bitmapReady = true;
		if (bitmap != null && (byteData == null || bitmapRow >= bitmapHeight)) {
			int bytesWritten = printBitmapChunks(bitmap, bitmapRowsPrinted, bitmapOffsetX, bitmapOffsetY);
			bitmapRowsPrinted += bytesWritten;
		}

		if (byteData != null && bitmapRow < bitmapHeight) {
			int chunkRows = 0;
			// There is room for three bands of bitmapWidth chars. Packing stops early when a band
			// returns no rows.
			char[] chunk = new char[bitmapWidth * 3];
			int outIndex = 0;
			for (int band = 0; band < 3 && bitmapRow < bitmapHeight; band++) {
				int rowsPacked = packBitmapRows(byteData, bitmapWidth, bitmapHeight, chunk, outIndex, bitmapRow);
				if (rowsPacked < 1)
					break;
				bitmapRow += rowsPacked;
				outIndex += bitmapWidth;
				chunkRows += rowsPacked;
			}
			printDriver.drawRaster(0, 0, bitmapWidth, chunkRows, chunk);
		} else {
			advanceFlag = 1;
		}
		lineCount++;
	}

	private void prepareBlocks() {
		queueHead = 0;
		queueTail = 0;
		if (jobQueue == null)
			return;

		try {
			// jobSlotCount must not exceed the 41 slots from allocBlocks. Otherwise the loop stops
			// at the first bad index and the later slots are left as they were.
			for (int i = 0; i < jobSlotCount; i++) {
				clearSlot(jobQueue[i]);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void idleTick() {
		int state = printState;
		if (state == 0) {
			lineCount = 0;
			printState = 2;
			delayMs = 200;
			return;
		}

		if (state == 2) {
			if (debugEnabled)
				logDebug("print:idle");
			return;
		}

		if (state == 3) {
			int mode = flags;
			if (mode == 0)
				runStateMachine(ROW_TABLE[m_index]);
			else if (mode == 1)
				runStateMachine(ALT_ROW_TABLE[m_index]);
			else if (mode == 4)
				runStateMachine(textTableA[m_index]);
			else if (mode == 3)
				runStateMachine(textTableC[m_index]);
			else
				runStateMachine(textTableB[m_index]);
			return;
		}

		if (state != 4)
			return;

		// The first pass feeds feedCount lines, or three when none are pending. Later passes wait
		// while bit 0x80 is set, up to 60 passes of 110 ms.
		if (lineCount == 0) {
			int feeds = feedCount;
			if (feeds > 0) {
				for (int i = 0; i < feeds; i++)
					flushLine();
				feedCount = 0;
			} else {
				flushLine();
				flushLine();
				flushLine();
			}
			delayMs = 100;
			lineCount++;
			waitTicks = 0;
			return;
		}

		int statusQuery = printDriver.queryState(1);

		if ((statusQuery & 0x80) <= 0 || waitTicks >= 60) {
			advanceFlag = 0;
			m_index = 0;
			waitTicks = 0;
			lineCount = 0;
			lineState[0] = 1;
			blockIndex = 0;
			columnCounter = 0;
			printState = 2;
			lineOffsets[0] = 0;
			ClosePrnDev();
			setDarkness(0);
		} else {
			waitTicks++;
			delayMs = 110;
		}
	}

	public void GCPRNFree() {

		GcPRNFree();
	}

	public int GCPRNInit() {

		return GcPRNInit();
	}

	public int GCWalkPaper() {

		return GcWalkPaper(1);
	}

	public int GCWalkPaper(int len) {
		return GcWalkPaper(len);
	}

	public Bitmap GcAutoAdjustBitmap(Bitmap source, int threshold, boolean invert, boolean grayscale, int scale,
			int rotate) {
		Bitmap adjusted = source;

		// Only bitmaps 384 wide or narrower are rescaled. Wider ones pass through unchanged.
		if (source.getWidth() <= 384) {
			adjusted = BitmapScaler.scale(source, 0, 384, true);
			// The source is recycled only when the scaler returned a new object.
			if (recycleSource && adjusted != source)
				source.recycle();
		}

		return processBitmap(adjusted, threshold, invert, grayscale, scale);
	}

	public int GcDrawBarcode(char[] data, int size) {
		logWithData("barcode:", data);
		if (!isEvsavexDev) {
			logDebug("[PRN]Error: no found device");
			return 0;
		}
		if (initHandler == null) {
			logDebug("[PRN]Error: GcPRNInit() needs to be called first");
			return 0;
		}
		if (data == null || data.length <= 0)
			return 0;

		// An empty buffer yields '\0', so a leading '\r' is added there as well.
		char last = lastChar();
		if (last != '\n' && last != '\r')
			appendChar('\r');

		appendText(data);
		if (size == 2)
			appendChar('\u02f9');
		else if (size == 3)
			appendChar('\u02fa');

		appendChar('\u02fe');
		// This is the number of input chars, not the count appended with the markers.
		return data.length;
	}

	public int GcDrawBtText(char[] left, int leftCode, char[] mid, int midCode, char[] right, int rightCode) {
		if (!isEvsavexDev) {
			logDebug("[PRN]Error1: no found device");
			return 0;
		}
		if (initHandler == null) {
			logDebug("[PRN]Error1: GcPRNInit() needs to be called first");
			return 0;
		}

		log("draw text");
		int total = 0;

		if (left != null && left.length > 0) {
			logWithData("draw left text1:", left);
			int align = leftCode;
			// The left text gets an alignment code only above 1, while mid and right always get
			// one, falling back to 752.
			if (align > 1) {
				char code = alignCode(align);
				if (code > 4096) {
					appendChar('\u02ef');
					code = (char) (code & 4095);
				}
				appendChar(code);
			}
			total += appendText(left);
		}

		if (mid != null && mid.length > 0) {
			logWithData("draw mid text1:", mid);
			char code = alignCode(midCode);
			appendChar('\u02f9');
			if (code > 4096) {
				appendChar('\u02ef');
				code = (char) (code & 4095);
			}
			appendChar(code);
			total += appendText(mid);
		}

		if (right != null && right.length > 0) {
			logWithData("draw right text1:", right);
			char code = alignCode(rightCode);
			appendChar('\u02fa');
			if (code > 4096) {
				appendChar('\u02ef');
				code = (char) (code & 4095);
			}
			appendChar(code);
			total += appendText(right);
		}

		return total;
	}
}
