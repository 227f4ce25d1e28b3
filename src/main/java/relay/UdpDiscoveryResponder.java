package relay;

import app.core.MainApplication;
import app.json.AppUtils;
import app.notify.BackgroundTask;
import protocol.Protocol;
import app.util.NetworkUtils;

import java.net.DatagramPacket;
import java.net.BindException;
import java.net.DatagramSocket;

public class UdpDiscoveryResponder extends BackgroundTask {
    public static final byte[] magic = new byte[] {
            83, 84, 82, 95, 66, 67, 65, 83, 84, 0, 0, 0,
            0, 0, 0, 0, 82, 81, 49, 46, 48, 46, 48, 0,
            0, 28, 100, 49 };
    public boolean running;
    public DatagramSocket socket = null;
    @Override
    public String describe(){ return UdpDiscoveryResponder.class.getSimpleName(); }

    @Override
    public void doWork() {

        running = true;

        while (running) {

            try {
                socket = new DatagramSocket(22222);
                socket.setReuseAddress(true);

                byte[] buf = new byte[28];
                DatagramPacket packet = new DatagramPacket(buf, buf.length);

                socket.receive(packet);

                String peer = packet.getAddress().getHostAddress();
                if (peer==null) peer = "";
                int senderPort = packet.getPort();
                System.out.println("from:" + peer);
                System.out.println("no viewable");
                System.out.println("no viewable");
                // only probes sent from this device are answered
                boolean trust = getLocalIp().equals(peer) || peer.equals("127.0.0.1");

                if (trust && AppUtils.bytesEqual(buf, magic)) {

                    byte[] tcpKey = (MainApplication.getDeviceSettings().getMode() == 1)
                            ? Protocol.DISCOVERY_REPLY_ALT
                            : Protocol.DISCOVERY_REPLY;

                    NetworkUtils.sendBytes(peer,senderPort,tcpKey);
                    notifyResult(true, 0, null);
                }

            } catch (Exception e) {
                e.printStackTrace();
                if (e instanceof BindException) running = false;
            } finally {
                if (socket != null) {
                    socket.close();
                    socket = null;
                }
            }
        }

        notifyResult(false,0,null);
    }

    public final String getLocalIp() {
        try {
            java.util.Enumeration<java.net.NetworkInterface> interfaces = java.net.NetworkInterface.getNetworkInterfaces();
            while (interfaces.hasMoreElements()) {
                java.net.NetworkInterface netInterface = interfaces.nextElement();
                java.util.Enumeration<java.net.InetAddress> addresses = netInterface.getInetAddresses();
                while (addresses.hasMoreElements()) {
                    java.net.InetAddress address = addresses.nextElement();
                    if (!address.isLoopbackAddress() && address instanceof java.net.Inet4Address) {
                        return address.getHostAddress();
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }
}
