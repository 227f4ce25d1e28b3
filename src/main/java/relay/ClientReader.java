package relay;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import app.image.ImageItem;
import app.notify.BackgroundTask;
import app.worker.QueueThread;
import protocol.Protocol;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.util.List;

import static app.json.AppUtils.bytesEqual;

public class ClientReader extends BackgroundTask {
    public Socket socket;
    public boolean stopped = false;
    public QueueThread queueThread;
    public boolean buffering;


    public ClientReader(Socket socket, int port) {
        this.socket = socket;
    }


    @Override
    public String describe() {
        return ClientReader.class.getSimpleName();
    }

    @Override
    public void doWork()
    {
        stopped = false;
        try {

            while (!stopped) {

                InputStream inputStream = this.socket.getInputStream();
                ByteArrayOutputStream ad = new ByteArrayOutputStream();
                readAll(ad, inputStream, 10_000);
                ad.close();
                byte[] data = ad.toByteArray();

                byte[] response = handleData(data);

                if (response!=null) {
                    notifyResult(true, 0, response);
                }

                if (this.socket.isClosed()) {
                    // the chunks already received are parsed, and their job handed on, before the end
                    if (queueThread != null) {
                        queueThread.draining = true;
                        queueThread.join();
                    }
                    notifyResult(false, 0, null);
                    return;
                }
            }
            if (this.socket!=null && !this.socket.isClosed() ) {
                this.socket.close();
                this.socket = null;
            }

        } catch (Exception e) {
            e.printStackTrace();
            try {
                this.socket.close();
            } catch (Exception closeError) {
                closeError.printStackTrace();
            }
        }
        notifyResult(false, 0, null);

    }

    public final byte[] handleData(byte[] data) {
        byte[] response = null;

        if (buffering) {
            if (queueThread == null) {
                queueThread = new QueueThread();
                queueThread.owner = this;
                queueThread.start();
            }
            queueThread.queue.add(data);
        } else {
            if (bytesEqual(data, Protocol.STATUS_REQUEST)) {
                buffering = false;
                if (send(response = Protocol.STATUS_RESPONSE)) {
                    return response;
                }
            } else if (bytesEqual(data, Protocol.DATA_HEADER)) {
                buffering = true;
                return null;
            } else if (bytesEqual(data, Protocol.EXIT_REQUEST)) {
                if (send(response = Protocol.EXIT_RESPONSE)) {
                    return response;
                }
            } else if (bytesEqual(data, Protocol.HEARTBEAT_REQUEST)) {
                if (send(response = Protocol.HEARTBEAT_RESPONSE)) {
                    return response;
                }
            } else if (!buffering) {
                if (data.length > 6) {
                    byte[] codeBytes = new byte[6];
                    for (int i = 0; i < 6; i++) {
                        codeBytes[i] = data[i];
                    }
                    if (buffering = bytesEqual(codeBytes, Protocol.DATA_HEADER)) {
                        int end = data.length - 6;
                        byte[] receivedData = new byte[end];
                        System.arraycopy(data, 6, receivedData, 0, end);
                        data = receivedData;
                    }
                }
            }
            if (buffering) {
                if (queueThread == null) {
                    queueThread = new QueueThread();
                    queueThread.owner = this;
                    queueThread.start();
                }
                queueThread.queue.add(data);
            }
        }
        return null;
    }

    public void sendImages(boolean success, List<Bitmap> bitmaps, List<ImageItem> data) {

        if (success) {
            // the job has ended before it is reported, so a command sent on JOB_DONE is read as one
            buffering = false;
            notifyResult(true, 0, Protocol.JOB_DONE);

            Bitmap combinedBitmap = null;
            if (bitmaps!=null && bitmaps.size()>0) {
                int combinedHeight = 0;
                int combinedWidth = 384;

                for (Bitmap bitmap : bitmaps)  {
                    combinedHeight += bitmap.getHeight();
                    if (combinedWidth < bitmap.getWidth()) {
                        combinedWidth = bitmap.getWidth();
                    }
                }

                combinedBitmap = Bitmap.createBitmap(combinedWidth, combinedHeight, Bitmap.Config.ARGB_8888);
                Canvas combinedCanvas = new Canvas(combinedBitmap);
                combinedCanvas.drawColor(Color.WHITE);

                Paint paint = new Paint();
                for (Bitmap bitmap : bitmaps)   {
                    combinedCanvas.drawBitmap(bitmap, 0f, 0f, paint);
                    combinedCanvas.translate(0f, bitmap.getHeight());
                    bitmap.recycle();
                }

                combinedCanvas.save();
            }

            if (combinedBitmap!=null) {
                notifyResult(true, 1, combinedBitmap);
            } else {
                notifyResult(true, 1, data);
            }
        }
    }

    public final boolean readAll(final ByteArrayOutputStream baos, final InputStream inputStream, final int timeoutMillis) throws IOException {

        // a blocking read waits for the first byte and is the only way to see the peer close
        socket.setSoTimeout(timeoutMillis);
        int first;
        try {
            first = inputStream.read();
        } catch (SocketTimeoutException e) {
            return false; // nothing arrived within the timeout
        }
        if (first < 0) {
            socket.close();
            return false;
        }
        baos.write(first);

        boolean moreData = true;
        while (moreData) {
            byte[] buffer = new byte[inputStream.available()];
            int bytesRead = inputStream.read(buffer);
            baos.write(buffer, 0, bytesRead);

            long lastDataTime = System.currentTimeMillis();

            moreData = false;
            while (System.currentTimeMillis() - lastDataTime <= 100) {

                if (inputStream.available() > 0)
                {
                    moreData = true;
                    break;
                }
            }
        }

        return true;
    }

    public final boolean send(byte[] bytes) {
        if (socket !=null && !socket.isClosed()) {
            OutputStream outputStream = null;
            try {
                outputStream = socket.getOutputStream();
                outputStream.write(bytes);
                return true;

            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return false;
    }
}
