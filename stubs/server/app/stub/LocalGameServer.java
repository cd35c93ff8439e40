// Local stand-in for the game's servers (the file server and the rating server), not the real
// servers: a small https server on the loopback address only. It serves ad_settings/<file> from
// the folder it is given, and answers game_rate/<package>/<device_id>/<login>/<id> with the
// rating list in the form RateLoader.parseRateList reads, computed from the rating requests it
// has received. Its key and self-signed certificate (for 127.0.0.1 and localhost) are made once by
// the JDK's keytool in KEYSTORE; a client trusts them through trust(). Made with tls false it
// speaks plain http and refuses https at once, as a plain-HTTP host does. Start it on its own (it
// prints the host to point a run at):
//   java stubs/server/app/stub/LocalGameServer.java <settings folder> [port]
package app.stub;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.PushbackInputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

public final class LocalGameServer {
    /** One player of one game: the last login and id (score) its device sent. */
    static final class Player {
        final String deviceId;
        String login;
        int score;

        Player(String deviceId) {
            this.deviceId = deviceId;
        }
    }

    /** How many players, besides the asking one, a rating list holds. */
    static final int TOP = 10;

    /** The server's key and certificate, kept for later runs and for the clients that trust them. */
    public static final File KEYSTORE = new File(System.getProperty("java.io.tmpdir"), "local-game-server.p12");
    private static final char[] PASSWORD = "local-game-server".toCharArray();

    private final File folder;
    private final ServerSocket socket;
    private final boolean tls;
    // package -> device_id -> player, in the order the devices first came.
    private final Map<String, Map<String, Player>> players = new LinkedHashMap<>();
    /** "METHOD path" of every request received, and "TLS" for each https attempt refused, in order. */
    public final List<String> requests = new ArrayList<>();

    public LocalGameServer(File folder, int port) throws IOException, GeneralSecurityException {
        this(folder, port, true);
    }

    public LocalGameServer(File folder, int port, boolean tls) throws IOException, GeneralSecurityException {
        this.folder = folder;
        this.tls = tls;
        if (tls) {
            KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            keys.init(keyStore(), PASSWORD);
            SSLContext context = SSLContext.getInstance("TLS");
            context.init(keys.getKeyManagers(), null, null);
            socket = context.getServerSocketFactory().createServerSocket(port, 50, InetAddress.getLoopbackAddress());
        } else {
            socket = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
        }
    }

    private static synchronized KeyStore keyStore() throws IOException, GeneralSecurityException {
        if (!KEYSTORE.isFile()) {
            String keytool = Path.of(System.getProperty("java.home"), "bin", "keytool").toString();
            Process process = new ProcessBuilder(keytool, "-genkeypair", "-alias", "local", "-keyalg", "RSA",
                    "-keysize", "2048", "-validity", "3650", "-dname", "CN=localhost",
                    "-ext", "san=ip:127.0.0.1,dns:localhost", "-storetype", "PKCS12",
                    "-keystore", KEYSTORE.getPath(), "-storepass", new String(PASSWORD)).inheritIO().start();
            try {
                if (process.waitFor() != 0) throw new IOException("keytool failed");
            } catch (InterruptedException e) {
                throw new IOException(e);
            }
        }
        KeyStore store = KeyStore.getInstance("PKCS12");
        try (FileInputStream in = new FileInputStream(KEYSTORE)) {
            store.load(in, PASSWORD);
        }
        return store;
    }

    /** A client context that trusts this server's certificate (the one in KEYSTORE). */
    public static SSLContext trust() throws IOException, GeneralSecurityException {
        TrustManagerFactory trust = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        trust.init(keyStore());
        SSLContext context = SSLContext.getInstance("TLS");
        context.init(null, trust.getTrustManagers(), null);
        return context;
    }

    public LocalGameServer start() {
        Thread accept = new Thread(() -> {
            while (!socket.isClosed()) {
                try {
                    Socket client = socket.accept();
                    Thread handler = new Thread(() -> serve(client), "LocalGameServer client");
                    handler.setDaemon(true);
                    handler.start();
                } catch (IOException e) {
                    // closed by stop()
                }
            }
        }, "LocalGameServer");
        accept.setDaemon(true);
        accept.start();
        return this;
    }

    public void stop() {
        try {
            socket.close();
        } catch (IOException ignored) {
        }
    }

    /** host:port of the server, the form the game's host setting takes. */
    public String host() {
        return socket.getInetAddress().getHostAddress() + ":" + socket.getLocalPort();
    }

    private void serve(Socket client) {
        try (Socket c = client) {
            c.setSoTimeout(5000);
            PushbackInputStream in = new PushbackInputStream(c.getInputStream(), 1);
            int first = in.read();
            if (first < 0) return;
            // 0x16 opens a TLS handshake: a plain-HTTP server refuses it, noted as "TLS".
            if (first == 0x16 && !tls) {
                synchronized (requests) {
                    requests.add("TLS");
                }
                return;
            }
            in.unread(first);
            BufferedReader reader = new BufferedReader(new InputStreamReader(in, StandardCharsets.ISO_8859_1));
            String line = reader.readLine();
            if (line == null) return;
            // The headers are read and not used.
            for (String header = reader.readLine(); header != null && !header.isEmpty(); header = reader.readLine()) {
            }
            String[] request = line.split(" ");
            String path = request.length > 1 ? URI.create(request[1]).getPath() : "";
            synchronized (requests) {
                requests.add(request[0] + " " + path);
            }
            System.out.println("LocalGameServer: " + request[0] + " " + path);
            if (!request[0].equals("GET")) {
                answer(c.getOutputStream(), 405, "GET only".getBytes(StandardCharsets.ISO_8859_1));
            } else if (path.startsWith("/ad_settings/")) {
                settingsFile(c.getOutputStream(), path.substring("/ad_settings/".length()));
            } else if (path.startsWith("/game_rate/")) {
                rate(c.getOutputStream(), path.substring("/game_rate/".length()));
            } else {
                answer(c.getOutputStream(), 404, "not found".getBytes(StandardCharsets.ISO_8859_1));
            }
        } catch (IOException | IllegalArgumentException e) {
            // a broken request ends its connection only
        }
    }

    private void settingsFile(OutputStream out, String name) throws IOException {
        File file = new File(folder, name);
        // Only plain file names of the folder are served.
        if (name.isEmpty() || name.contains("/") || name.contains("\\") || name.equals("..") || !file.isFile()) {
            answer(out, 404, "not found".getBytes(StandardCharsets.ISO_8859_1));
            return;
        }
        answer(out, 200, Files.readAllBytes(file.toPath()));
    }

    private void rate(OutputStream out, String rest) throws IOException {
        // <package>/<device_id>/<login>/<id>; the login may be empty.
        String[] parts = rest.split("/", -1);
        int score;
        try {
            if (parts.length != 4 || parts[0].isEmpty() || parts[1].isEmpty()) throw new NumberFormatException();
            score = Integer.parseInt(parts[3]);
        } catch (NumberFormatException e) {
            answer(out, 400, "bad request".getBytes(StandardCharsets.ISO_8859_1));
            return;
        }
        String list;
        synchronized (players) {
            Map<String, Player> game = players.computeIfAbsent(parts[0], k -> new LinkedHashMap<>());
            Player asking = game.computeIfAbsent(parts[1], Player::new);
            asking.login = parts[2];
            asking.score = score;
            list = rateList(game, asking);
        }
        answer(out, 200, list.getBytes(StandardCharsets.UTF_8));
    }

    /**
     * "rates|", the "?!|!|!?|" marker that parseRateList looks for, and then one
     * "place|login|score|" record per player, best score first (the first to come wins a tie), the
     * top TOP other players and the asking player last.
     */
    static String rateList(Map<String, Player> game, Player asking) {
        List<Player> ranked = new ArrayList<>(game.values());
        ranked.sort((a, b) -> Integer.compare(b.score, a.score));
        StringBuilder out = new StringBuilder("rates|?!|!|!?|");
        int shown = 0;
        for (int i = 0; i < ranked.size() && shown < TOP; i++) {
            Player player = ranked.get(i);
            if (player == asking) continue;
            record(out, i + 1, player);
            shown++;
        }
        record(out, ranked.indexOf(asking) + 1, asking);
        return out.toString();
    }

    private static void record(StringBuilder out, int place, Player player) {
        // The list is '|'-separated, so a '|' in a login would break it.
        String login = player.login.isEmpty() ? "-" : player.login.replace("|", "/");
        out.append(place).append('|').append(login).append('|').append(player.score).append('|');
    }

    private static void answer(OutputStream out, int code, byte[] body) throws IOException {
        String status = code == 200 ? "OK" : code == 404 ? "Not Found" : code == 405 ? "Method Not Allowed" : "Bad Request";
        String head = "HTTP/1.1 " + code + " " + status + "\r\nContent-Length: " + body.length
                + "\r\nContent-Type: " + (code == 200 ? "application/octet-stream" : "text/plain")
                + "\r\nConnection: close\r\n\r\n";
        out.write(head.getBytes(StandardCharsets.ISO_8859_1));
        out.write(body);
        out.flush();
    }

    public static void main(String[] args) throws Exception {
        if (args.length < 1) {
            System.err.println("usage: java stubs/server/app/stub/LocalGameServer.java <settings folder> [port]");
            System.exit(2);
        }
        LocalGameServer server = new LocalGameServer(new File(args[0]), args.length > 1 ? Integer.parseInt(args[1]) : 0).start();
        System.out.println("LocalGameServer: serving " + new File(args[0]).getAbsolutePath() + " at " + server.host()
                + " over https, key and certificate in " + KEYSTORE);
        // The accepting thread is a daemon: keep the process until it is stopped.
        Thread.currentThread().join();
    }
}
