// Stand-in for the dispatch server (not the real server): speaks the app's framed JSON over TCP
// and answers its HTTPS reachability check, so the app's own code can run and be tested.
package dispatchstub;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Stand-in dispatch server. TCP on 127.0.0.1: frames of a big-endian u16 length (or 0xFFFF and an
 * s32 length) and a UTF-8 JSON object, as comm/communication/SimpleStreamTransceiver. A frame with
 * "request" is answered with {"id","rid"=request id, ...}; one without is the app's ack. Empty
 * frames are keep-alives, sent every 10 s to each connection (the app's read timeout is 30 s).
 * HTTPS on 127.0.0.1 answers every request with 200. State and answers: {@link Dispatch}.
 */
public final class DispatchServer {
    static final ObjectMapper JSON = new ObjectMapper();
    private static final int KEEP_ALIVE_SECONDS = 10;
    private static final int MAX_FRAME = 20_000_000;
    private static volatile boolean verbose;

    private final Dispatch dispatch;
    private final ServerSocket serverSocket;
    private final HttpsServer https;
    private final Thread acceptThread;
    private final ScheduledExecutorService keepAlive = Executors.newSingleThreadScheduledExecutor(r -> daemon(r, "dispatch-keep-alive"));
    private final List<Connection> connections = new CopyOnWriteArrayList<>();
    private final List<ObjectNode> requests = new CopyOnWriteArrayList<>();
    private final List<Integer> acks = new CopyOnWriteArrayList<>();
    private final AtomicInteger nextPacketId = new AtomicInteger(1);

    /**
     * Starts the stand-in. httpsPort 0 or keyStore null: no HTTPS. tcpPort 0 picks a free port
     * ({@link #tcpPort()}).
     */
    public static DispatchServer start(int tcpPort, int httpsPort, Path dataFile, Path keyStore, String keyStorePassword)
            throws IOException {
        return new DispatchServer(tcpPort, httpsPort, dataFile, keyStore, keyStorePassword);
    }

    private DispatchServer(int tcpPort, int httpsPort, Path dataFile, Path keyStore, String keyStorePassword) throws IOException {
        dispatch = new Dispatch((ObjectNode) JSON.readTree(dataFile.toFile()));
        serverSocket = new ServerSocket();
        serverSocket.setReuseAddress(true);
        serverSocket.bind(new InetSocketAddress(InetAddress.getLoopbackAddress(), tcpPort));
        try {
            https = httpsPort > 0 && keyStore != null ? https(httpsPort, keyStore, keyStorePassword) : null;
        } catch (IOException | RuntimeException e) {
            serverSocket.close();
            throw e;
        }
        acceptThread = daemon(this::acceptLoop, "dispatch-accept");
        acceptThread.start();
        keepAlive.scheduleAtFixedRate(() -> connections.forEach(c -> c.send("")), KEEP_ALIVE_SECONDS, KEEP_ALIVE_SECONDS, TimeUnit.SECONDS);
        log("dispatch stand-in: TCP 127.0.0.1:" + tcpPort() + (https != null ? ", HTTPS 127.0.0.1:" + httpsPort : ", no HTTPS"));
    }

    private static HttpsServer https(int port, Path keyStore, String password) throws IOException {
        try {
            KeyStore ks = KeyStore.getInstance("PKCS12");
            try (InputStream in = Files.newInputStream(keyStore)) {
                ks.load(in, password.toCharArray());
            }
            KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            kmf.init(ks, password.toCharArray());
            SSLContext tls = SSLContext.getInstance("TLS");
            tls.init(kmf.getKeyManagers(), null, null);
            HttpsServer server = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
            server.setHttpsConfigurator(new HttpsConfigurator(tls));
            // The app's checks (HEAD .../mobile/rc/misc/gprs-test.txt, .../misc/gprs-test.txt) only need a response.
            server.createContext("/", exchange -> {
                byte[] body = "OK\n".getBytes(StandardCharsets.UTF_8);
                boolean head = "HEAD".equals(exchange.getRequestMethod());
                exchange.getResponseHeaders().set("Content-Type", "text/plain");
                exchange.sendResponseHeaders(200, head ? -1 : body.length);
                if (!head) exchange.getResponseBody().write(body);
                exchange.close();
            });
            server.start();
            return server;
        } catch (GeneralSecurityException e) {
            throw new IOException("key store " + keyStore + ": " + e, e);
        }
    }

    /** Pushes one server-initiated packet to every logged-in connection; an "id" is added if missing. */
    public void push(String json) {
        try {
            JsonNode packet = JSON.readTree(json);
            if (!packet.isObject()) throw new IllegalArgumentException("not a JSON object: " + json);
            push((ObjectNode) packet);
        } catch (IOException e) {
            throw new IllegalArgumentException("not JSON: " + json, e);
        }
    }

    /**
     * A console line: a JSON packet to push, or a shortcut that changes the state and pushes the
     * matching packet: {@code propose <orderId> [proposalType]} (po), {@code neworder [from address]}
     * (nooa), {@code message <text>} (mg type 5), {@code queue <sectorId> [callsign...]} (the sector's queue
     * set on the server, dr), {@code payment <type>} (dr and eo with the order's new payment type),
     * {@code logout} (lof). Throws IllegalArgumentException
     * for a line it does not take.
     */
    public void command(String line) {
        if (line.trim().startsWith("{")) {
            push(line);
            return;
        }
        try {
            push(dispatch.command(line));
        } catch (Dispatch.Refused | NumberFormatException | ArrayIndexOutOfBoundsException e) {
            throw new IllegalArgumentException(e.getMessage(), e);
        }
    }

    private void push(ObjectNode packet) {
        if (!packet.has("id")) packet.put("id", nextPacketId.getAndIncrement());
        String frame = packet.toString();
        int sent = 0;
        for (Connection c : connections) {
            if (c.loggedIn) {
                c.send(frame);
                sent++;
            }
        }
        log("push to " + sent + " connection(s): " + abbreviate(frame));
    }

    /** Closes all sockets and threads; the ports are free again when this returns. */
    public void stop() {
        keepAlive.shutdownNow();
        try {
            serverSocket.close();
        } catch (IOException e) {
            // already closed
        }
        if (https != null) https.stop(0);
        List<Connection> open = new ArrayList<>(connections);
        open.forEach(Connection::close);
        try {
            acceptThread.join(2000);
            for (Connection c : open) c.thread.join(2000);
            keepAlive.awaitTermination(2, TimeUnit.SECONDS);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        connections.clear();
    }

    /** The TCP port listened on. */
    public int tcpPort() {
        return serverSocket.getLocalPort();
    }

    /** Every request received, in order, as parsed JSON (with "request", "id" and "params"). */
    public List<ObjectNode> requests() {
        List<ObjectNode> copy = new ArrayList<>();
        requests.forEach(r -> copy.add(r.deepCopy()));
        return copy;
    }

    /** The names ("request") of every request received, in order. */
    public List<String> requestNames() {
        List<String> names = new ArrayList<>();
        requests.forEach(r -> names.add(r.path("request").asText()));
        return names;
    }

    /** The ids of the server packets the app acknowledged, in order. */
    public List<Integer> acks() {
        return new ArrayList<>(acks);
    }

    /** The driver's status code on the server (model/Driver.java: 0 not logged in, 1 offline, 2 free, 3 busy, 6 paused). */
    public int driverStatus() {
        return dispatch.driverStatus();
    }

    /** A copy of the whole server state: status, drv, eo, dr, order lists, messages, balance, filters, cards, ... */
    public ObjectNode state() {
        return dispatch.snapshot();
    }

    // ---- connections -------------------------------------------------------------------------

    private void acceptLoop() {
        while (!serverSocket.isClosed()) {
            try {
                Connection c = new Connection(serverSocket.accept());
                connections.add(c);
                c.thread.start();
            } catch (IOException e) {
                // closed by stop()
            }
        }
    }

    private void received(Connection c, String frame) {
        JsonNode node;
        try {
            node = JSON.readTree(frame);
        } catch (IOException e) {
            log("<- not JSON, ignored: " + abbreviate(frame));
            return;
        }
        if (!node.isObject()) return;
        ObjectNode packet = (ObjectNode) node;
        if (!packet.hasNonNull("request")) {
            int ackedId = firstId(packet, "requestId", "rid");
            acks.add(ackedId);
            log("<- ack " + ackedId);
            return;
        }
        requests.add(packet);
        log("<- " + abbreviate(frame));
        String name = packet.path("request").asText();
        if (!c.loggedIn && !name.equals("login")) {
            // Held until the login is answered; once a login is refused, refused at once.
            if (c.loginRefused) reply(c, packet, Dispatch.error("Not logged in"));
            else c.early.add(packet);
            return;
        }
        answer(c, packet);
        if (name.equals("login")) {
            List<ObjectNode> early = new ArrayList<>(c.early);
            c.early.clear();
            for (ObjectNode r : early) {
                if (c.loggedIn) answer(c, r);
                else reply(c, r, Dispatch.error("Not logged in"));
            }
        }
    }

    private void answer(Connection c, ObjectNode request) {
        JsonNode params = request.get("params");
        ObjectNode p = params instanceof ObjectNode ? ((ObjectNode) params).deepCopy() : JSON.createObjectNode();
        stripNulls(p);
        String name = request.path("request").asText();
        ObjectNode body = dispatch.answer(name, p);
        if (name.equals("login")) {
            c.loggedIn = body.has("dr");
            c.loginRefused = !c.loggedIn;
        }
        reply(c, request, body);
    }

    private void reply(Connection c, ObjectNode request, ObjectNode body) {
        ObjectNode packet = JSON.createObjectNode().put("id", nextPacketId.getAndIncrement())
                .put("rid", firstId(request, "id", "requestId", "rid"));
        packet.setAll(body);
        String frame = packet.toString();
        c.send(frame);
        log("-> " + abbreviate(frame));
    }

    /** The first positive integer among the keys: a request's own id, or the packet id an ack refers to. */
    private static int firstId(ObjectNode packet, String... keys) {
        for (String k : keys) {
            int id = packet.path(k).asInt();
            if (id > 0) return id;
        }
        return 0;
    }

    /** The app's mapper may write nulls ("dofpf":null); org.json on the app side reads them as "null". */
    private static void stripNulls(JsonNode n) {
        if (n.isObject()) ((ObjectNode) n).properties().removeIf(e -> e.getValue().isNull());
        n.forEach(DispatchServer::stripNulls);
    }

    private final class Connection {
        final Socket socket;
        final DataInputStream in;
        final DataOutputStream out;
        final Thread thread;
        final List<ObjectNode> early = new ArrayList<>();
        volatile boolean loggedIn, loginRefused;

        Connection(Socket socket) throws IOException {
            this.socket = socket;
            in = new DataInputStream(socket.getInputStream());
            out = new DataOutputStream(socket.getOutputStream());
            thread = daemon(this::readLoop, "dispatch-conn-" + socket.getPort());
            log("connection from port " + socket.getPort());
        }

        private void readLoop() {
            try {
                while (true) {
                    int length = in.readUnsignedShort();
                    if (length == 0xFFFF) length = in.readInt();
                    if (length < 0 || length > MAX_FRAME) throw new IOException("bad frame length " + length);
                    byte[] bytes = new byte[length];
                    in.readFully(bytes);
                    if (length > 0) received(this, new String(bytes, StandardCharsets.UTF_8));
                }
            } catch (IOException e) {
                // peer closed or stop()
            } catch (RuntimeException e) {
                log("connection error: " + e);
            } finally {
                close();
                connections.remove(this);
                log("connection from port " + socket.getPort() + " closed");
            }
        }

        synchronized void send(String frame) {
            try {
                byte[] bytes = frame.getBytes(StandardCharsets.UTF_8);
                if (bytes.length <= 0xFFFE) {
                    out.writeShort(bytes.length);
                } else {
                    out.writeShort(0xFFFF);
                    out.writeInt(bytes.length);
                }
                out.write(bytes);
                out.flush();
            } catch (IOException e) {
                close();
            }
        }

        void close() {
            try {
                socket.close();
            } catch (IOException e) {
                // already closed
            }
        }
    }

    // ---- program -----------------------------------------------------------------------------

    /**
     * {@code [--port 7777] [--https-port 443] [--data stubs/dispatch-server/data.json]
     * [--keystore target/stub-tls/server.p12] [--password changeit]}; --https-port 0: no HTTPS.
     * Each line on standard input is a push: a JSON packet or a shortcut (see {@link #command}).
     */
    public static void main(String[] args) throws IOException, InterruptedException {
        int port = 7777, httpsPort = 443;
        Path data = Paths.get("stubs/dispatch-server/data.json"), keyStore = Paths.get("target/stub-tls/server.p12");
        String password = "changeit";
        for (int i = 0; i + 1 < args.length; i += 2) {
            switch (args[i]) {
                case "--port": port = Integer.parseInt(args[i + 1]); break;
                case "--https-port": httpsPort = Integer.parseInt(args[i + 1]); break;
                case "--data": data = Paths.get(args[i + 1]); break;
                case "--keystore": keyStore = Paths.get(args[i + 1]); break;
                case "--password": password = args[i + 1]; break;
                default: throw new IllegalArgumentException("unknown option " + args[i]);
            }
        }
        verbose = true;
        DispatchServer server = start(port, httpsPort, data, keyStore, password);
        log("type a JSON packet, or: propose <orderId> [proposalType] | neworder [from address] | message <text> | queue <sectorId> [callsign...] | payment <type> | logout | state");
        BufferedReader console = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line; (line = console.readLine()) != null; ) {
            if (line.isBlank()) continue;
            try {
                if (line.trim().equals("state")) log(server.state().toPrettyString());
                else server.command(line);
            } catch (IllegalArgumentException e) {
                log("! " + e.getMessage());
            }
        }
        server.acceptThread.join();
    }

    static void log(String line) {
        if (verbose) System.out.println(line);
    }

    private static String abbreviate(String s) {
        return s.length() > 600 ? s.substring(0, 600) + "...(" + s.length() + " chars)" : s;
    }

    private static Thread daemon(Runnable r, String name) {
        Thread t = new Thread(r, name);
        t.setDaemon(true);
        return t;
    }
}
