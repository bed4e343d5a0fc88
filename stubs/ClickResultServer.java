// Stand-in for the app's server, which cannot be had here: serves the one endpoint that the offer
// screens call, POST /api/apiusers/ClickResult, with each uid's counts from a data file of
// `uid,kind,status` lines (kind View, Click or Install; status Remain, Reject or Success).
// Run: java stubs/ClickResultServer.java [port] [data file]   (defaults: 8080, stubs/offers.csv)
package stubs;

import static java.nio.charset.StandardCharsets.UTF_8;

import com.sun.net.httpserver.HttpServer;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

public class ClickResultServer {
  private static final String[] KINDS = {"View", "Click", "Install"};
  private static final String[] STATUSES = {"Remain", "Reject", "Success"};

  public static void main(String[] args) throws IOException {
    int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
    Path data = Path.of(args.length > 1 ? args[1] : "stubs/offers.csv");
    start(port, data);
    System.out.println("ClickResult stand-in on http://localhost:" + port + " with " + data);
  }

  /** Reads data and starts serving it on the loopback port given (0 for a free one). */
  public static HttpServer start(int port, Path data) throws IOException {
    List<String> rows = Files.readAllLines(data, UTF_8);
    HttpServer server =
        HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
    server.createContext("/api/apiusers/ClickResult", exchange -> {
      String uid = null;
      for (String pair : new String(exchange.getRequestBody().readAllBytes(), UTF_8).split("&")) {
        String[] keyValue = pair.split("=", 2);
        if (keyValue.length == 2 && URLDecoder.decode(keyValue[0], UTF_8).equals("uid")) {
          uid = URLDecoder.decode(keyValue[1], UTF_8);
        }
      }
      byte[] reply = (uid == null ? "uid missing" : counts(rows, uid)).getBytes(UTF_8);
      exchange.sendResponseHeaders(uid == null ? 400 : 200, reply.length);
      try (OutputStream body = exchange.getResponseBody()) {
        body.write(reply);
      }
    });
    server.start();
    return server;
  }

  /** The uid's counts as one line of JSON: for each kind, its rows and its rows of each status. */
  private static String counts(List<String> rows, String uid) {
    StringBuilder json = new StringBuilder("{");
    for (String kind : KINDS) {
      int total = 0;
      int[] byStatus = new int[STATUSES.length];
      for (String row : rows) {
        String[] field = row.split(",", -1);
        if (field.length == 3 && field[0].equals(uid) && field[1].equals(kind)) {
          total++;
          for (int i = 0; i < STATUSES.length; i++) {
            if (field[2].equals(STATUSES[i])) {
              byStatus[i]++;
            }
          }
        }
      }
      json.append('"').append(kind).append("Total\":\"").append(total).append("\",");
      for (int i = 0; i < STATUSES.length; i++) {
        json.append('"').append(kind).append(STATUSES[i]).append("\":\"").append(byStatus[i]).append("\",");
      }
    }
    json.setCharAt(json.length() - 1, '}');
    return json.append('\n').toString();
  }
}
