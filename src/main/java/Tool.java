public final class Tool {
   private static Tool instance = null;
     private static String[] placeholders = {"", ""};
   private static int[] keyCodes = {1114115, 1114116};

   private static byte[] flags = {3, 3};
   public boolean shown;
   public String text;

   public static Tool getInstance() {
      if (instance == null) {
         instance = new Tool();
      }

      return instance;
   }

   public final void handleEvent(Control ctrl) {
      LabelControl textField;
      switch(ctrl.layout.screenId) {
      case 2424833:
         if (ctrl instanceof ListControl) {
            ListControl menu;
            if ((menu = (ListControl)ctrl).items.size() == 0) {
               (textField = (LabelControl)ctrl.layout.getChildren().elementAt(2)).setText("");
            } else {
               (textField = (LabelControl)ctrl.layout.getChildren().elementAt(2)).setText("");
            }
         }

         if (!this.shown) {
            this.shown = true;
            break;
         }
         break;
      case 2424834:
         if (ctrl instanceof GridControl) {
            GridItem item;
            if ((item = (GridItem)((GridControl)ctrl).rows.elementAt(((GridControl)ctrl).selectedIndex)).data.values != null && item.data.values.length > 0 && item.valueIndex != -1) {
               (textField = (LabelControl)ctrl.layout.getChildren().elementAt(2)).setText("");
               UiUtil.setupItemMenu(ctrl, new byte[]{0, 1}, placeholders, keyCodes, flags);
            } else {
               (textField = (LabelControl)ctrl.layout.getChildren().elementAt(2)).setText("");
            }
         }
      }

   }

   public static void sendKey(int keyCode) {
      switch(keyCode) {
      case 1114115:
      case 1114116: {
         GridControl menu;
         GridItem item = (GridItem)(menu = (GridControl)Engine.screen.rootMenu.getChildren().elementAt(5)).items.elementAt(menu.selectedIndex);
         PacketWriter msg;
         (msg = new PacketWriter(keyCode)).writeString(item.data.values[item.valueIndex]);
         MessageQueue.getInstance().queueMessage(msg);
         break;
      }
      default: {
         PacketWriter msg = new PacketWriter(keyCode);
         MessageQueue.getInstance().queueMessage(msg);
         Engine.dirty = true;
      }
      }

   }

   public final void handleSelect(int keyCode) {
      if (Engine.hasFlag(196608)) {
         switch(keyCode) {
         case 2424833:
            ListControl menu;
            if ((menu = (ListControl)Engine.screen.rootMenu.getChildren().elementAt(Engine.screen.rootMenu.getChildren().size() - 1)).items.size() > 0) {
               TableRow row = (TableRow)menu.items.elementAt(menu.selected);
               this.text = (String)row.getValues().elementAt(1);
               PacketWriter pkt;
               (pkt = new PacketWriter(2424834)).writeInt((Integer)row.getValues().elementAt(2));
               MessageQueue.getInstance().queueMessage(pkt);
               CommandMenu.reset();
               Engine.dirty = true;
            }
         default:
         }
      }
   }
}
