/*
 * Stand-in for the passport (HTTP login) server, for runs on this machine only. Plain Java SE,
 * not part of the MIDlet. It answers the GET requests that ServerConnectTask sends for
 * LoginController (clogin, cregist, cchangepwd, bindinfo, removebind, findpwd) under any path
 * prefix, and any other GET (the WAP probe) with an empty 200 reply.
 *
 * Reply body: what DataOutputStream.writeUTF writes (2-byte length, modified UTF-8) of
 * "Key:Value" lines split by '\n'; ServerConnectTask.readResponse parses it with readUTF.
 * A login reply carries one ServerList entry "name,host,port,payload,status,unused,key" that
 * points at the game socket stand-in.
 *
 *   java PassportStandIn <httpPort> <gameHost> <gamePort>
 *   e.g. javac -d /tmp/standins stubs/server/*.java && java -cp /tmp/standins PassportStandIn 8080 127.0.0.1 9000
 * It listens on 127.0.0.1 only.
 */
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.HashMap;
import java.util.Map;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

public class PassportStandIn implements HttpHandler {
    private final String gameHost;
    private final String gamePort;
    private int nextUserId = 1;

    PassportStandIn(String gameHost, String gamePort) {
        this.gameHost = gameHost;
        this.gamePort = gamePort;
    }

    public static void main(String[] args) throws IOException {
        if (args.length < 3) {
            System.err.println("usage: java PassportStandIn <httpPort> <gameHost> <gamePort>");
            System.exit(2);
        }
        int httpPort = Integer.parseInt(args[0]);
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", httpPort), 0);
        server.createContext("/", new PassportStandIn(args[1], args[2]));
        server.start();
        System.out.println("passport stand-in on 127.0.0.1:" + httpPort + ", server list -> "
                + args[1] + ":" + args[2]);
    }

    public void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getRawPath();
        String query = exchange.getRequestURI().getRawQuery();
        Map<String, String> params = parseQuery(query);
        String name = path.substring(path.lastIndexOf('/') + 1);
        System.out.println("GET " + exchange.getRequestURI());
        String reply;
        if (name.equals("clogin")) {
            reply = login(params);
        } else if (name.equals("cregist")) {
            reply = register(params);
        } else if (name.equals("cchangepwd")) {
            reply = "Result:2000\nResultMsg:密码修改成功！\nUsername:" + value(params, "usr")
                    + "\nPassword:" + value(params, "npwd");
        } else if (name.equals("bindinfo") || name.equals("removebind") || name.equals("findpwd")) {
            // The client does nothing on 2000 for these; any other code shows ResultMsg with OK.
            reply = "Result:1\nResultMsg:本地测试服务器不提供此功能。";
        } else {
            sendBytes(exchange, new byte[0]);
            return;
        }
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        new DataOutputStream(body).writeUTF(reply);
        sendBytes(exchange, body.toByteArray());
    }

    private String login(Map<String, String> params) {
        String user = decodeName(value(params, "usr"));
        return "Result:2000\nResultMsg:ok\nUsername:" + user + "\nPassword:\nUserId:" + (nextUserId++)
                + "\nMd5:standin\nChannelNewName:\nUrl:\nServerList:Local," + gameHost + "," + gamePort
                + ",p1,100,0,1";
    }

    private String register(Map<String, String> params) {
        String user = value(params, "usr");
        String password = value(params, "pwd");
        if (user.length() == 0) {
            user = "u" + (100000 + nextUserId++);
            password = "123456";
        }
        return "Result:2000\nResultMsg:ok\nUsername:" + user + "\nPassword:" + password;
    }

    /** The login name arrives as hex character codes, each followed by ',' ("ab1" is "61,62,31,"). */
    private static String decodeName(String encoded) {
        StringBuilder name = new StringBuilder();
        for (String code : encoded.split(",")) {
            if (code.length() > 0) {
                try {
                    name.append((char) Integer.parseInt(code, 16));
                } catch (NumberFormatException e) {
                    return encoded;
                }
            }
        }
        return name.toString();
    }

    private static Map<String, String> parseQuery(String query) {
        Map<String, String> params = new HashMap<String, String>();
        if (query == null) {
            return params;
        }
        for (String pair : query.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                params.put(pair.substring(0, eq), pair.substring(eq + 1));
            }
        }
        return params;
    }

    private static String value(Map<String, String> params, String key) {
        String v = params.get(key);
        return v == null ? "" : v;
    }

    private static void sendBytes(HttpExchange exchange, byte[] body) throws IOException {
        exchange.sendResponseHeaders(200, body.length == 0 ? -1 : body.length);
        OutputStream out = exchange.getResponseBody();
        out.write(body);
        out.close();
    }
}
