public final class NameMenu {
   private static NameMenu instance = null;
   public static final String[] labels = {"", "", "", "", "", "", "", "", "", "", "", "", ""};
   public static final int[] emptyCodes = new int[0];
   public static final byte[] flagBytes = {2, 3, 3, 3, 3, 3, 3, 3, 3, 3, 3, 3, 3};

   public static NameMenu getInstance() {
      if (instance == null) {
         instance = new NameMenu();
      }

      return instance;
   }

   public static void handleAction(Control ctrl) {
      switch(ctrl.layout.screenId) {
      case 458753: {
         ListControl menu;
         LabelControl textField;
         ListControl roleList;
         if ((menu = (ListControl)ctrl).items.size() == 0) {
            (textField = (LabelControl)ctrl.layout.getChildren().elementAt(2)).setText("");
            (roleList = (ListControl)ctrl.layout.getChildren().elementAt(3)).pending = null;
         } else {
            (textField = (LabelControl)ctrl.layout.getChildren().elementAt(2)).setText("");
            TableRow row = (TableRow)(roleList = (ListControl)ctrl.layout.getChildren().elementAt(3)).items.elementAt(0);
            if (ctrl.layout.mode == 1) {
               if ((Byte)row.getValues().elementAt(3) == 0) {
                  UiUtil.setupItemMenu(ctrl, new byte[0], labels, emptyCodes, flagBytes);
               } else if ((Byte)row.getValues().elementAt(3) == 1) {
                  UiUtil.setupItemMenu(ctrl, new byte[0], labels, emptyCodes, flagBytes);
               }
            } else if (ctrl.layout.mode == 2) {
               if ((Byte)row.getValues().elementAt(3) == 0) {
                  UiUtil.setupItemMenu(ctrl, new byte[0], labels, emptyCodes, flagBytes);
               } else if ((Byte)row.getValues().elementAt(3) == 1) {
                  UiUtil.setupItemMenu(ctrl, new byte[0], labels, emptyCodes, flagBytes);
               }
            } else if (ctrl.layout.mode == 3) {
               UiUtil.setupItemMenu(ctrl, new byte[0], labels, emptyCodes, flagBytes);
            }
         }
         break;
      }
      case 458764: {
         ListControl roleList;
         TabBar selection = (TabBar)ctrl.layout.getChildren().elementAt(1);
         LabelControl textField;
         if ((roleList = (ListControl)ctrl.layout.getChildren().elementAt(3)).items.size() == 0) {
            (textField = (LabelControl)ctrl.layout.getChildren().elementAt(2)).setText("");
            roleList.pending = null;
         } else if (selection.getSelection() == 1) {
            if (Session.getInstance().getId() == (Long)((TableRow)roleList.items.elementAt(roleList.selected)).getValues().elementAt(2)) {
               roleList.pending = null;
               (textField = (LabelControl)ctrl.layout.getChildren().elementAt(2)).setText("");
            } else {
               UiUtil.setupItemMenu(roleList, new byte[0], labels, emptyCodes, flagBytes);
            }
         } else if (Session.getInstance().getId() == (Long)((TableRow)roleList.items.elementAt(roleList.selected)).getValues().elementAt(3)) {
            roleList.pending = null;
            (textField = (LabelControl)ctrl.layout.getChildren().elementAt(2)).setText("");
         } else {
            (textField = (LabelControl)ctrl.layout.getChildren().elementAt(2)).setText("");
            UiUtil.setupItemMenu(roleList, new byte[]{0, 7}, labels, emptyCodes, flagBytes);
         }
      }
      }

   }

   public static void runCommand(int keyCode) {
      switch(keyCode) {
      case -1593835505: {
         ListControl menu = (ListControl)Engine.screen.rootMenu.getChildren().elementAt(3);
         TableRow row = (TableRow)menu.items.elementAt(menu.selected);
         long targetId = (Long)row.getValues().elementAt(4);
         PlayerDialog.open(targetId, (String)row.getValues().elementAt(0), true);
         return;
      }
      case -805306367:
         InputDialog.showInput((byte)3, (byte)3, "\u8bf7\u8f93\u5165\u73a9\u5bb6\u540d\u79f0", "", "", 458756, 0, (byte)6, (byte)4, null);
         return;
      case -805306366:
         InputDialog.showInput((byte)3, (byte)3, "\u8bf7\u8f93\u5165\u73a9\u5bb6\u540d\u79f0", "", "", 458763, 0, (byte)6, (byte)4, null);
         return;
      case -805306365:
         InputDialog.showInput((byte)3, (byte)3, "\u8bf7\u8f93\u5165\u73a9\u5bb6\u540d\u79f0", "", "", 458762, 0, (byte)6, (byte)4, null);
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
         PacketWriter msg = new PacketWriter(keyCode);
         ListControl menu = (ListControl)Engine.screen.rootMenu.getChildren().elementAt(3);
         long targetId = (Long)((TableRow)menu.items.elementAt(menu.selected)).getValues().elementAt(4);
         GameState.getInstance().lastTargetId = targetId;
         if (keyCode != 917508) {
            Engine.dirty = true;
         }

         msg.writeLong(targetId);
         MessageQueue.getInstance().queueMessage(msg);
         if (keyCode == 196620) {
            Engine.dirty = true;
            return;
         }
      }
      }

   }

   public static void promptForName(int eventCode) {
      if (Engine.hasFlag(196608)) {
         ListControl menu;
         switch(eventCode) {
         case 458753:
            if ((menu = (ListControl)Engine.screen.rootMenu.getChildren().elementAt(3)).items.size() == 0 && Engine.screen.rootMenu.stage == 1) {
               InputDialog.showInput((byte)3, (byte)3, "\u8bf7\u8f93\u5165\u73a9\u5bb6\u540d\u79f0", "", "", 458756, 0, (byte)6, (byte)4, null);
               return;
            } else if (menu.items.size() == 0 && Engine.screen.rootMenu.stage == 2) {
               InputDialog.showInput((byte)3, (byte)3, "\u8bf7\u8f93\u5165\u73a9\u5bb6\u540d\u79f0", "", "", 458763, 0, (byte)6, (byte)4, null);
               return;
            } else {
               if (menu.items.size() == 0 && Engine.screen.rootMenu.stage == 3) {
                  InputDialog.showInput((byte)3, (byte)3, "\u8bf7\u8f93\u5165\u73a9\u5bb6\u540d\u79f0", "", "", 458762, 0, (byte)6, (byte)4, null);
               }

               return;
            }
         default:
         }
      }

   }

   public static void initMenu(Control ctrl) {
      if (Engine.screen.rootMenu.stage != 148) {
         ctrl.listener = new CommandMenu(ctrl);
         ctrl.listener.add("", 196620);
         ctrl.listener.add("", -1593835505);
         ctrl.listener.add("", 458756);
      } else {
         ctrl.listener = new CommandMenu(ctrl);
         ctrl.listener.add("", 1376260, (byte)2);
         ctrl.listener.add("", 1376281);
      }

   }

   public static void runCommand(int keyCode, Control ctrl) {
      switch(keyCode) {
      case -1593835505: {
         String arg = (String)((TableRow)((ListControl)ctrl.layout.getChildren().elementAt(3)).items.elementAt(((ListControl)ctrl.layout.getChildren().elementAt(3)).selected)).getValues().elementAt(1);
         long targetId = ctrl.layout.mode == 99 ? (Long)((TableRow)((ListControl)ctrl.layout.getChildren().elementAt(3)).items.elementAt(((ListControl)ctrl.layout.getChildren().elementAt(3)).selected)).getValues().elementAt(2) : (Long)((TableRow)((ListControl)ctrl.layout.getChildren().elementAt(3)).items.elementAt(((ListControl)ctrl.layout.getChildren().elementAt(3)).selected)).getValues().elementAt(3);
         PlayerDialog.open(targetId, arg, true);
         return;
      }
      case 196620: {
         if (Engine.screen.rootMenu.screenId != 458764) {
            CommandMenu.reset();
         }

         long targetId = ctrl.layout.mode == 99 ? (Long)((TableRow)((ListControl)ctrl.layout.getChildren().elementAt(3)).items.elementAt(((ListControl)ctrl.layout.getChildren().elementAt(3)).selected)).getValues().elementAt(2) : (Long)((TableRow)((ListControl)ctrl.layout.getChildren().elementAt(3)).items.elementAt(((ListControl)ctrl.layout.getChildren().elementAt(3)).selected)).getValues().elementAt(3);
         GameState.getInstance().lastTargetId = targetId;
         PacketWriter msg;
         (msg = new PacketWriter(keyCode)).writeLong(targetId);
         MessageQueue.getInstance().queueMessage(msg);
         Engine.dirty = true;
         return;
      }
      case 458756: {
         PacketWriter msg;
         (msg = new PacketWriter(keyCode)).writeString((String)((TableRow)((ListControl)ctrl.layout.getChildren().elementAt(3)).items.elementAt(((ListControl)ctrl.layout.getChildren().elementAt(3)).selected)).getValues().elementAt(1));
         MessageQueue.getInstance().queueMessage(msg);
         return;
      }
      case 1376260:
      case 1376281: {
         // Here the control itself is the list.
         PacketWriter msg;
         (msg = new PacketWriter(keyCode)).writeLong((Long)((TableRow)((ListControl)ctrl).items.elementAt(((ListControl)ctrl).selected)).getValues().elementAt(2));
         MessageQueue.getInstance().queueMessage(msg);
         Engine.dirty = true;
         return;
      }
      default:
      }
   }
}
