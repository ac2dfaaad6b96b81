// Stand-in for the site's API, which can't be had here: a small server that lists and serves the files of a folder.
//   POST /api with request=listFolderFiles&directory=D answers {"code":200,"result":{"files":[{"name","url","duration"}]}},
//   one entry a file of <folder>/D; GET of an entry's url answers the file's bytes. Anything else answers 404.
// Start: java stubs/api/siteapi/ApiServer.java <folder> [port]   (8765 by default, the port of @string/api_url)
package siteapi;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import static java.nio.charset.StandardCharsets.UTF_8;

public class ApiServer {

    // kbps by the bitrate index of an MPEG Layer III frame header: MPEG-1, then MPEG-2 and 2.5
    private static final int[] MPEG1_KBPS = {0, 32, 40, 48, 56, 64, 80, 96, 112, 128, 160, 192, 224, 256, 320, 0};
    private static final int[] MPEG2_KBPS = {0, 8, 16, 24, 32, 40, 48, 56, 64, 80, 96, 112, 128, 144, 160, 0};

    private final Path root;
    private final HttpServer server;

    public ApiServer(Path folder, int port) throws IOException {
        root = folder.toAbsolutePath().normalize();
        server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
        server.createContext("/api", this::listFolderFiles);
        server.createContext("/files/", this::sendFile);
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 1 ? Integer.parseInt(args[1]) : 8765;
        new ApiServer(Paths.get(args[0]), port);
        System.out.println("Serving " + args[0] + " at http://localhost:" + port + "/api");
    }

    private void listFolderFiles(HttpExchange exchange) throws IOException {
        Map<String, String> params = new HashMap<>();
        for (String pair : new String(exchange.getRequestBody().readAllBytes(), UTF_8).split("&")) {
            String[] keyValue = pair.split("=", 2);
            params.put(URLDecoder.decode(keyValue[0], UTF_8), keyValue.length > 1 ? URLDecoder.decode(keyValue[1], UTF_8) : "");
        }
        String directory = params.get("directory");
        Path folder = directory == null ? null : inRoot(directory);
        if (!"POST".equals(exchange.getRequestMethod()) || !"listFolderFiles".equals(params.get("request"))
                || folder == null || !Files.isDirectory(folder)) {
            send(exchange, 404, "{\"code\":404}".getBytes(UTF_8));
            return;
        }
        List<Path> files;
        try (Stream<Path> list = Files.list(folder)) {
            files = list.filter(Files::isRegularFile).sorted().collect(Collectors.toList());
        }
        StringBuilder json = new StringBuilder("{\"code\":200,\"result\":{\"files\":[");
        for (Path file : files) {
            String name = file.getFileName().toString();
            String url = "http://" + exchange.getRequestHeaders().getFirst("Host") + "/files/" + directory + "/" + name;
            json.append(json.charAt(json.length() - 1) == '[' ? "" : ",")
                    .append("{\"name\":").append(quote(name))
                    .append(",\"url\":").append(quote(url))
                    .append(",\"duration\":").append(quote(duration(file))).append('}');
        }
        send(exchange, 200, json.append("]}}").toString().getBytes(UTF_8));
    }

    private void sendFile(HttpExchange exchange) throws IOException {
        Path file = inRoot(exchange.getRequestURI().getPath().substring("/files/".length()));
        if (!"GET".equals(exchange.getRequestMethod()) || file == null || !Files.isRegularFile(file)) {
            send(exchange, 404, new byte[0]);
            return;
        }
        send(exchange, 200, Files.readAllBytes(file));
    }

    private Path inRoot(String relative) {
        Path path = root.resolve(relative).normalize();
        return path.startsWith(root) ? path : null;
    }

    private static void send(HttpExchange exchange, int code, byte[] body) throws IOException {
        exchange.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private static String quote(String text) {
        return "\"" + text.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
    }

    // an MP3's length as m:ss, from the bitrate of its first frame header and the bytes from there on
    static String duration(Path file) throws IOException {
        if (!file.getFileName().toString().toLowerCase(Locale.ROOT).endsWith(".mp3")) {
            return "";
        }
        byte[] b = Files.readAllBytes(file);
        int i = 0;
        if (b.length > 10 && b[0] == 'I' && b[1] == 'D' && b[2] == '3') {
            // an ID3v2 tag: a 10-byte header, then its size in four 7-bit bytes
            i = 10 + ((b[6] & 0x7f) << 21 | (b[7] & 0x7f) << 14 | (b[8] & 0x7f) << 7 | (b[9] & 0x7f));
        }
        for (; i + 2 < b.length; i++) {
            // frame sync (11 set bits) and Layer III
            if ((b[i] & 0xff) == 0xff && (b[i + 1] & 0xe6) == 0xe2) {
                int[] table = ((b[i + 1] >> 3) & 3) == 3 ? MPEG1_KBPS : MPEG2_KBPS;
                int kbps = table[(b[i + 2] >> 4) & 0xf];
                if (kbps > 0) {
                    long seconds = (b.length - i) * 8L / (kbps * 1000L);
                    return seconds / 60 + ":" + String.format(Locale.ROOT, "%02d", seconds % 60);
                }
            }
        }
        return "";
    }
}
