package app.status;

import android.graphics.Bitmap;

import com.evsavex.gcprinterassister.task.printer.PrintIntake;
import com.evsavex.gcprinterassister.task.printer.bean.PrintQueueData;

import java.io.IOException;
import java.net.DatagramSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;

import app.core.MainApplication;
import app.dialog.PrintDialogHandler;
import app.dispatch.Dispatcher;
import app.download2.AbstractTimerTask;
import app.download2.TimerManager;
import app.image.ImageItem;
import app.notify.TaskCallback;
import app.notify.TaskManager;
import relay.ConnectionHandler;
import relay.TcpServer;
import relay.UdpDiscoveryResponder;

/**
 * Runs the network printer relay for the session: answers discovery, accepts the data
 * connections (mode 0) and the status connections (mode 1) on the ports of the device setting,
 * hands the finished jobs to the print intake and sends each reply of a data connection back on
 * the status connection.
 */
public class SdkHandler extends AbstractTimerTask implements TaskCallback, Dispatcher {
    public static SdkHandler instance;
    public int parentId;
    public UdpDiscoveryResponder discovery;
    public TcpServer dataServer;
    public TcpServer statusServer;
    public final List<ConnectionHandler> connections = new ArrayList<>();
    public ConnectionHandler statusConnection;
    public byte[] pendingReply;
    /** The data connection whose reply is pending. */
    public ConnectionHandler pendingFrom;
    public int connectionCount;

    @Override
    public void onDispatch(int id, int parent, Object obj) {
        taskId = id;
        parentId = parent;
        // a session posted again restarts the relay it had
        stop();
        int port = MainApplication.getDeviceSettings().getRelayPort();
        discovery = new UdpDiscoveryResponder();
        dataServer = new TcpServer(port);
        statusServer = new TcpServer(port + 1);
        TaskManager.getInstance().submit(discovery, this);
        TaskManager.getInstance().submit(dataServer, this);
        TaskManager.getInstance().submit(statusServer, this);
    }

    /**
     * Each accepted socket of the two servers (code = its port) gets its ConnectionHandler.
     */
    @Override
    public void onResult(Object tag, boolean success, int port, Object data) {
        if (!success || !(data instanceof Socket) || dataServer == null) {
            return;
        }
        int mode = port == dataServer.port ? 0 : 1;
        ConnectionHandler handler = new ConnectionHandler(++connectionCount, this, mode);
        handler.socket = (Socket) data;
        handler.port = port;
        connections.add(handler);
        if (mode == 1) {
            // one status connection at a time: a new one replaces the waiting one
            if (statusConnection != null) {
                close(statusConnection);
            }
            statusConnection = handler;
        }
        handler.start();
        if (mode == 1 && pendingReply != null) {
            handler.setData(pendingReply);
            pendingReply = null;
        }
    }

    /**
     * Results of the connections: replies (code 0) go to the status connection, jobs (code 1,
     * a Bitmap or the ImageItems) to the print intake; a failed or ended connection is closed.
     */
    @Override
    public void dispatch(int id, boolean ok, int code, Object data, String message) {
        ConnectionHandler handler = null;
        for (ConnectionHandler connection : connections) {
            if (connection.id == id) {
                handler = connection;
            }
        }
        if (handler == null) {
            return;
        }
        if (!ok) {
            close(handler);
        } else if (handler.mode == 1) {
            // the status connection answers one fetch
            if (statusConnection == handler) {
                statusConnection = null;
            }
        } else if (code == 0 && data instanceof byte[]) {
            if (statusConnection != null) {
                statusConnection.setData((byte[]) data);
            } else {
                pendingReply = (byte[]) data;
                pendingFrom = handler;
            }
        } else if (code == 1 && data != null) {
            print(data);
        }
    }

    /**
     * A job is the one bitmap of its raster lines, or its text lines; it is posted under this task,
     * under the print window, and walks the paper out at its end.
     */
    @SuppressWarnings("unchecked")
    public void print(Object data) {
        PrintQueueData job = data instanceof Bitmap
                ? new PrintQueueData(new ImageItem((Bitmap) data), true)
                : new PrintQueueData((List<ImageItem>) data, true);
        TimerManager.getInstance().postTask(new PrintDialogHandler(PrintIntake.newJob(job)), taskId, null);
    }

    public void close(ConnectionHandler handler) {
        Socket socket = handler.socket;
        handler.stop();
        if (socket != null) {
            try {
                socket.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        connections.remove(handler);
        if (statusConnection == handler) {
            statusConnection = null;
        }
        // no reply outlives its data connection
        if (pendingFrom == handler) {
            pendingReply = null;
        }
    }

    @Override
    public boolean tryCancel(int replyTimerId) {
        stop();
        taskId = 0;
        return true;
    }

    /**
     * Closes the connections, the servers and the discovery socket, so their tasks end.
     */
    public void stop() {
        while (!connections.isEmpty()) {
            close(connections.get(0));
        }
        if (discovery != null) {
            discovery.running = false;
            DatagramSocket socket = discovery.socket;
            if (socket != null) {
                socket.close();
            }
            discovery = null;
        }
        stopServer(dataServer);
        stopServer(statusServer);
        dataServer = null;
        statusServer = null;
    }

    public void stopServer(TcpServer server) {
        if (server != null) {
            server.running = false;
            try {
                if (server.serverSocket != null) {
                    server.serverSocket.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public boolean onEvent(int event, int arg1, int arg2, Object userinfo) {
        return false;
    }
}
