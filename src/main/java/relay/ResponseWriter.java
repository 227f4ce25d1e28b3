package relay;

import app.notify.BackgroundTask;
import protocol.Protocol;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;

import static app.json.AppUtils.bytesEqual;

public class ResponseWriter extends BackgroundTask {
    public Socket socket;
    public volatile byte[] bytes;

    public ResponseWriter(Socket socket, int port) {
        this.socket = socket;
    }

    @Override
    public String describe() {
        return ResponseWriter.class.getSimpleName();
    }

    @Override
    public void doWork() {
        try {

            if (this.socket.isClosed()) {
                notifyResult(false, 0, null);
                return;
            }

            InputStream inputStream = this.socket.getInputStream();
            int bytesRead = 0;
            int n = 0;
            while (bytesRead == 0) {
                bytesRead = inputStream.available();
                Thread.sleep(200);
            }
            byte[] buffer = new byte[bytesRead];
            int offset = 0;

            while (offset < bytesRead && (n = inputStream.read(buffer, offset, bytesRead - offset)) != -1) {
                offset += n;
            }
            ByteArrayOutputStream ad = new ByteArrayOutputStream();
            ad.write(buffer, 0, bytesRead);

            ad.close();

            byte[] data = ad.toByteArray();
            if (bytesEqual(data,Protocol.FETCH_REQUEST)) {
                while (true) {
                    synchronized (ResponseWriter.class) {
                        if (bytes != null) {
                            if (bytes != null && this.socket != null && !this.socket.isClosed()) {
                                OutputStream outputStream = null;
                                try {
                                    outputStream = this.socket.getOutputStream();
                                    outputStream.write(bytes);
                                } catch (IOException e) {
                                    e.printStackTrace();
                                }
                            }
                            notifyResult(true, 0, null);
                            break;
                        }
                    }

                    if (this.socket.isClosed()) {
                        break;
                    }
                    Thread.sleep(500);
                }
            }
        }
        catch (Exception e) {
        e.printStackTrace();
    }
    notifyResult(false, 0, null);

    }
}
