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
 * It keeps the accounts: a name it has not seen logs in and is kept with that password (so any
 * test account works); a kept name needs its password, else the reply is the error text. It
 * registers new names (type r; fr/fr2 pick a free name and password), refuses a taken one, changes
 * a password when the old one is right, and keeps the binding (unbind password, phone) that
 * bindinfo sets and removebind clears; findpwd answers for a bound account only. The client shows
 * the ResultMsg of these last three for any Result but 2000, 4 and 11, so they answer 1 (refused)
 * or 2001 (done) with their text.
 * With a newest client version (a.b.c.d) as the fourth argument, a login from an older client
 * ("version") carries that version's download address in Url (the new-client notice).
 *
 *   java PassportStandIn <httpPort> <gameHost> <gamePort> [newestVersion]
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
    private final String newestVersion;
    private int nextUserId = 1;
    /** Account name -> password. */
    private final Map<String, String> accounts = new HashMap<String, String>();
    /** Account name -> {unbind password, phone} of a bound account. */
    private final Map<String, String[]> bindings = new HashMap<String, String[]>();

    PassportStandIn(String gameHost, String gamePort, String newestVersion) {
        this.gameHost = gameHost;
        this.gamePort = gamePort;
        this.newestVersion = newestVersion;
    }

    public static void main(String[] args) throws IOException {
        if (args.length < 3) {
            System.err.println("usage: java PassportStandIn <httpPort> <gameHost> <gamePort> [newestVersion]");
            System.exit(2);
        }
        int httpPort = Integer.parseInt(args[0]);
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", httpPort), 0);
        server.createContext("/", new PassportStandIn(args[1], args[2], args.length > 3 ? args[3] : null));
        server.start();
        System.out.println("passport stand-in on 127.0.0.1:" + httpPort + ", server list -> "
                + args[1] + ":" + args[2]);
    }

    public synchronized void handle(HttpExchange exchange) throws IOException {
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
            reply = changePassword(params);
        } else if (name.equals("bindinfo") || name.equals("removebind") || name.equals("findpwd")) {
            reply = binding(name, params);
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
        String password = value(params, "pwd");
        if (!accounts.containsKey(user)) {
            accounts.put(user, password);
        } else if (!accounts.get(user).equals(password)) {
            return "Result:1\nResultMsg:密码错误，请重新输入！";
        }
        String url = "";
        if (newestVersion != null && versionNumber(value(params, "version")) < versionNumber(newestVersion)) {
            url = "http://127.0.0.1/client/" + newestVersion + "/game.jad";
        }
        return "Result:2000\nResultMsg:ok\nUsername:" + user + "\nPassword:\nUserId:" + (nextUserId++)
                + "\nMd5:standin\nChannelNewName:\nUrl:" + url + "\nServerList:Local," + gameHost + "," + gamePort
                + ",p1,100,0,1";
    }

    private String register(Map<String, String> params) {
        String user = value(params, "usr");
        String password = value(params, "pwd");
        if (!value(params, "type").equals("r")) { // fr, fr2: the passport picks the account
            do {
                user = "u" + (100000 + nextUserId++);
            } while (accounts.containsKey(user));
            password = String.valueOf(100000 + (user.hashCode() & 0x7ffff) % 900000);
        } else if (accounts.containsKey(user)) {
            return "Result:1\nResultMsg:账号" + user + "已被注册，请换一个账号！";
        }
        accounts.put(user, password);
        return "Result:2000\nResultMsg:ok\nUsername:" + user + "\nPassword:" + password;
    }

    private String changePassword(Map<String, String> params) {
        String user = value(params, "usr");
        if (!accounts.containsKey(user) || !accounts.get(user).equals(value(params, "opwd"))) {
            return "Result:1\nResultMsg:账号或原密码错误！";
        }
        accounts.put(user, value(params, "npwd"));
        return "Result:2000\nResultMsg:密码修改成功！新密码：" + value(params, "npwd") + "\nUsername:" + user
                + "\nPassword:" + value(params, "npwd");
    }

    private String binding(String name, Map<String, String> params) {
        String user = value(params, "usr");
        if (name.equals("findpwd")) {
            String[] bound = bindings.get(user);
            return bound == null ? "Result:1\nResultMsg:账号" + user + "未绑定手机，无法找回密码！"
                    : "Result:2001\nResultMsg:请用绑定的手机" + bound[1] + "发送短信找回账号" + user + "的密码。";
        }
        if (!accounts.containsKey(user) || !accounts.get(user).equals(value(params, "pwd"))) {
            return "Result:1\nResultMsg:账号或密码错误！";
        }
        if (name.equals("bindinfo")) {
            bindings.put(user, new String[] {value(params, "rpwd"), value(params, "tel")});
            return "Result:2001\nResultMsg:账号" + user + "已绑定手机" + value(params, "tel") + "！";
        }
        String[] bound = bindings.get(user);
        if (bound == null || !bound[0].equals(value(params, "rpwd"))) {
            return "Result:1\nResultMsg:账号" + user + "未绑定或解绑密码错误！";
        }
        bindings.remove(user);
        return "Result:2001\nResultMsg:账号" + user + "已解除绑定！";
    }

    /** "1.0.2.3" as one number, for comparing versions. */
    private static long versionNumber(String version) {
        long n = 0;
        for (String part : version.split("\\.")) {
            try {
                n = n * 1000 + Long.parseLong(part);
            } catch (NumberFormatException e) {
                n = n * 1000;
            }
        }
        return n;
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
