import java.util.Vector;

// Context menu for player entries
// Builds action menus for player-related actions
public final class MenuManager {
    private static MenuManager instance = null;

    // Get singleton
    public static MenuManager getInstance() {
        // Created lazily on first call; there is no locking, so first use from two threads could
        // build two instances.
        if (instance == null)
            instance = new MenuManager();
        return instance;
    }

    // Initialize menu for a list entry
    public static void initMenu(FocusableWidget target) {
        ActionItem item = (ActionItem) target;

        // An entry with no entries gets no menu and pending is left unchanged.
        if (item.items.size() > 0) {
            // Build menu options
            target.listener = new MenuBuilder(target);
            // Each action ID passed here is also the case label in runMenuAction and, except for
            // private chat, the message ID sent to the server.
            target.listener.addItemWithKind("寻径", 196621, (byte) 3);
            target.listener.addItemWithKind("查看", 196620, (byte) 2);
            target.listener.addItemWithKind("私聊", -1593835502, (byte) 3);
            target.listener.addItemWithKind("加为好友", 458757, (byte) 3);
            target.listener.addItemWithKind("组队邀请", 917508, (byte) 3);
            target.listener.addItemWithKind("屏蔽", 458758, (byte) 3);

            target.pending = true;
        }
    }

    // Execute a menu action by ID
    public static void runMenuAction(int actionId, FocusableWidget target) {
        UiForm layout = target.layout;

        // Get the player ID from the selected entry
        ActionItem chatEntry = (ActionItem) layout.getChildren().elementAt(3);
        Vector entries = chatEntry.items;
        TableRow row = (TableRow) entries.elementAt(chatEntry.selectedRow);
        Vector values = row.getValues();
        long playerId = ((Long) values.elementAt(3)).longValue();

        switch (actionId) {
            case -1593835502:
                // Open private chat with player
                ChatInput.openChat(playerId, (String) row.getValues().elementAt(0), true);
                break;

            // These four actions also record the player as lastTargetId and set waitingReply for the
            // server's reply.
            case 196620:
            case 196621:
            case 458757:
            case 458758:
            {
                // Send simple action
                ActorManager am = ActorManager.getInstance();
                am.lastTargetId = playerId;
                if (actionId == 196620) {
                    PlayerListPanel.inspect(playerId);
                }

                PacketWriter msg = new PacketWriter(actionId);
                msg.writeLong(playerId);
                NetworkClient.getInstance().queueMessage(msg);
                GameContext.waitingReply = true;
                break;
            }

            // The invite sends the same packet shape but does not touch lastTargetId or
            // waitingReply.
            case 917508:
            {
                PacketWriter msg = new PacketWriter(actionId);
                msg.writeLong(playerId);
                NetworkClient.getInstance().queueMessage(msg);
                break;
            }

            default:
                break;
        }

        // The menu is dropped after every action, including unknown IDs.
        target.listener = null;
    }
}
