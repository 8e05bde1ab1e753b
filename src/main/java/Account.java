/**
 * The data of an SMS on-demand ("点播") recharge, as the server sends it in reply 0x80200020 to
 * request 0x00200020 (ShopHandler). The message box that follows (command -18) lets the player go
 * on with the paid SMS; this class only keeps the values, it pays nothing and confirms nothing.
 */
public final class Account {
    private static Account instance;

    String name;
    String password;
    String sessionToken;
    byte serverId;

    private Account() {
    }

    /**
     * Creates the single instance on the first call; every later call returns that same object, so
     * values set through the setters are shared by all callers.
     */
    public static Account getInstance() {
        if (instance == null) {
            instance = new Account();
        }
        return instance;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public void setSessionToken(String sessionToken) {
        this.sessionToken = sessionToken;
    }

    public void setServerId(byte serverId) {
        this.serverId = serverId;
    }
}
