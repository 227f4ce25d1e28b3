package relay;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import app.core.BaseApplication;
import app.core.MainApplication;
import app.download.RequestManagerTest;
import app.download2.TimerManager;
import app.status.SdkHandler;
import protocol.Protocol;

/** The relay as a client on this machine sees it: discovery, a job with its replies, broken connections. */
@RunWith(RobolectricTestRunner.class)
@Config(application = MainApplication.class)
public class RelayTest {
    int port;
    static final byte[] END = {23, 27, 29, 3, 4, 0, 0, 0};
    SdkHandler relay;
    int relayId;
    volatile Throwable clientError;

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    File printed;

    @Before
    public void startRelay() throws Exception {
        printed = tmp.newFolder("printed");
        System.setProperty("drv.print.dir", printed.getPath());
        RequestManagerTest.awaitSettings();
        try (ServerSocket free = new ServerSocket(0)) {
            port = free.getLocalPort();
        }
        MainApplication.getDeviceSettings().putInt(20, port);
        relay = new SdkHandler();
        relayId = TimerManager.getInstance().postTask(relay, 0, null);
        RequestManagerTest.await(() -> relay.dataServer != null && relay.dataServer.serverSocket != null
                && relay.statusServer.serverSocket != null);
    }

    @After
    public void stopRelay() throws Exception {
        TimerManager.getInstance().cancelTask(relayId);
        RequestManagerTest.await(() -> relay.dataServer == null);
        // the next test's application makes its own settings
        BaseApplication.initialized = false;
    }

    static String probe(byte[] magic, int tries) throws IOException {
        try (DatagramSocket socket = new DatagramSocket(0, InetAddress.getLoopbackAddress())) {
            socket.setSoTimeout(300);
            for (int i = 0; i < tries; i++) {
                socket.send(new DatagramPacket(magic, magic.length, InetAddress.getLoopbackAddress(), 22222));
                DatagramPacket reply = new DatagramPacket(new byte[64], 64);
                try {
                    socket.receive(reply);
                    return new String(reply.getData(), 0, reply.getLength(), StandardCharsets.US_ASCII);
                } catch (SocketTimeoutException e) {
                    // the responder opens its socket anew for each probe
                }
            }
        }
        return null;
    }

    static Socket connect(int port) throws IOException {
        Socket socket = new Socket(InetAddress.getLoopbackAddress(), port);
        socket.setSoTimeout(15000);
        return socket;
    }

    static void send(Socket socket, byte[]... parts) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (byte[] part : parts) {
            out.writeBytes(part);
        }
        socket.getOutputStream().write(out.toByteArray());
    }

    static byte[] receive(Socket socket) throws IOException {
        byte[] buffer = new byte[256];
        int n = socket.getInputStream().read(buffer);
        return n < 0 ? new byte[0] : Arrays.copyOf(buffer, n);
    }

    interface Client {
        void run() throws Exception;
    }

    /** Runs the client on its own thread while the main looper delivers the relay's results. */
    void runClient(Client client) throws Exception {
        Thread thread = new Thread(() -> {
            try {
                client.run();
            } catch (Throwable e) {
                clientError = e;
            }
        });
        thread.start();
        RequestManagerTest.await(() -> !thread.isAlive());
        if (clientError != null) {
            throw new AssertionError(clientError);
        }
    }

    @Test
    public void discoveryProbeGetsTheReplyOfThePrintMode() throws Exception {
        MainApplication.getDeviceSettings().putInt(16, 0);
        assertEquals("RELAY PRINTER 0", probe(UdpDiscoveryResponder.magic, 20));
        MainApplication.getDeviceSettings().putInt(16, 1);
        assertEquals("RELAY PRINTER 1", probe(UdpDiscoveryResponder.magic, 20));

        byte[] wrong = UdpDiscoveryResponder.magic.clone();
        wrong[0] = 'X';
        assertNull(probe(wrong, 3));
    }

    @Test
    public void jobWithStatusRepliesOnTheStatusConnection() throws Exception {
        runClient(() -> {
            Socket status = connect(port + 1);
            send(status, Protocol.FETCH_REQUEST);
            Socket data = connect(port);
            send(data, Protocol.STATUS_REQUEST);
            assertArrayEquals(Protocol.STATUS_RESPONSE, receive(data));
            assertArrayEquals(Protocol.STATUS_RESPONSE, receive(status));

            Socket done = connect(port + 1);
            send(done, Protocol.FETCH_REQUEST);
            send(data, Protocol.DATA_HEADER, new byte[]{27, 29, 97, 1}, "Relay text\n".getBytes(StandardCharsets.US_ASCII), END);
            assertArrayEquals(Protocol.JOB_DONE, receive(done));

            Socket imageDone = connect(port + 1);
            send(imageDone, Protocol.FETCH_REQUEST);
            send(data, Protocol.DATA_HEADER, new byte[]{27, 88, 1, 0, (byte) 0xff, (byte) 0xff, (byte) 0xff, 27, 73, 48}, END);
            assertArrayEquals(Protocol.JOB_DONE, receive(imageDone));

            send(data, Protocol.EXIT_REQUEST);
            assertArrayEquals(Protocol.EXIT_RESPONSE, receive(data));
            data.close();
        });

        // both jobs print through the intake on the built-in printer's driver stand-in, in order
        File log = new File(printed, "print.log");
        RequestManagerTest.await(() -> lines(log).stream().anyMatch(line -> line.startsWith("[bitmap")));
        List<String> lines = lines(log);
        // ESC GS a 1 centred the line
        assertTrue(lines.get(0).startsWith("  "));
        assertEquals("Relay text", lines.get(0).trim());
        assertEquals(1, lines.stream().filter(line -> line.startsWith("[bitmap")).count());
    }

    @Test
    public void aReplyGoesWithItsDataConnectionSoTheNextClientGetsItsOwn() throws Exception {
        runClient(() -> {
            Socket data = connect(port);
            send(data, Protocol.EXIT_REQUEST);
            assertArrayEquals(Protocol.EXIT_RESPONSE, receive(data));
            data.close();
        });
        RequestManagerTest.await(() -> relay.connections.isEmpty());
        runClient(() -> {
            Socket status = connect(port + 1);
            send(status, Protocol.FETCH_REQUEST);
            // the status connection reads its fetch before the job comes
            Thread.sleep(600);
            Socket data = connect(port);
            send(data, Protocol.DATA_HEADER, new byte[]{27, 29, 97, 1}, "Next client\n".getBytes(StandardCharsets.US_ASCII), END);
            assertArrayEquals(Protocol.JOB_DONE, receive(status));
        });
    }

    @Test
    public void jobsSentJustBeforeTheirConnectionsCloseAllPrint() throws Exception {
        runClient(() -> {
            for (int i = 1; i <= 4; i++) {
                Socket data = connect(port);
                send(data, Protocol.DATA_HEADER, new byte[]{27, 29, 97, 1}, ("Job " + i + "\n").getBytes(StandardCharsets.US_ASCII), END);
                data.close();
            }
        });
        File log = new File(printed, "print.log");
        RequestManagerTest.await(() -> lines(log).stream().filter(line -> line.trim().startsWith("Job ")).count() == 4);
    }

    static List<String> lines(File file) {
        try {
            return Files.readAllLines(file.toPath());
        } catch (IOException e) {
            return new ArrayList<>();
        }
    }

    @Test
    public void garbageAndDroppedJobsAreClosedAndTheRelayGoesOn() throws Exception {
        runClient(() -> {
            Socket garbage = connect(port);
            send(garbage, new byte[]{1, 2, 3, (byte) 0xfe, 27, 27, 23});
            garbage.close();
            Socket dropped = connect(port);
            send(dropped, Protocol.DATA_HEADER, new byte[]{27, 69}, "half a job".getBytes(StandardCharsets.US_ASCII));
            dropped.close();
        });
        RequestManagerTest.await(() -> relay.connectionCount == 2 && relay.connections.isEmpty());
        assertNull(relay.pendingReply);

        runClient(() -> {
            Socket data = connect(port);
            send(data, Protocol.STATUS_REQUEST);
            assertArrayEquals(Protocol.STATUS_RESPONSE, receive(data));
            data.close();
        });
    }
}
