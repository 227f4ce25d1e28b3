package relay;

import app.notify.TaskCallback;
import app.notify.TaskManager;
import app.worker.QueueThread;
import app.dispatch.Dispatcher;

import java.io.IOException;
import java.net.Socket;

public class ConnectionHandler  implements TaskCallback {

    public final int mode;
    public Dispatcher listener;
    public Socket socket;
    public Object worker;
    public Object task;
    public int id;
    public int port;
    @Override
    public  void onResult(Object tag, boolean success, int port, Object data )
    {
        switch (mode) {
            case 0:
                if (listener != null) {
                    listener.dispatch(id, success, port, data, null);

                }
                break;
            default:
                if (listener != null) {
                    listener.dispatch(id, success, port, data, null);

                }
                break;
        }

    }
    public ConnectionHandler(int id , Dispatcher listener, int mode) {
        this.mode = mode;
        this.id = id;
        this.listener = listener;
    }
    public void setData(byte[] data) {
        if (worker!=null) {
            ResponseWriter writer = (ResponseWriter) worker;
            synchronized (ResponseWriter.class) {
                writer.bytes = data;
            }
        }
    }


    public boolean start() {
        switch (mode) {
            case 0:
                worker = new ClientReader(socket,port);
                task = TaskManager.getInstance().submit((ClientReader)worker, this);
                return (task!=null);
            case 1:
            default:
                worker = new ResponseWriter(socket,port);
                task = TaskManager.getInstance().submit((ResponseWriter)worker, this);
                return (task!=null);
        }
    }
    public void stop() {

        switch (mode) {
            case 0:
                if (worker != null) {
                    ClientReader reader = (ClientReader) worker;
                    reader.stopped = true;
                    QueueThread queueThread = reader.queueThread;
                    if (queueThread != null) {
                        queueThread.owner = null;
                        if (queueThread.queue != null) {
                            queueThread.queue.clear();
                        }
                        queueThread.stopped = true;
                        reader.queueThread = null;
                    }
                    worker = null;
                }

                if (task!=null) {
                    TaskManager.getInstance().cancel(task);
                    task = null;
                }

                listener = null;
                break;

            default:

                if (worker != null) {
                    ResponseWriter writer = (ResponseWriter) worker;
                    Socket writerSocket = writer.socket;
                    if (writerSocket != null && !writerSocket.isClosed()) {
                        try {
                            writer.socket.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                        writer.socket = null;
                    }
                    worker = null;
                }

                if (task!=null) {
                    TaskManager.getInstance().cancel(task);
                    task = null;
                }

                listener = null;
                break;

        }
    }

}
