package relay;

import app.notify.BackgroundTask;

import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;

public class TcpServer extends BackgroundTask
{
    public ServerSocket serverSocket;
    public Socket clientSocket;
    public int port;
    public boolean running;

    public TcpServer(int port) {
        this.port = port;
    }
    @Override
    public String describe(){ return TcpServer.class.getSimpleName(); }


    @Override
    public void doWork() {
        running = true;
        try {
            serverSocket = new ServerSocket(port);
            while (running)  {
                clientSocket = serverSocket.accept();
                clientSocket.setSoTimeout(10000);
                notifyResult(true,port,clientSocket);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        notifyResult(false,0, null);
    }

}
