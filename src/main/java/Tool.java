/**
 * Drives two list forms, 2424833 and 2424834. handleEvent sets the left label and, on the second
 * form, the action menu as focus moves. handleSelect turns a row chosen on the first form into a
 * 2424834 request and pushes a form. sendKey sends whichever action code was chosen, so the menu
 * must be set up before its codes arrive.
 */
public final class Tool {
   private static Tool instance = null;
     private static String[] placeholders = {"", ""};
   /**
    * Parallel to flags. setupItemMenu indices 0 and 1 pair TaskMenu.menuLabels at that index with
    * these codes, which sendKey handles.
    */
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

   public final void handleEvent(FocusableWidget ctrl) {
      TextField2 textField;
      switch(ctrl.layout.formType) {
      case 2424833:
         if (ctrl instanceof ActionItem) {
            ActionItem menu;
            if ((menu = (ActionItem)ctrl).items.size() == 0) {
               (textField = (TextField2)ctrl.layout.getChildren().elementAt(2)).setLeftLabel("");
            } else {
               (textField = (TextField2)ctrl.layout.getChildren().elementAt(2)).setLeftLabel("");
            }
         }

         // shown becomes true the first time form 2424833 is handled and is not reset here.
         if (!this.shown) {
            this.shown = true;
            break;
         }
         break;
      case 2424834:
         if (ctrl instanceof MenuPanel) {
            MenuItem item;
            // The menu is offered only when the chosen item has a non-empty flatExtras array and a
            // row picked in it, meaning selectedRow is not -1.
            if ((item = (MenuItem)((MenuPanel)ctrl).rows.elementAt(((MenuPanel)ctrl).selectedIndex)).wrappedText.flatExtras != null && item.wrappedText.flatExtras.length > 0 && item.selectedRow != -1) {
               (textField = (TextField2)ctrl.layout.getChildren().elementAt(2)).setLeftLabel("");
               UiUtil.setupItemMenu(ctrl, new byte[]{0, 1}, TaskMenu.menuLabels, keyCodes, flags);
            } else {
               (textField = (TextField2)ctrl.layout.getChildren().elementAt(2)).setLeftLabel("");
            }
         }
      }

   }

   public static void sendKey(int keyCode) {
      switch(keyCode) {
      case 1114115:
      case 1114116: {
         MenuPanel menu;
         // Sends the flatExtras string at the item's selectedRow. The item comes from the
         // MenuPanel at child 5 of the current form.
         MenuItem item = (MenuItem)(menu = (MenuPanel)GameContext.screen.currentForm.getChildren().elementAt(5)).items.elementAt(menu.selectedIndex);
         PacketWriter msg;
         (msg = new PacketWriter(keyCode)).writeString(item.wrappedText.flatExtras[item.selectedRow]);
         NetworkClient.getInstance().queueMessage(msg);
         break;
      }
      default: {
         // Any other code goes out as a bare opcode and marks GameContext.waitingReply.
         PacketWriter msg = new PacketWriter(keyCode);
         NetworkClient.getInstance().queueMessage(msg);
         GameContext.waitingReply = true;
      }
      }

   }

   public final void handleSelect(int keyCode) {
      if (Engine.hasFlag(196608)) {
         switch(keyCode) {
         case 2424833:
            ActionItem menu;
            // The list is the last child of the current form, and with no rows nothing happens.
            // Otherwise column 1 is kept in text and column 2 is sent as an int in a 2424834
            // request.
            if ((menu = (ActionItem)GameContext.screen.currentForm.getChildren().elementAt(GameContext.screen.currentForm.getChildren().size() - 1)).items.size() > 0) {
               TableRow row = (TableRow)menu.items.elementAt(menu.selectedRow);
               this.text = (String)row.getValues().elementAt(1);
               PacketWriter pkt;
               (pkt = new PacketWriter(2424834)).writeInt((Integer)row.getValues().elementAt(2));
               NetworkClient.getInstance().queueMessage(pkt);
               MenuBuilder.pushForm();
               GameContext.waitingReply = true;
            }
         default:
         }
      }
   }
}
