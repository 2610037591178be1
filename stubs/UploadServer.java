/*
 * Stand-in for the server side of the applet, on this machine only: GET /upload/<dir>/<file>
 * serves that file from the data folder, POST /upload.do stores the multipart "file" part at
 * <data>/<page encoded as the applet encodes it, in UTF-8>/<filename> and prints the other
 * fields. Settings: "port" (default 8080, 0 for any free one) and "data" (default "data").
 */

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLEncoder;
import java.nio.file.Files;
import java.util.StringTokenizer;
import java.util.regex.Pattern;

public class UploadServer {

    public static void main(String[] args) throws IOException {
        start(Integer.getInteger("port", 8080).intValue(),
                new File(System.getProperty("data", "data")));
    }

    public static HttpServer start(int port, final File data) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
        server.createContext("/upload/", new HttpHandler() {

            public void handle(HttpExchange exchange) throws IOException {
                File file = new File(data,
                        exchange.getRequestURI().getRawPath().substring("/upload/".length()));
                if (file.isFile()) {
                    reply(exchange, 200, Files.readAllBytes(file.toPath()));
                } else {
                    reply(exchange, 404, "not found\n".getBytes("UTF-8"));
                }
            }
        });
        server.createContext("/upload.do", new HttpHandler() {

            public void handle(HttpExchange exchange) throws IOException {
                upload(exchange, data);
            }
        });
        server.start();
        System.out.println("upload server on port " + server.getAddress().getPort());
        return server;
    }

    private static void upload(HttpExchange exchange, File data) throws IOException {
        String type = exchange.getRequestHeaders().getFirst("Content-Type");
        String body = new String(exchange.getRequestBody().readAllBytes(), "ISO-8859-1");
        String[] parts = body.split(Pattern.quote(
                "--" + type.substring(type.indexOf("boundary=") + "boundary=".length())));
        String page = null;
        String fileName = null;
        byte[] content = null;
        for (int idx = 1; idx < parts.length; idx++) {
            int end = parts[idx].indexOf("\r\n\r\n");
            if (end < 0) {
                continue;
            }
            String head = new String(parts[idx].substring(0, end).getBytes("ISO-8859-1"), "UTF-8");
            byte[] value = parts[idx].substring(end + 4, parts[idx].length() - 2)
                    .getBytes("ISO-8859-1");
            String name = attribute(head, "name");
            if (attribute(head, "filename") != null && "file".equals(name)) {
                fileName = attribute(head, "filename");
                content = value;
            } else if ("page".equals(name)) {
                page = new String(value, "UTF-8");
            } else {
                System.out.println("field " + name + " = " + new String(value, "UTF-8"));
            }
        }
        if (page == null || fileName == null) {
            reply(exchange, 400, "page and file are required\n".getBytes("UTF-8"));
            return;
        }
        StringBuffer path = new StringBuffer();
        StringTokenizer tokens = new StringTokenizer(page.trim(), "/");
        while (tokens.hasMoreTokens()) {
            path.append(URLEncoder.encode(tokens.nextToken().trim(), "UTF-8").replaceAll("%", ""))
                    .append('/');
        }
        File file = new File(data, path + fileName);
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), content);
        reply(exchange, 200, ("stored upload/" + path + fileName + "\n").getBytes("UTF-8"));
    }

    private static String attribute(String head, String key) {
        int start = head.indexOf("; " + key + "=\"");
        if (start < 0) {
            return null;
        }
        start += key.length() + 4;
        return head.substring(start, head.indexOf('"', start));
    }

    private static void reply(HttpExchange exchange, int status, byte[] body) throws IOException {
        exchange.sendResponseHeaders(status, body.length);
        OutputStream out = exchange.getResponseBody();
        out.write(body);
        out.close();
    }
}
