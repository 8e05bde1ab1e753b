/**
 * Starts the SMS on-demand ("点播") order of the recharge channel CARD_DUANDAI. The server sends
 * the order in reply 0x80200020 (ShopHandler keeps it in Account: the number to text and the order
 * text) and shows its charge notice in a box; the box's "点播" button (command -18, MessageBox)
 * calls start(). The message itself is sent by the handset for the player, and the credit comes
 * from the server once the operator has billed it: nothing here counts the order as paid.
 */
public final class UpdateChecker implements Runnable {
    private static UpdateChecker instance;
    private Thread worker;

    private UpdateChecker() {
    }

    public static UpdateChecker getInstance() {
        if (instance == null) {
            instance = new UpdateChecker();
        }
        return instance;
    }

    /** Hands the order to the handset on a thread of its own; a second press while it runs is ignored. */
    public void start() {
        // Only one worker at a time: a press while it is still alive returns here, but a finished
        // worker is replaced by a new thread.
        if (worker != null && worker.isAlive()) {
            return;
        }
        worker = new Thread(this);
        worker.start();
    }

    public void run() {
        Account order = Account.getInstance();
        try {
            // Some handsets carry out a platform request only after the MIDlet has ended, as the
            // client download of RechargeNotice does.
            if (GameContext.midlet.platformRequest("sms:" + order.name + "?body=" + order.password)) {
                // platformRequest returns true when the MIDlet must exit before the handset serves
                // the request, so the game ends itself with destroyApp(true).
                GameContext.midlet.destroyApp(true);
            }
        } catch (Exception e) {
            // A request the handset refuses ends here: the game keeps running and no message is
            // sent.
            e.printStackTrace();
        }
    }
}
