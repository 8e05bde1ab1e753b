/*
 * Runs one HTTP request on its own thread and acts on the server's reply. With netMode 1 it goes
 * through a gateway in two requests, first a probe path and then the real path, each carrying
 * X-Online-Host; with netMode 2 it connects to the host directly. readResponse collects the
 * headers and body, decodes the body as a single UTF string of "Key: value" lines, and applyResult
 * copies the fields into static strings that other screens read. The state field records running
 * (1), finished (2) and failed (3). After the request, run picks a message box, saves credentials,
 * moves to the next server, or changes scene, based on the state, the result code and the action.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;

import javax.microedition.io.Connection;
import javax.microedition.io.Connector;
import javax.microedition.io.ContentConnection;
import javax.microedition.io.HttpConnection;
import javax.microedition.io.InputConnection;

public final class ServerConnectTask implements Runnable {
    private String host;

    private String path;

    private byte[] responseBody;

    private String[][] responseFields = null;

    /**
     * When true, the probe connection is closed after a 200 reply and the real path is then
     * requested; when false, the probe reply itself is read as the response.
     */
    private boolean twoStepWap = true;

    private static String md5 = "";

    private int resultCode = -1;

    /**
     * 0 before start2, 1 while running, 2 when a reply was read, 3 on any failure; run's final
     * dispatch switches on it.
     */
    private byte state = 0;

    /**
     * Chooses what run does with a successful reply: 1 and 4 store newly registered credentials, 2
     * loads the server list, and 3 saves the account typed into the current form.
     */
    private int action = 0;

    private int parseMode = 0;

    private String[][] headerFields = null;

    private String[] headerLines = null;

    /**
     * Static, so the most recent failure from any task is what showCommError puts into its
     * message.
     */
    private static String errorMessage = "";

    private static String resultMessage = "";

    private static String serverList = "";

    public static String downloadUrl = "";

    public static String username = "";

    public static String password = "";

    public static String channelName = "";

    public static String userId = "";

    public ServerConnectTask(String host, String path, int parseMode) {
        this.host = host;
        this.path = path;
        this.parseMode = 1;
    }

    /**
     * state is set to 1 before the thread starts, so a reader sees the task as running even before
     * run begins.
     */
    public final void start2(int action) {
        this.state = 1;
        this.action = action;
        (new Thread(this)).start();
    }


    public final void run() {
        HttpConnection httpConnection = null;

        try {
            // A netMode other than 1 or 2 opens no connection, leaves state at 1, and run then
            // returns without showing anything.
            if (GameContext.netMode == 1) {
                String url = "http://" + "10.0.0.172" + GameMain.probePath;
                Util.printLineDebug("http网络连接wap第一次:"
                                + url);
                httpConnection = (HttpConnection) Connector
                        .open(url);
                httpConnection
                        .setRequestProperty("X-Online-Host", this.host);
                Util.printLineDebug("-----------------------------------aimIP=" + this.host);
                checkEmulator();
                int res1 = ((HttpConnection) httpConnection).getResponseCode();
                if (res1 == 200) {
                    long len = ((ContentConnection) httpConnection).getLength();

                    if (this.twoStepWap) {
                        ((Connection) httpConnection).close();

                        Util.printLineDebug("http网络连接wap第二次:"
                                        + "http://10.0.0.172"
                                        + this.path);
                        // Mode 3 is Connector.READ_WRITE.
                        httpConnection = (HttpConnection) Connector
                                .open("http://"
                                        + "10.0.0.172"
                                        + this.path, 3);
                        httpConnection.setRequestProperty("X-Online-Host",
                                this.host);
                        checkEmulator();
                        int res2 = ((HttpConnection) httpConnection).getResponseCode();

                        if (res2 == 200) {
                            len = ((ContentConnection) httpConnection).getLength();
                            readResponse(httpConnection,
                                    (int) len, this.action, this.parseMode);
                            // readResponse marks its own failures with state 3, so the task is
                            // marked finished only if reading and parsing did not fail.
                            if (this.state != 3) this.state = 2;
                        } else {
                            Util.printLineDebug("http网络连接失败 wap方式，第2次wap，resCode_2="
                                    + res2);
                            errorMessage = "错误码：WAP2_" + res2;
                            this.state = 3;
                        }
                    } else {
                        readResponse(httpConnection,
                                (int) len, this.action, this.parseMode);
                        if (this.state != 3) this.state = 2;
                    }
                } else {
                    Util.printLineDebug("http网络连接失败 wap方式，第1次wap，resCode_1="
                                    + res1);
                    errorMessage = "错误码：WAP1_" + res1;
                    this.state = 3;
                }
            } else if (GameContext.netMode == 2) {
                String url = "http://" + this.host + this.path;
                Draw
                        .printLineDebug("http网络连接net:" + url);
                httpConnection = (HttpConnection) Connector
                        .open(url);
                httpConnection.setRequestProperty("X-Online-Host", this.host);
                checkEmulator();
                int res1 = ((HttpConnection) httpConnection)
                        .getResponseCode();

                if (res1 == 200) {
                    long len = ((ContentConnection) httpConnection).getLength();
                    readResponse(httpConnection,
                            (int) len, this.action, this.parseMode);
                    if (this.state != 3) this.state = 2;
                } else {
                    Util.printLineDebug("http网络连接失败 net方式，resCode_1="
                                    + res1);
                    errorMessage = "错误码：NET_" + res1;
                    this.state = 3;
                }
            }
        } catch (Exception e) {
            Util.printLineDebug("http网络连接失败，异常， Exception："
                            + e.getMessage());
            errorMessage = "异常：" + e.getMessage();
            this.state = 3;
        }

        switch (this.state) {
        case 1:
            return;
        case 3:
            // With a custom host there is no list to move through, so any failure just shows the
            // communication error.
            if (GameContext.useCustomHost) {
                showCommError();
                return;
            } else {
                // When action 2 fails, the next host in Config.serverHosts is tried automatically;
                // with 3 hosts, failures at index 0 and 1 retry at 1 and 2, and a failure at 2
                // shows the error and resets the index to 0.
                if (this.action == 2) {
                    // If a connection attempt is marked as running, the index is reset to -1 so
                    // the increment below starts over at host 0.
                    if (ServerSelect.connecting) {
                        ServerSelect.serverIndex = -1;
                        ServerSelect.connecting = false;
                    }
                    if (ServerSelect.serverIndex < Config.serverHosts.length - 1) {
                        ServerSelect.serverIndex++;
                        ServerSelect.getInstance().autoLogin();
                    } else {
                        showCommError();
                        ServerSelect.serverIndex = 0;
                    }
                } else {
                    showCommError();
                }
            }
            return;
        case 2:
            // Only result code 2000 goes on to the action handling below; 4, 11 and -1 return
            // silently, 3 shows a box with command 0xa0000013, and any other code shows a plain
            // confirm box.
            switch (this.resultCode) {
            case 4:
                return;
            case 3:
            case 5:
            case 6:
            case 7:
            case 8:
            case 9:
            case 10:
            default:
                // A null message is replaced by a default text and nothing is shown for this
                // reply.
                if (resultMessage == null) {
                    resultMessage = "未知错误，请重试！";
                    return;
                }
                switch (this.resultCode) {
                case 3:
                    MessageBox
                            .show((byte) 3, (byte) 0,
                                    resultMessage, "确定", "", 0xa0000013, -1);
                    break;
                default:
                    MessageBox.showConfirm(resultMessage);
                    break;
                }
                return;
            case 11:
                return;
            case -1:
                return;
            case 2000:
                break;
            }
            switch (this.action) {
            case 1:
            case 4:
                Util.saveStrings(new String[] { username,
                        password }, "acandpsw");

                // Slot 4 of the shared name and password arrays holds the account just returned by
                // the server.
                GameContext.userNames[4] = username;
                GameMain.passwords[4] = password;
                // For action 4 the returned account is also written into the first two input
                // fields of the form on screen.
                if (this.action == 4) {
                    ((InputField) GameContext.screen.currentForm.getChildren()
                            .elementAt(0)).setText(GameContext.userNames[4]);
                    ((InputField) GameContext.screen.currentForm.getChildren()
                            .elementAt(1)).setText(GameMain.passwords[4]);
                }

                MessageBox.show((byte) 3, (byte) 0,
                        "注册成功！" + "\n账号：" + username + "\n密码："
                                + password + "\n请牢记！", "确定", "",
                        0xa0000015, -1);

                // After registration through action 1, the first entry of the form history is
                // removed.
                if (this.action == 1) {
                    GameContext.screen.formHistory.removeElementAt(0);
                    return;
                } else {
                    return;
                }
            case 2:
                // A successful action 2 switches to scene 4 and loads the ServerList field into
                // the server selector before any box is shown.
                GameContext.setScene((byte) 4);
                ServerSelect.getInstance().parseServerList(serverList);
                if (GameContext.screen.messageBox != null) {
                    GameContext.screen.messageBox = null;
                }
                // A passport reply with Url offers a newer client: its box leads to the download
                // notice (command -11, RechargeNotice).
                if (!downloadUrl.equals("")) {
                    MessageBox.show((byte) 3, (byte) 0, "发现新版本客户端，是否下载？", "确定", "取消", -11, 0);
                }
                // The index of the host that answered is saved under "serverlistindex" only when
                // the built-in host list is in use.
                if (!GameContext.useCustomHost) {
                    Util.saveInts(new int[] { ServerSelect.serverIndex },
                            "serverlistindex");
                }
                break;
            case 3:
                // Action 3 reads the account from the trimmed text of input fields 3 and 5 of the
                // current form and saves it under the same record name used after registration.
                GameContext.userNames[4] = ((InputField) GameContext.screen.currentForm.getChildren()
                        .elementAt(3)).getTrimmedText();
                GameContext.passwords[4] = ((InputField) GameContext.screen.currentForm.getChildren()
                        .elementAt(5)).getTrimmedText();
                Draw.saveStrings(new String[] { GameContext.userNames[4],
                        GameMain.passwords[4] }, "acandpsw");

                MessageBox.showConfirm(resultMessage);
                break;
            }
            return;
        }

        // Reached only when state is not 1, 2 or 3, for example 0 if run was called without
        // start2; it shows the last result message by the same rules as a finished reply.
        if (resultMessage == null) {
            resultMessage = "未知错误，请重试！";
            return;
        }
        switch (this.resultCode) {
        case 3:
            MessageBox.show((byte) 3, (byte) 0, resultMessage,
                    "确定", "", 0xa0000013, -1);
            break;
        default:
            MessageBox.showConfirm(resultMessage);
            break;
        }
        

    }
    
    /**
     * 检查是否可能使用模拟器进行游戏
     */
    private void checkEmulator(){
    	// Only writes a debug line: a missing microedition.platform property makes trim throw a
    	// NullPointerException, which is caught here.
    	try{
    		System.getProperty("microedition.platform").trim();
    	}catch(Exception e){
    		Util.printLineDebug("可能用户是用模拟器进行游戏");
    	}
    }


    /**
     * Fills headerLines, headerFields and responseBody, closes the connection, and in parse mode 1
     * decodes and applies the reply; failures set state to 3 and are not rethrown, and the return
     * value is always null.
     */
    private byte[] readResponse(HttpConnection httpConnection,
            int contentLength, int actionType, int parseMode) {
        try {
            if (httpConnection != null) {
                StringBuffer sb = new StringBuffer();
                int i = 0;
                while (true) {
                    // Headers are read by index until the first null key, and each one is stored
                    // as "key|value~" so it can be split into pairs afterwards.
                    String headerKey = httpConnection.getHeaderFieldKey(i);
                    Object obj = null;
                    if (headerKey != null) {
                        String headerValue = httpConnection
                                .getHeaderField(headerKey);
                        sb.append("" + headerKey + "|" + headerValue + "~");
                    }
                    if (httpConnection.getHeaderFieldKey(i) == null) {
                        break;
                    }
                    i++;
                }
                this.headerLines = Util.splitString(sb.toString(), '~');
                this.headerFields = new String[this.headerLines.length][2];
                for (int index = 0; index < this.headerLines.length; index++) {
                    this.headerFields[index] = Util.splitString(
                            this.headerLines[index], '|');
                }
                DataInputStream dis = ((InputConnection) httpConnection)
                        .openDataInputStream();
                int currLen = 0;
                // A positive length caps the read at that many bytes; getLength returns -1 when
                // the length is unknown, and then the stream is read to its end.
                if (contentLength > 0) {
                    ByteArrayOutputStream body = new ByteArrayOutputStream();
                    int byteRead;
                    while (currLen < contentLength
                            && (byteRead = dis.read()) != -1) {
                        body.write(byteRead);
                        currLen++;
                    }
                    this.responseBody = body.toByteArray();
                    body.close();
                } else {
                    ByteArrayOutputStream baos = new ByteArrayOutputStream();
                    int intTemp;
                    while ((intTemp = dis.read()) != -1) {
                        baos.write(intTemp);
                        System.out.print((char) intTemp);
                    }
                    this.responseBody = null;
                    this.responseBody = baos.toByteArray();
                    baos.close();
                }
                dis.close();
                dis = null;
                ((Connection) httpConnection).close();
                httpConnection = null;
                // Reset to -1 so that a reply whose parsing fails does not keep the code from a
                // previous call.
                this.resultCode = -1;
                switch (parseMode) {
                case 1:
                    ByteArrayInputStream bais = new ByteArrayInputStream(
                            this.responseBody);
                    DataInputStream data = new DataInputStream(bais);
                    try {
                        // readUTF expects a two-byte length prefix followed by modified UTF-8, so
                        // the whole reply must be one string in that form.
                        parseResponse(data.readUTF());
                        applyResult();
                        data.close();
                        data = null;
                        bais.close();
                        bais = null;
                    } catch (Exception e) {
                        this.resultCode = -1;
                        this.state = 3;
                        e.printStackTrace();
                    }
                    break;
                }
            }
        } catch (Exception e) {
        	e.printStackTrace();
            this.state = 3;
        }
        return null;
    }
    
    private void parseResponse(String res) {
        Object obj = null;
        String[] fields = Util.splitString(res, '\n');

        this.responseFields = new String[fields.length][2];
        for (int index = 0; index < fields.length; index++) {
            if (fields[index].indexOf(':') != -1) {
                this.responseFields[index][0] = fields[index].substring(0,
                        fields[index].indexOf(':')).trim();
                this.responseFields[index][1] = fields[index].substring(
                        fields[index].indexOf(':', 0) + 1).trim();
            }
        }

    }

    /**
     * Returns the value of the first line whose key matches exactly, or "" when nothing matches;
     * an exception, such as a NullPointerException when no reply has been parsed, also yields "".
     */
    private String getField(String getField) {
        try {
            for (int index = 0; index < this.responseFields.length; index++) {
                if (getField.equals(this.responseFields[index][0])) {
                    return this.responseFields[index][1];
                }
            }
            return "";
        } catch (Exception e) {
           
            return "";
        }
    }
    
    public static String getMd5(){
        return md5;
    }

    /**
     * A Result value that is missing or not a number gives "", which fails parseInt and turns the
     * call into a failure with code -1.
     */
    private void applyResult() {
        try {
            this.resultCode = Integer.parseInt(getField("Result"));
        } catch (Exception e) {
            this.resultCode = -1;
            this.state = 3;
        }
        // Every shared field is cleared and then refilled from this reply, so a field the reply
        // lacks reads as "" and never keeps a value from an earlier task.
        md5 = "";
        channelName = "";
        serverList = "";
        username = "";
        password = "";
        resultMessage = "";
        userId = "";
        downloadUrl = "";
        md5 = getField("Md5");
        serverList = getField("ServerList");
        username = getField("Username");
        password = getField("Password");
        channelName = getField("ChannelNewName");
        resultMessage = getField("ResultMsg");
        userId = getField("UserId");
        downloadUrl = getField("Url");

        Util.printLineDebug(" Http Result:" + this.resultCode);
        Util.printLineDebug(" Http ResultMsg:" + resultMessage);
        Util.printLineDebug(" Http Md5:" + md5);
        Util.printLineDebug(" Http channelNewName:"
                        + channelName);
        Util.printLineDebug(" Http downloadAddress:"
                        + downloadUrl);
        Util.printLineDebug(" Http ServerList:"
                        + serverList);
    }

    /**
     * The connection error text is shown in parentheses, so the user sees which step failed, such
     * as WAP1_, WAP2_ or NET_ with its response code, or the exception message.
     */
    private static void showCommError() {
        MessageBox.show((byte) 3, (byte) 0,
                "通信错误，请到主封面更换联网方式(" + errorMessage + ")", "确定", "", 0,
                -1);
    }

}
