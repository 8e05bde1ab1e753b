import java.util.Vector;

/**
 * The controller of the guild forms (module 0x15: forms 0x00150001 to 0x0015001A). It builds the
 * popup menus of the guild lists and text areas and runs their commands. A command id in the
 * module's range is the request it sends; the private-chat and view commands are the same as in
 * the other player lists.
 */
public final class ActionRouter {
    private static ActionRouter instance;

    /** The row the last menu was built for, -1 for none. */
    private static int menuRow = -1;

    private ActionRouter() {
    }

    public static ActionRouter getInstance() {
        if (instance == null) {
            instance = new ActionRouter();
        }
        return instance;
    }

    /** Forgets the row of the last menu. */
    public static void reset() {
        menuRow = -1;
    }

    /** Row menu of the guild lists (forms 1376260 the guilds, by their leaders; 1376274 the members; 1376275 the applicants). */
    public static void openItem(ActionItem list) {
        // An empty list gets no menu; menuRow then keeps whatever row it held before.
        if (list.items.size() == 0) {
            list.listener = null;
            return;
        }
        // Remembered for route(), which sends this row when the command's owner is not a list.
        menuRow = list.selectedRow;
        list.listener = new MenuBuilder(list);
        list.listener.addItem("查看", 196620);
        list.listener.addItem("私聊", -1593835502);
        list.pending = true;
    }

    /** Row menu of the guild upgrade table (form 1376263). */
    public static void openUpgrade(ActionItem list) {
        // Unlike openItem, the menu is built even when the table is empty.
        menuRow = list.selectedRow;
        list.listener = new MenuBuilder(list);
        list.listener.addItem("升级", 1376263);
        list.pending = true;
    }

    /** Confirm key on a text area or input field of forms 1376257 / 1376263: offers the form's own request. */
    public void dispatch(FocusableWidget widget, int formType) {
        widget.listener = new MenuBuilder(widget);
        widget.listener.addItem("确定", formType);
    }

    /**
     * Fills the second table (child 4) of the page with form id 69 from the row selected in the
     * first table (child 3): one row per value, so the details of the selection are shown.
     */
    public static void dispatch(UiForm form, ActionItem table) {
        ActionItem source = (ActionItem) form.getChildren().elementAt(3);
        // Nothing is added when there is no valid selection. Rows are appended, so the target
        // table keeps any rows it already had.
        if (source.items.size() == 0 || source.selectedRow >= source.items.size()) {
            return;
        }
        Vector values = ((TableRow) source.items.elementAt(source.selectedRow)).getValues();
        for (int i = 0; i < values.size(); i++) {
            Object value = values.elementAt(i);
            // Only String values become rows. For example, values {"A", 5L, "B"} give two rows.
            if (value instanceof String) {
                TableRow row = new TableRow(table);
                row.addValue((byte) 5, value);
                table.addItem(row);
            }
        }
        // Set to 0 even when no row was added.
        table.selectedRow = 0;
    }

    /** Runs a menu command of the guild forms. */
    public static void route(int commandId, FocusableWidget owner) {
        switch (commandId) {
        case 196620:
        case -1593835502: {
            Vector values = selectedValues(owner);
            long playerId = firstLong(values);
            // -1 means the row holds no Long id. Nothing is sent, but the listener is still
            // cleared and the row reset below.
            if (playerId == -1L) {
                break;
            }
            // The private chat takes the first String of the row as the name. The view command
            // sends the id and waits for the reply.
            if (commandId == -1593835502) {
                ChatInput.openChat(playerId, firstString(values), true);
            } else {
                PlayerListPanel.inspect(playerId);
                PacketWriter msg = new PacketWriter(commandId);
                msg.writeLong(playerId);
                NetworkClient.getInstance().queueMessage(msg);
                GameContext.waitingReply = true;
            }
            break;
        }
        default: {
            // The module's requests: the widget's index on its form, then the selected row.
            PacketWriter msg = new PacketWriter(commandId);
            msg.writeByte(owner.kind);
            // A list sends its own selection; any other widget sends the row saved when the menu
            // was built. That row is -1 when none was saved.
            msg.writeShort((short) (owner instanceof ActionItem ? ((ActionItem) owner).selectedRow : menuRow));
            NetworkClient.getInstance().queueMessage(msg);
            GameContext.waitingReply = true;
            break;
        }
        }
        // Runs after every command, so a menu is used once and the saved row never carries over.
        owner.listener = null;
        reset();
    }

    private static Vector selectedValues(FocusableWidget owner) {
        if (!(owner instanceof ActionItem)) {
            return new Vector();
        }
        ActionItem list = (ActionItem) owner;
        if (list.selectedRow >= list.items.size()) {
            return new Vector();
        }
        return ((TableRow) list.items.elementAt(list.selectedRow)).getValues();
    }

    private static long firstLong(Vector values) {
        for (int i = 0; i < values.size(); i++) {
            if (values.elementAt(i) instanceof Long) {
                return ((Long) values.elementAt(i)).longValue();
            }
        }
        // -1 stands for "no id", so a real id of -1 cannot be told apart.
        return -1L;
    }

    private static String firstString(Vector values) {
        for (int i = 0; i < values.size(); i++) {
            if (values.elementAt(i) instanceof String) {
                return (String) values.elementAt(i);
            }
        }
        return "";
    }
}
