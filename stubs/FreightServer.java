// Stand-in for the forwarder's web service: answers sign-in, shipment inquiry and documents from
// stubs/freight.txt, and serves each document image as a PNG of one colour.
// Run from the project folder: java stubs/FreightServer.java [port]
import static java.nio.charset.StandardCharsets.UTF_8;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.awt.image.BufferedImage;
import java.io.*;
import java.net.*;
import java.nio.file.*;
import java.util.*;
import java.util.stream.*;
import javax.imageio.ImageIO;

public class FreightServer {

    // Tab-separated rows: user NAME PSW | shipment JOB_NO status BOOKING_NO VESSEL SO_NO VOLUME ETA
    // ETD HBL MMT | member JOB_NO MNO [UFLNO] | doc JOB_NO MNO TITLE COLOUR...
    static List<String[]> data = new ArrayList<>();

    static String[] keys = {"JOB_NO", "status", "BOOKING_NO", "VESSEL", "SO_NO", "VOLUME", "ETA", "ETD"};

    public static void main(String[] args) throws IOException {
        for (String line : Files.readAllLines(Path.of("stubs", "freight.txt"))) data.add(line.split("\t"));
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", FreightServer::handle);
        server.start();
        System.out.println("FreightServer listening on port " + port);
    }

    static void handle(HttpExchange ex) throws IOException {
        Map<String, String> form = new HashMap<>();
        for (String pair : new String(ex.getRequestBody().readAllBytes(), UTF_8).split("&")) {
            String[] kv = pair.split("=", 2);
            if (kv.length == 2) form.put(kv[0], URLDecoder.decode(kv[1], UTF_8));
        }
        String path = ex.getRequestURI().getPath(), host = "http://" + ex.getRequestHeaders().getFirst("Host");
        byte[] body = null;
        try {
            body = path.startsWith("/img/") ? image(path.split("/")) : (switch (path) {
                case "/login" -> "{\"success\":" + rows("user").anyMatch(u -> u[1].equals(form.get("user")) && u[2].equals(form.get("psw"))) + "}";
                case "/shipment" -> shipment(form.getOrDefault("hbl", ""), form.getOrDefault("mno", ""), form.getOrDefault("mmt", ""));
                case "/doc" -> list(rows("doc").filter(d -> d[1].equals(form.get("job_no")) && d[2].equals(form.get("mno")))
                        .map(d -> "{\"title\":" + q(d[3]) + ",\"count\":" + (d.length - 4) + ",\"drs\":" + list(Arrays.stream(d, 4, d.length)
                                .map(c -> "{\"url\":" + q(host + "/img/64/" + c) + ",\"url1\":" + q(host + "/img/512/" + c) + "}")) + "}"));
                default -> throw new IllegalArgumentException(path);
            }).getBytes(UTF_8);
        } catch (RuntimeException e) {
        }
        ex.sendResponseHeaders(body == null ? 404 : 200, body == null ? -1 : body.length);
        if (body != null) ex.getResponseBody().write(body);
        ex.close();
    }

    static Stream<String[]> rows(String kind) {
        return data.stream().filter(r -> r[0].equals(kind));
    }

    static String q(String s) {
        return '"' + s.replace("\\", "\\\\").replace("\"", "\\\"") + '"';
    }

    static String list(Stream<String> items) {
        return items.collect(Collectors.joining(",", "[", "]"));
    }

    // Shipments that match every field given; all three empty match none.
    static String shipment(String hbl, String mno, String mmt) {
        List<String[]> found = rows("shipment").filter(s -> !(hbl + mno + mmt).isEmpty() && (hbl.isEmpty() || hbl.equals(s[9]))
                && (mmt.isEmpty() || mmt.equals(s[10])) && (mno.isEmpty() || rows("member").anyMatch(m -> m[1].equals(s[1]) && m[2].equals(mno)))).toList();
        return "{\"rds\":" + list(found.stream().map(s -> IntStream.range(0, keys.length).mapToObj(i -> q(keys[i]) + ":" + q(s[i + 1]))
                .collect(Collectors.joining(",", "{", "}")))) + ",\"ms\":" + list(found.stream().flatMap(s -> rows("member").filter(m -> m[1].equals(s[1])))
                .map(m -> "{\"mno\":" + q(m[2]) + ",\"job_no\":" + q(m[1]) + (m.length > 3 ? ",\"uflNo\":" + q(m[3]) : "") + "}")) + "}";
    }

    // /img/SIZE/RRGGBB: a square of that colour; any other path fails, and is answered 404.
    static byte[] image(String[] path) throws IOException {
        int size = Integer.parseInt(path[2]), rgb = Integer.parseInt(path[3], 16);
        BufferedImage img = new BufferedImage(size, size, BufferedImage.TYPE_INT_RGB);
        for (int i = 0; i < size * size; i++) img.setRGB(i % size, i / size, rgb);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        return out.toByteArray();
    }
}
