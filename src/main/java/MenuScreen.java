/*
 * Runs a three-row key setup screen. update reads the last raw key and moves the cursor on up and
 * down. Other keys are recorded into selectedKeys for rows 0 and 1. On fire, once both rows are
 * set, it stores the third key, saves all three and switches to scene 2. paint draws the rows, a
 * blinking cursor and a small device figure whose matching part flashes for the selected row. All
 * state is static, so every instance shares it.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

public final class MenuScreen implements Paintable {
   private static String[] menuItems = new String[]{"", "", ""};
   private static int selectedIndex = 0;
   /**
    * Raw key codes chosen for rows 0, 1 and 2. Rows 0 and 1 are filled by their cases in update,
    * and index 2 only by a fire press once both inputs are set.
    */
   private static int[] selectedKeys = new int[3];
   /**
    * Becomes non-null once row 0 has taken a key. The fire branch and case 0 test it to know
    * whether row 0 is done and to extend its label only the first time.
    */
   private static String nameInput = null;
   private static String secondInput = null;

   // The list of rejected keys is empty, so every key is accepted.
   private static boolean isAllowedKey(int key) {
      boolean allowed = true;

      for(int k : new int[0]) {
         if (key == k) {
            allowed = false;
         }
      }

      return allowed;
   }

   public final void update() {
      // Zero means no key is pending. The key is cleared at the end so that each press is handled
      // once.
      if (GameContext.lastRawKey != 0) {
         int key = GameContext.lastRawKey;
         // Game actions follow MIDP Canvas: 1 is UP, 6 is DOWN and 8 is FIRE. Any other action
         // falls to the capture switch.
         int action = ((Canvas)Engine.screen).getGameAction(key);
         if (action == 1) {
            if (selectedIndex > 0) {
               --selectedIndex;
            }
         } else if (action == 6) {
            if (selectedIndex < menuItems.length - 1) {
               ++selectedIndex;
            }
         } else {
            if (action == 8) {
               // Fire before both rows are set jumps the cursor instead of finishing. The key is
               // cleared here because the early return skips the clearing below.
               if (nameInput == null) {
                  selectedIndex = 1;
                  GameContext.lastRawKey = 0;
                  return;
               }

               if (secondInput == null) {
                  selectedIndex = 2;
                  GameContext.lastRawKey = 0;
                  return;
               }

               // Both rows are set, so the fire key itself becomes the third key. All three are
               // saved and read back into GameContext.softKeyCodes before the scene changes.
               selectedKeys[2] = key;
               UiUtil.saveInts(selectedKeys, "");
               GameContext.softKeyCodes = Draw.loadInts("", selectedKeys.length);
               GameContext.setScene((byte)2);
            }

            switch(selectedIndex) {
            case 0:
               if (!isAllowedKey(key)) {
                  break;
               }

               selectedKeys[0] = key;
               // A key equal to row 1's key skips ahead to row 2 instead of advancing by one.
               if (key == selectedKeys[1]) {
                  selectedIndex = 2;
                  break;
               }

               if (nameInput == null) {
                  menuItems[selectedIndex] = menuItems[selectedIndex] + (nameInput = "");
               }

               ++selectedIndex;
               break;
            case 1:
               if (!isAllowedKey(key)) {
                  break;
               }

               // A key equal to row 0's key is not stored. The cursor stays on row 1, which keeps
               // the two keys distinct.
               if (key == selectedKeys[0]) {
                  selectedIndex = 1;
                  break;
               }

               selectedKeys[1] = key;
               if (secondInput == null) {
                  menuItems[selectedIndex] = menuItems[selectedIndex] + (secondInput = "");
               }

               ++selectedIndex;
               break;
            case 2:
            }
         }

         GameContext.lastRawKey = 0;
      }
   }

   public final void paint(Graphics g) {
      UiUtil.fillRect(g, 0, 0, Engine.screenWidth, Engine.screenHeight, 4276282);
      g.setColor(16252927);
      // Anchor 17 is HCENTER|TOP, so the title is centred on the screen's middle column.
      g.drawString("", Engine.screenWidth >> 1, 5, 17);
      g.setColor(16252927);
      // The cursor blinks: on every third frame it is an 8x8 square, otherwise a 6x6 one shifted
      // one pixel up and left, both following the row's y.
      if (GameContext.frameTick % 3 == 0) {
         g.fillRect(8, 24 + selectedIndex * (Engine.lineHeight + 2) + 4, 8, 8);
      } else {
         g.fillRect(7, 24 + selectedIndex * (Engine.lineHeight + 2) + 3, 6, 6);
      }

      int i = 0;

      // Row i is drawn at y = 24 + i*(lineHeight+2) with anchor 20 (LEFT|TOP). With lineHeight 12,
      // row 2 sits at y 52 and the cursor at y 56.
      for(int menuItemsLength = menuItems.length; i < menuItemsLength; ++i) {
         if (i == selectedIndex) {
            g.setColor(16252927);
         } else {
            g.setColor(9808028);
         }

         g.drawString(menuItems[i], 20, 24 + i * (Engine.lineHeight + 2), 20);
      }

      g.setColor(2434080);
      // The device figure is centred horizontally and starts at mid-screen: a 50x68 frame, a 44x50
      // face, two 15x10 keys at left and right and an 8x8 centre key.
      g.fillRect((Engine.screenWidth >> 1) - 25, Engine.screenHeight >> 1, 50, 68);
      g.setColor(9808028);
      g.fillRect((Engine.screenWidth >> 1) - 22, (Engine.screenHeight >> 1) + 3, 44, 50);
      g.fillRect((Engine.screenWidth >> 1) - 25 + 2, (Engine.screenHeight >> 1) + 55, 15, 10);
      g.fillRect((Engine.screenWidth >> 1) + 25 - 2 - 15, (Engine.screenHeight >> 1) + 55, 15, 10);
      g.fillRect((Engine.screenWidth >> 1) - 4, (Engine.screenHeight >> 1) + 56, 8, 8);
      // On every third frame the part for the selected row is redrawn brighter: the left key for
      // row 0, the right key for row 1 and the centre key for row 2.
      if (GameContext.frameTick % 3 == 0) {
         g.setColor(16252927);
         switch(selectedIndex) {
         case 0:
            g.fillRect((Engine.screenWidth >> 1) - 25 + 2, (Engine.screenHeight >> 1) + 55, 15, 10);
            return;
         case 1:
            g.fillRect((Engine.screenWidth >> 1) + 25 - 2 - 15, (Engine.screenHeight >> 1) + 55, 15, 10);
            return;
         case 2:
            g.fillRect((Engine.screenWidth >> 1) - 4, (Engine.screenHeight >> 1) + 56, 8, 8);
         default:
         }
      }
   }
}
