/**
 * Builds and runs the context menu for player lists on forms 458753 and 458764. handleAction picks
 * which of the 13 entries in the parallel labels, emptyCodes and flagBytes arrays to offer for the
 * list's row, and initMenu builds a fixed menu. The two runCommand overloads act on the chosen
 * code by opening a chat, asking for a player name, or queueing a packet. That packet's opcode is
 * the code itself and its body is the target id or name read from a TableRow. On these forms the
 * TextField2 is child 2 and the list is child 3.
 */
public final class NameMenu {
   private static NameMenu instance = null;
   /**
    * Parallel to emptyCodes and flagBytes. The byte arrays passed to setupItemMenu are indices
    * into all three, so each label pairs with the code at the same position, for example index 7
    * with -1593835505.
    */
   public static final String[] labels = {"\u67e5\u770b", "\u6dfb\u52a0\u597d\u53cb", "\u6dfb\u52a0\u9ed1\u540d\u5355", "\u6dfb\u52a0\u4ec7\u4eba", "\u7ec4\u961f\u9080\u8bf7", "\u52a0\u4e3a\u597d\u53cb", "\u9ed1\u540d\u5355", "\u79c1\u804a", "\u5c4f\u853d", "\u5220\u9664", "\u79fb\u5165\u9ed1\u540d\u5355", "\u5220\u9664", "\u5220\u9664"};
   /**
    * Each of these codes is a case that runCommand(int) dispatches on.
    */
   public static final int[] emptyCodes = {196620, -805306367, -805306366, -805306365, 917508, 458757, 458754, -1593835505, 458758, 458759, 458760, 458761, 458768};
   public static final byte[] flagBytes = {2, 3, 3, 3, 3, 3, 3, 3, 3, 3, 3, 3, 3};

   public static NameMenu getInstance() {
      if (instance == null) {
         instance = new NameMenu();
      }

      return instance;
   }

   public static void handleAction(FocusableWidget ctrl) {
      // Form 458753 chooses entries from the list's first row and the form's selectedIndex. Form
      // 458764 chooses them from the selected row and the Button2 at child 1.
      switch(ctrl.layout.formType) {
      case 458753: {
         ActionItem menu;
         TextField2 textField;
         ActionItem roleList;
         // Here ctrl itself is checked for items. With none, the list at child 3 loses its menu
         // listener.
         if ((menu = (ActionItem)ctrl).items.size() == 0) {
            (textField = (TextField2)ctrl.layout.getChildren().elementAt(2)).setLeftLabel("");
            (roleList = (ActionItem)ctrl.layout.getChildren().elementAt(3)).listener = null;
         } else {
            (textField = (TextField2)ctrl.layout.getChildren().elementAt(2)).setLeftLabel("");
            // Column 3 of the first row holds a Byte that selects the variant, and values other
            // than 0 or 1 leave the menu unchanged. For example, selectedIndex 1 with value 1
            // gives indices {0,7,4,1,9,10}, that is codes 196620, -1593835505, 917508, -805306367,
            // 458759 and 458760.
            TableRow row = (TableRow)(roleList = (ActionItem)ctrl.layout.getChildren().elementAt(3)).items.elementAt(0);
            if (ctrl.layout.selectedIndex == 1) {
               if ((Byte)row.getValues().elementAt(3) == 0) {
                  UiUtil.setupItemMenu(ctrl, new byte[]{1, 9, 10}, labels, emptyCodes, flagBytes);
               } else if ((Byte)row.getValues().elementAt(3) == 1) {
                  UiUtil.setupItemMenu(ctrl, new byte[]{0, 7, 4, 1, 9, 10}, labels, emptyCodes, flagBytes);
               }
            } else if (ctrl.layout.selectedIndex == 2) {
               if ((Byte)row.getValues().elementAt(3) == 0) {
                  UiUtil.setupItemMenu(ctrl, new byte[]{2, 11}, labels, emptyCodes, flagBytes);
               } else if ((Byte)row.getValues().elementAt(3) == 1) {
                  UiUtil.setupItemMenu(ctrl, new byte[]{0, 2, 11}, labels, emptyCodes, flagBytes);
               }
            } else if (ctrl.layout.selectedIndex == 3) {
               UiUtil.setupItemMenu(ctrl, new byte[]{0, 3, 12, 6}, labels, emptyCodes, flagBytes);
            }
         }
         break;
      }
      case 458764: {
         ActionItem roleList;
         Button2 selection = (Button2)ctrl.layout.getChildren().elementAt(1);
         TextField2 textField;
         if ((roleList = (ActionItem)ctrl.layout.getChildren().elementAt(3)).items.size() == 0) {
            (textField = (TextField2)ctrl.layout.getChildren().elementAt(2)).setLeftLabel("");
            roleList.listener = null;
         } else if (selection.getSelectedIndex() == 1) {
            // If the compared column equals the player's own tag, the row is the player and no
            // menu is offered; otherwise entries 0 and 7 are. That column is 2 when the Button2
            // index is 1 and 3 otherwise.
            if (PlayerCharacter.getInstance().getTag() == (Long)((TableRow)roleList.items.elementAt(roleList.selectedRow)).getValues().elementAt(2)) {
               roleList.listener = null;
               (textField = (TextField2)ctrl.layout.getChildren().elementAt(2)).setLeftLabel("");
            } else {
               UiUtil.setupItemMenu(roleList, new byte[]{0, 7}, labels, emptyCodes, flagBytes);
            }
         } else if (PlayerCharacter.getInstance().getTag() == (Long)((TableRow)roleList.items.elementAt(roleList.selectedRow)).getValues().elementAt(3)) {
            roleList.listener = null;
            (textField = (TextField2)ctrl.layout.getChildren().elementAt(2)).setLeftLabel("");
         } else {
            (textField = (TextField2)ctrl.layout.getChildren().elementAt(2)).setLeftLabel("");
            UiUtil.setupItemMenu(roleList, new byte[]{0, 7}, labels, emptyCodes, flagBytes);
         }
      }
      }

   }

   public static void runCommand(int keyCode) {
      switch(keyCode) {
      // Opens a chat using the id in column 4 and the name in column 0 of the selected row in the
      // current form's list.
      case -1593835505: {
         ActionItem menu = (ActionItem)GameContext.screen.currentForm.getChildren().elementAt(3);
         TableRow row = (TableRow)menu.items.elementAt(menu.selectedRow);
         long targetId = (Long)row.getValues().elementAt(4);
         ChatInput.openChat(targetId, (String)row.getValues().elementAt(0), true);
         return;
      }
      // The three name prompts differ only in the follow-up code handed to MessageBox.showInput:
      // 458756, 458763 or 458762.
      case -805306367:
         MessageBox.showInput((byte)3, (byte)3, "\u8bf7\u8f93\u5165\u73a9\u5bb6\u540d\u79f0", "", "", 458756, 0, (byte)6, (byte)4, null);
         return;
      case -805306366:
         MessageBox.showInput((byte)3, (byte)3, "\u8bf7\u8f93\u5165\u73a9\u5bb6\u540d\u79f0", "", "", 458763, 0, (byte)6, (byte)4, null);
         return;
      case -805306365:
         MessageBox.showInput((byte)3, (byte)3, "\u8bf7\u8f93\u5165\u73a9\u5bb6\u540d\u79f0", "", "", 458762, 0, (byte)6, (byte)4, null);
         return;
      case 196620:
      case 458754:
      case 458757:
      case 458758:
      case 458759:
      case 458760:
      case 458761:
      case 458768:
      case 917508: {
         // The remaining codes are sent as a packet with the code as opcode, followed by the
         // target id from column 4. That id is also kept as lastTargetId.
         PacketWriter msg = new PacketWriter(keyCode);
         ActionItem menu = (ActionItem)GameContext.screen.currentForm.getChildren().elementAt(3);
         long targetId = (Long)((TableRow)menu.items.elementAt(menu.selectedRow)).getValues().elementAt(4);
         ActorManager.getInstance().lastTargetId = targetId;
         // Code 917508 is sent without marking GameContext.waitingReply.
         if (keyCode != 917508) {
            GameContext.waitingReply = true;
         }

         msg.writeLong(targetId);
         NetworkClient.getInstance().queueMessage(msg);
         if (keyCode == 196620) {
            GameContext.waitingReply = true;
            return;
         }
      }
      }

   }

   public static void promptForName(int eventCode) {
      // Acts only when Engine flag 196608 is set and the list is empty, so a name must be typed.
      // The form's selectedIndex 1, 2 or 3 picks the same follow-up codes as the commands
      // -805306367 to -805306365.
      if (Engine.hasFlag(196608)) {
         ActionItem menu;
         switch(eventCode) {
         case 458753:
            if ((menu = (ActionItem)GameContext.screen.currentForm.getChildren().elementAt(3)).items.size() == 0 && GameContext.screen.currentForm.selectedIndex == 1) {
               MessageBox.showInput((byte)3, (byte)3, "\u8bf7\u8f93\u5165\u73a9\u5bb6\u540d\u79f0", "", "", 458756, 0, (byte)6, (byte)4, null);
               return;
            } else if (menu.items.size() == 0 && GameContext.screen.currentForm.selectedIndex == 2) {
               MessageBox.showInput((byte)3, (byte)3, "\u8bf7\u8f93\u5165\u73a9\u5bb6\u540d\u79f0", "", "", 458763, 0, (byte)6, (byte)4, null);
               return;
            } else {
               if (menu.items.size() == 0 && GameContext.screen.currentForm.selectedIndex == 3) {
                  MessageBox.showInput((byte)3, (byte)3, "\u8bf7\u8f93\u5165\u73a9\u5bb6\u540d\u79f0", "", "", 458762, 0, (byte)6, (byte)4, null);
               }

               return;
            }
         default:
         }
      }

   }

   public static void initMenu(FocusableWidget ctrl) {
      // Each call replaces ctrl.listener with a new MenuBuilder. selectedIndex 148 gets the
      // 1376260 and 1376281 pair, and any other value gets the entries 196620, -1593835505 and
      // 458756.
      if (GameContext.screen.currentForm.selectedIndex != 148) {
         ctrl.listener = new MenuBuilder(ctrl);
         ctrl.listener.add("", 196620);
         ctrl.listener.add("", -1593835505);
         ctrl.listener.add("", 458756);
      } else {
         ctrl.listener = new MenuBuilder(ctrl);
         ctrl.listener.addItemWithKind("", 1376260, (byte)2);
         ctrl.listener.add("", 1376281);
      }

   }

   public static void runCommand(int keyCode, FocusableWidget ctrl) {
      switch(keyCode) {
      case -1593835505: {
         String arg = (String)((TableRow)((ActionItem)ctrl.layout.getChildren().elementAt(3)).items.elementAt(((ActionItem)ctrl.layout.getChildren().elementAt(3)).selectedRow)).getValues().elementAt(1);
         // The name comes from column 1. The id comes from column 2 when the layout's
         // selectedIndex is 99 and from column 3 otherwise.
         long targetId = ctrl.layout.selectedIndex == 99 ? (Long)((TableRow)((ActionItem)ctrl.layout.getChildren().elementAt(3)).items.elementAt(((ActionItem)ctrl.layout.getChildren().elementAt(3)).selectedRow)).getValues().elementAt(2) : (Long)((TableRow)((ActionItem)ctrl.layout.getChildren().elementAt(3)).items.elementAt(((ActionItem)ctrl.layout.getChildren().elementAt(3)).selectedRow)).getValues().elementAt(3);
         ChatInput.openChat(targetId, arg, true);
         return;
      }
      case 196620: {
         // Pushes the current form before inspecting, except when already on form 458764.
         if (GameContext.screen.currentForm.formType != 458764) {
            MenuBuilder.pushForm();
         }

         long targetId = ctrl.layout.selectedIndex == 99 ? (Long)((TableRow)((ActionItem)ctrl.layout.getChildren().elementAt(3)).items.elementAt(((ActionItem)ctrl.layout.getChildren().elementAt(3)).selectedRow)).getValues().elementAt(2) : (Long)((TableRow)((ActionItem)ctrl.layout.getChildren().elementAt(3)).items.elementAt(((ActionItem)ctrl.layout.getChildren().elementAt(3)).selectedRow)).getValues().elementAt(3);
         ActorManager.getInstance().lastTargetId = targetId;
         PlayerListPanel.inspect(targetId);
         PacketWriter msg;
         (msg = new PacketWriter(keyCode)).writeLong(targetId);
         NetworkClient.getInstance().queueMessage(msg);
         GameContext.waitingReply = true;
         return;
      }
      case 458756: {
         PacketWriter msg;
         (msg = new PacketWriter(keyCode)).writeString((String)((TableRow)((ActionItem)ctrl.layout.getChildren().elementAt(3)).items.elementAt(((ActionItem)ctrl.layout.getChildren().elementAt(3)).selectedRow)).getValues().elementAt(1));
         // The packet carries the selected row's column 1 name as a string, and no reply is
         // awaited.
         NetworkClient.getInstance().queueMessage(msg);
         return;
      }
      case 1376260:
      case 1376281: {
         // Here the control itself is the list.
         PacketWriter msg;
         (msg = new PacketWriter(keyCode)).writeLong((Long)((TableRow)((ActionItem)ctrl).items.elementAt(((ActionItem)ctrl).selectedRow)).getValues().elementAt(2));
         // The id is column 2 of the selected row, and the reply is awaited.
         NetworkClient.getInstance().queueMessage(msg);
         GameContext.waitingReply = true;
         return;
      }
      default:
      }
   }
}
