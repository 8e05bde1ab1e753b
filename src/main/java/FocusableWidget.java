/*
 * Base class for keyboard-focusable widgets on a form. Each widget holds its bounds, a kind code,
 * a focus flag and up to four neighbor positions in its form's child list. navigate reads the
 * direction keys from GameContext and follows the links with findLinked and findNeighbor. It then
 * moves focus with setFocused and calls recordRegion and applyState, so the form can refresh its
 * labels, tooltips and menus for the newly focused widget. handleSelect and the pending flag form
 * a two-step select that blocks navigation once it is armed. applyState and recordRegion switch on
 * the form's formType and reach other children by fixed positions in the child list.
 */
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public abstract class FocusableWidget {
   /**
    * Kind code given to the constructor. Several forms below also treat it as the widget's
    * position in the child list, or use ranges of it to pick a button group.
    */
   public byte kind;
   private int index;
   protected byte state;
   protected short width;
   protected short height;
   protected short posX;
   protected short posY;
   /**
    * Marks widgets that findLinked can land on. A link to an unvisited widget is passed through to
    * that widget's own link in the same direction.
    */
   protected boolean visited;
   protected boolean focused;
   /**
    * Form this widget was built for. navigate and recordRegion read its formType and
    * selectedIndex, which can differ from the form argument they receive.
    */
   protected UiForm layout;
   /**
    * Child-list positions of the up, down, left and right neighbors. -1 means no link, and since
    * these are bytes they can reach no further than position 127.
    */
   private byte upIndex;
   private byte downIndex;
   private byte leftIndex;
   private byte rightIndex;
   protected short layer;
   /**
    * Receives handleKey calls once a select is pending; with no listener, handleSelect does
    * nothing.
    */
   public MenuBuilder listener;
   /**
    * Set by handleSelect when the select key mask is seen. While it is set, navigate ignores
    * direction keys and handleSelect forwards every call to the listener.
    */
   public boolean pending;
   private boolean enabled;

   public FocusableWidget(byte kind, short posX, short posY, short width, short height, UiForm layout) {
       // Every link and the layer start at -1, so a new widget has no neighbors until
       // setNeighborIndex is called. It starts enabled and not pending.
       this.kind = -1;
       this.index = -1;
       this.upIndex = -1;
       this.downIndex = -1;
       this.leftIndex = -1;
       this.rightIndex = -1;
       this.layer = -1;
       this.listener = null;
       this.pending = false;
       this.enabled = true;
       this.layout = layout;
       this.posX = posX;
       this.posY = posY;
       this.width = width;
       this.height = height;
       this.kind = kind;
   }

   /**
    * Directions 0 to 3 store into the up, down, left or right link, and any other direction is
    * ignored. The index is not checked here; findNeighbor treats an out-of-range value as no link.
    */
   public final void setNeighborIndex(byte direction, byte index) {
       switch (direction) {
           case 0:
               this.upIndex = index;
               break;
           case 1:
               this.downIndex = index;
               break;
           case 2:
               this.leftIndex = index;
               break;
           case 3:
               this.rightIndex = index;
       }
   }

   /**
    * Resolves a stored link to the form's child at that position. Returns null when the link is -1
    * or past the end of the child list, or when the direction is not 0 to 3.
    */
   private FocusableWidget findNeighbor(UiForm form, byte direction) {
       byte neighborIndex;

       switch (direction) {
           case 0:
               neighborIndex = upIndex;
               break;
           case 1:
               neighborIndex = downIndex;
               break;
           case 2:
               neighborIndex = leftIndex;
               break;
           case 3:
               neighborIndex = rightIndex;
               break;
           default:
               neighborIndex = -1;
      }

      return neighborIndex >= 0 && neighborIndex < form.getChildren().size()?
       (FocusableWidget)form.getChildren().elementAt(neighborIndex):null;
   }

   public abstract void paint(Graphics g);

   /**
    * The first call that sees the select mask arms pending and clears the keys, so the same press
    * is not handled twice. Every later call while pending forwards to listener.handleKey and
    * clears the keys, whatever key is down.
    */
   protected final void handleSelect() {
      
       if (this.listener != null) {
           if (!this.pending) {
               if (GameContext.isKeyPressed(196608)) {
                   this.pending = true;
                   GameContext.clearKeys();
               }
           } else {
                this.listener.handleKey();
               GameContext.clearKeys();
           }
       }

   }

   protected abstract void onEnter();

   /**
    * Only the first direction key found is handled per call, checked as 4096, 8192, 16384 and
    * 32768 for directions 0 to 3. Returns true only when focus lands on a different widget.
    * Returns false at once unless this widget is focused, a form is current and no select is
    * pending.
    */
   public final boolean navigate(UiForm form) {
       if (this.focused && GameContext.screen.currentForm != null && !this.pending) {
           FocusableWidget target;
           if (GameContext.isKeyPressed(4096)) {
               // findLinked returns this widget when the chain has no target. In that case focus
               // is cleared and set again on the same widget and applyState still runs, but the
               // method returns false.
               if ((target = this.findLinked(form, (byte)0)) != null) {
                   this.setFocused(false, form);
                   target.setFocused(true, form);
                   recordRegion(this, target);
                   applyState(form, target, (byte)0);
                   if (target != this) {
                       return true;
                   }
               }
           } else if (GameContext.isKeyPressed(8192)) {
               if ((target = this.findLinked(form, (byte)1)) != null) {
                   FocusableWidget targetCopy = target;
                   FocusableWidget self = this;
                   byte allowed;
                   FocusableWidget selfCopy = this;
                   // Some forms refuse to move down into an empty list or away from a list with at most one entry
                   switch(this.layout.formType) {
                   // With layout.selectedIndex 20 the move is allowed before either list check is
                   // made.
                   case 720897:
                   case 720898:
                       if (selfCopy.layout.selectedIndex == 20) {
                           allowed = 1;
                           break;
                       }
                       if (targetCopy instanceof ActionItem && ((ActionItem)targetCopy).items.size() == 0) {
                           allowed = 0;
                           break;
                       }

                       if (self instanceof ActionItem && ((ActionItem)self).pageCount <= 1) {
                           allowed = 0;
                           break;
                       }

                       allowed = 1;
                       break;
                   // This form checks only the list being left, not the target.
                   case 917515:
                       if (self instanceof ActionItem && ((ActionItem)self).pageCount <= 1) {
                           allowed = 0;
                           break;
                       }

                       allowed = 1;
                       break;
                   default:
                       allowed = 1;
                   }

                   // A refused move returns before focus changes, so neither recordRegion nor
                   // applyState runs.
                   if (allowed == 0) {
                       return false;
                   }

                   // Order matters here. setFocused(true) makes the target the form's focusedItem
                   // before recordRegion and applyState read the form.
                   this.setFocused(false, form);
                   target.setFocused(true, form);
                   recordRegion(this, target);
                   applyState(form, target, (byte)1);
                   if (target != this) {
                       return true;
                   }
               }
           } else if (GameContext.isKeyPressed(16384)) {
               if ((target = this.findLinked(form, (byte)2)) != null) {
                   this.setFocused(false, form);
                   target.setFocused(true, form);
                   recordRegion(this, target);
                   applyState(form, target, (byte)2);
                   if (target != this) {
                       return true;
                   }
               }
           } else if (GameContext.isKeyPressed(32768) && (target = this.findLinked(form, (byte)3)) != null) {
               this.setFocused(false, form);
               target.setFocused(true, form);
               recordRegion(this, target);
               applyState(form, target, (byte)3);
               if (target != this) {
                   return true;
               }
           }

           return false;
       } else {
           return false;
       }
   }

   /**
    * Refreshes form-specific state after focus moves to target in the given direction. Each case
    * casts children taken from fixed child-list positions, so it relies on the form having the
    * expected widget type at those positions. Forms with any other formType are left untouched.
    */
   public static void applyState(UiForm form, FocusableWidget target, byte direction) {
       switch (form.formType) {
           case -1610612714: {
               OptionWidget optionA = (OptionWidget)form.getChildren().elementAt(3);
               OptionWidget optionB = (OptionWidget)form.getChildren().elementAt(5);
               FocusableWidget widget = (OptionWidget)form.getChildren().elementAt(4);
               TextReader reader = (TextReader)form.getChildren().elementAt(9);
               // Option A is checked before option B, so if both are focused the reader shows the
               // weapon intro. Each option's selectedIndex indexes its intro array directly, and
               // the widget at position 4 also shows option A's intro.
               if (optionA.focused) {
                   String[] intros = AccountMenu.weaponIntros;
                  OptionWidget option = optionA;
                  reader.setText(intros[optionA.selectedIndex]);
                  return;
               }

               if (optionB.focused) {
                   String[] effects = AccountMenu.effectIntros;
                  OptionWidget option = optionB;
                  reader.setText(effects[optionB.selectedIndex]);
                  return;
               }

               if (widget.focused) {
                   String[] intros = AccountMenu.weaponIntros;
                  OptionWidget option = optionA;
                  reader.setText(intros[optionA.selectedIndex]);
                  return;
               }
               break;
           }
           case -1509949439:
           case 1507329: {
              Button2 button2 = (Button2)form.getChildren().elementAt(1);
               // When selectedIndex is not 92 or 93, the rest runs only in two cases. Either the
               // form is -1509949439 with the Button2 at position 1 on entry 0, or selectedIndex
               // is 122; recordRegion uses the same test.
               if (form.selectedIndex != 92 && form.selectedIndex != 93) {
                   if (form.formType != -1509949439 || button2.getSelectedIndex() != 0) {
                       if (form.selectedIndex != 122) {
                           return;
                       }
                   }

                   TextReader reader = (TextReader)form.getChildren().elementAt(28);
                  TextReader reader1 = reader;
                   TextReader reader2 = reader;
                   // A visible reader at position 28 suppresses every other update for this move.
                   if (reader.visible) {
                       return;
                   }

                      // The text item at position 4 mirrors the focused Button's label; when focus
                      // is on another widget type it keeps its old text.
                      TextItem textItem = (TextItem)form.getChildren().elementAt(4);
                       if (form.focusedItem instanceof Button) {
                      Button button;
                           textItem.setText((button = (Button)form.focusedItem).label);
                      }

                       // When GameScene.toggleEnabled is false, focus on any of positions 23 to 27
                       // is pushed to the position six earlier. For example, focusing position 25
                       // ends with 19 focused.
                       int[] slotIndices = {23, 24, 25, 26, 27};
                       if (!GameScene.toggleEnabled) {
                           for(int i = 0; i < slotIndices.length; ++i) {
                               FocusableWidget slot = (Button)form.getChildren().elementAt(slotIndices[i]);
                  FocusableWidget slot2 = slot;
                   Button slotButton = (Button)slot;
                               if (slot.focused) {
                      Button otherButton;
                                   (otherButton = (Button)form.getChildren().elementAt(slotIndices[i] - 6)).setFocused(true, form);
                      slot2.setFocused(false, form);
                  }
               }
               }

                   // Both kind ranges build the same item menu. It uses flags 2 to 5 when the
                   // button has the normal sprite and icon 23, and 2 to 5 plus 8 otherwise. Kinds
                   // 11, 16, 22 and anything outside the ranges get no menu.
                   if (form.focusedItem instanceof Button) {
                       if (((Button)form.focusedItem).kind >= 7 && ((Button)form.focusedItem).kind < 11 || ((Button)form.focusedItem).kind >= 12 && ((Button)form.focusedItem).kind < 16) {
                      Button button;
                           if ((button = (Button)form.focusedItem).sprite == Assets.getInstance().spriteNormal) {
                      Button button1;
                               if ((button1 = (Button)form.focusedItem).iconIndex == 23) {
                                   byte[] flags = new byte[]{2, 3, 4, 5};
                                   Draw.setupItemMenu((Button)form.focusedItem, flags, GamePacketHandler.labels, GamePacketHandler.actionCodes, GamePacketHandler.actionGroups);
                               } else {
                                   byte[] flags = new byte[]{2, 3, 4, 5, 8};
                                   Draw.setupItemMenu((Button)form.focusedItem, flags, GamePacketHandler.labels, GamePacketHandler.actionCodes, GamePacketHandler.actionGroups);
                               }
                           } else {
                               byte[] flags = new byte[]{2, 3, 4, 5, 8};
                               Draw.setupItemMenu((Button)form.focusedItem, flags, GamePacketHandler.labels, GamePacketHandler.actionCodes, GamePacketHandler.actionGroups);
                           }
                       } else if (((Button)form.focusedItem).kind >= 17 && ((Button)form.focusedItem).kind < 22 || ((Button)form.focusedItem).kind >= 23 && ((Button)form.focusedItem).kind < 28) {
                      Button button;
                           if ((button = (Button)form.focusedItem).sprite == Assets.getInstance().spriteNormal) {
                      Button button1;
                               if ((button1 = (Button)form.focusedItem).iconIndex == 23) {
                                   byte[] flags = new byte[]{2, 3, 4, 5};
                                   Draw.setupItemMenu((Button)form.focusedItem, flags, GamePacketHandler.labels, GamePacketHandler.actionCodes, GamePacketHandler.actionGroups);
                               } else {
                                   byte[] flags = new byte[]{2, 3, 4, 5, 8};
                                   Draw.setupItemMenu((Button)form.focusedItem, flags, GamePacketHandler.labels, GamePacketHandler.actionCodes, GamePacketHandler.actionGroups);
                               }
                           } else {
                               byte[] flags = new byte[]{2, 3, 4, 5, 8};
                               Draw.setupItemMenu((Button)form.focusedItem, flags, GamePacketHandler.labels, GamePacketHandler.actionCodes, GamePacketHandler.actionGroups);
                           }
                       }
                   }

                   // Direction 0 calls undoStep and direction 1 calls handleAction; directions 2
                   // and 3 end after the updates above.
                   if (direction == 0) {
                       GamePacketHandler.getInstance().undoStep(-1509949439);
                       return;
                   }

                   if (direction == 1) {
                       GamePacketHandler.getInstance().handleAction(-1509949439);
                       return;
                   }
               } else {
                   if (form.selectedIndex == 92) {
                       // The reader's position grows by two for each entry in the chosen
                       // skill-name list. Five entries give 8 + (5 << 1) = 18.
                       int i = 8 + (GamePacketHandler.getInstance().skillNames[0].length << 1);
                       TextReader reader = (TextReader)form.getChildren().elementAt(i);
                       TextReader reader1 = reader;
                       TextReader reader2 = reader;
                       if (reader.visible) {
                           return;
                       }
                   } else if (form.selectedIndex == 93) {
                       int i = 8 + (GamePacketHandler.getInstance().skillNames[1].length << 1);
                       TextReader reader = (TextReader)form.getChildren().elementAt(i);
                      TextReader reader1 = reader;
                      TextReader reader2 = reader;
                      if (reader.visible) {
                           return;
                       }
                   }

                   if (direction == 0) {
                       GamePacketHandler.getInstance().undoStep(1507329);
                       return;
                   }

                   if (direction == 1) {
                       GamePacketHandler.getInstance().handleAction(1507329);
                       return;
                   }
               }
               break;
           }
           case -201326591:
           case -201326331:
               // Kind 8 is skipped, and every other target is cast to ItemGrid. The tooltip is
               // re-enabled only when one exists, and the menu uses the grid's current page and
               // cursor.
               if (target.kind != 8) {
                   ShopController.getInstance();
                      ShopController.showItemTip(target.kind, (ItemGrid)target);
                   if (GameContext.screen.tooltip != null) {
                       GameContext.screen.tooltip.setEnabled(true);
                   }

                    ShopController.getInstance();
                    ItemGrid grid;
                    ItemGrid grid1;
                   ShopController.buildItemMenu((ItemGrid)target, (grid = (ItemGrid)target).currentPage, (grid1 = (ItemGrid)target).cursor);
               }
               break;
           case 196620:
               // Runs only when selectedIndex is 94 and the target is not kind 20; the target's
               // kind goes to updateTooltip along with the player's target.
               if (target.kind != 20 && form.selectedIndex == 94) {
                   MessageHandler.getInstance().updateTooltip(target.kind, PlayerCharacter.getInstance().target);
                   return;
               }
               break;
           case 262157:
               if (target.kind != 20 && form.selectedIndex == 85) {
                  // The target's kind doubles as its child-list position, here naming the Button
                  // that receives the equip menu.
                  Button button = (Button)form.getChildren().elementAt(target.kind);
                   MessageHandler.getInstance();
                   MessageHandler.addEquipMenu(button);
                   MessageHandler.getInstance().updateTooltip(target.kind, PlayerCharacter.getInstance().skillGrid);
                   return;
               }
               break;
           case 589846:
               // Reads selectedIndex from the screen's current form rather than from form. For
               // whichever grid at position 5 or 8 is focused, only row 0 of itemIds and itemNames
               // is read at the cursor. An id of -1 clears the left label, and a null or empty
               // name clears the matching text item at position 4 or 7.
               if (GameContext.screen.currentForm.selectedIndex == 186) {
                      ItemGrid grid = (ItemGrid)form.getChildren().elementAt(5);
                      ItemGrid grid1 = (ItemGrid)form.getChildren().elementAt(8);
                      TextField2 textField = (TextField2)form.getChildren().elementAt(2);
                      TextItem textItem = (TextItem)form.getChildren().elementAt(4);
                      TextItem textItem1 = (TextItem)form.getChildren().elementAt(7);
                       if (grid.focused) {
                          int[] is = grid.itemIds[0];
                          ItemGrid grid2 = grid;
                           if (is[grid.cursor] == -1) {
                               textField.setLeftLabel("");
                           } else {
                               textField.setLeftLabel("查看");
                           }

                        String[] ss = grid.itemNames[0];
                           ItemGrid grid3 = grid;
                           if (ss[grid.cursor] != null) {
                              String[] ss1 = grid.itemNames[0];
                               ItemGrid grid4 = grid;
                               if (!ss1[grid.cursor].equals("")) {
                                  String[] ss2 = grid.itemNames[0];
                                   ItemGrid grid5 = grid;
                                   textItem.setText(ss2[grid.cursor]);
                               } else {
                                   textItem.setText("");
                               }
                               return;
                           } else {
                               textItem.setText("");
                                return;
                           }
                       } else if (grid1.focused) {
                        int[] is = grid1.itemIds[0];
                           ItemGrid grid2 = grid1;
                           if (is[grid1.cursor] == -1) {
                               textField.setLeftLabel("");
                           } else {
                               textField.setLeftLabel("查看");
                           }

                       String[] ss = grid1.itemNames[0];
                           ItemGrid grid3 = grid1;
                           if (ss[grid1.cursor] != null) {
                              String[] ss1 = grid1.itemNames[0];
                               ItemGrid grid4 = grid1;
                               if (!ss1[grid1.cursor].equals("")) {
                                   String[] ss2 = grid1.itemNames[0];
                                   ItemGrid grid5 = grid1;
                                   textItem1.setText(ss2[grid1.cursor]);
                               } else {
                                   textItem1.setText("");
                               }
                               return;
                           } else {
                               textItem1.setText("");
                                return;
                           }
                   }
               }
               break;
           case 720897: {
               TextReader reader = null;
               // Picks the reader that can block updates: selectedIndex 14 to 18 uses position 13,
               // 19 uses 12 and 177 uses 11. Any other value has no reader and never blocks.
               if (form.selectedIndex >= 14 && form.selectedIndex <= 18) {
                   reader = (TextReader)form.getChildren().elementAt(13);
               } else if (form.selectedIndex == 19) {
                   reader = (TextReader)form.getChildren().elementAt(12);
               } else if (form.selectedIndex == 177) {
                   reader = (TextReader)form.getChildren().elementAt(11);
               }

               if (reader != null && reader.visible) {
                   return;
               }

               if (target instanceof TextItem) {
                  TextItem textItem = null;
                  TextItem textItem1 = null;
                   // Selected index 177 uses the pair at positions 9 and 10; every other index
                   // uses the pair at 7 and 8.
                   if (form.selectedIndex != 177) {
                       textItem = (TextItem)form.getChildren().elementAt(7);
                       textItem1 = (TextItem)form.getChildren().elementAt(8);
                   } else {
                       textItem = (TextItem)form.getChildren().elementAt(9);
                       textItem1 = (TextItem)form.getChildren().elementAt(10);
                   }

                   // When moving down onto a hidden text item, focus passes to its partner. If the
                   // partner is hidden too, focus comes back, so with both hidden the first item
                   // ends up focused.
                   if (!textItem.getVisible() && direction == 1) {
                       textItem.setFocused(false, form);
                       textItem1.setFocused(true, form);
                   }

                   if (!textItem1.getVisible() && direction == 1) {
                       textItem1.setFocused(false, form);
                       textItem.setFocused(true, form);
                   }

                   return;
               }
               break;
           }
           case 720898:
               if (form.selectedIndex == 21) {
                   TextReader reader = (TextReader)form.getChildren().elementAt(6);
                  TextReader reader1 = reader;
                   TextReader reader2 = reader;
                   if (reader.visible) {
                       return;
                   }

                  TextItem textItem = (TextItem)form.getChildren().elementAt(4);
                  TextItem textItem1 = (TextItem)form.getChildren().elementAt(5);
                   // Same hidden-item rule as formType 720897, using the pair at positions 4 and
                   // 5.
                   if (!textItem.getVisible() && direction == 1) {
                       textItem.setFocused(false, form);
                       textItem1.setFocused(true, form);
                   }

                   if (!textItem1.getVisible() && direction == 1) {
                       textItem1.setFocused(false, form);
                       textItem.setFocused(true, form);
                   }

                   return;
               }
               break;
           case 786433:
              // Skips target kind 6 and selectedIndex 27. Otherwise the kind gives the grid's
              // child position, and both the item menu and the page text use that grid's current
              // page.
              if (target.kind != 6 && form.selectedIndex != 27) {
                   ItemGrid grid = (ItemGrid)form.getChildren().elementAt(target.kind);
                   ItemMenuHandler.getInstance();
                      ItemGrid grid1 = grid;
                      byte page = grid.currentPage;
                      ItemGrid grid2 = grid;
                   ItemMenuHandler.buildItemMenu(grid, page, grid.cursor);
                   PackController.getInstance();
                   ItemGrid grid3 = grid;
                   PackController.updatePageText(form, grid, grid.currentPage);
               }
               break;
           case 917515: {
                  TextItem textItem = (TextItem)form.getChildren().elementAt(4);
              TextItem textItem1 = (TextItem)form.getChildren().elementAt(5);
               // No reader is checked on this form, so the hidden-item swap applies on every down
               // move.
               if (!textItem.getVisible() && direction == 1) {
                   textItem.setFocused(false, form);
                   textItem1.setFocused(true, form);
               }

               if (!textItem1.getVisible() && direction == 1) {
                   textItem1.setFocused(false, form);
                   textItem.setFocused(true, form);
                   return;
               }
               break;
           }
           case 983811:
               // The tooltip is filled for the target grid unless the form's focused item is kind
               // 7 or the target is kind 4. In those cases any existing tooltip is hidden instead.
               if (form.focusedItem.kind != 7 && target.kind != 4) {
                   MessageHandler.getInstance().updateTooltip(target.kind, (ItemGrid)target);
                   if (GameContext.screen.tooltip != null) {
                       GameContext.screen.tooltip.setEnabled(true);
                       return;
                   }
               } else if (GameContext.screen.tooltip != null) {
                   GameContext.screen.tooltip.setEnabled(false);
                   return;
               }
               break;
           case 2097157:
               // Only a kind 6 target triggers this. An empty, focused list at position 6 hands
               // focus to the input field at position 4.
               if (target.kind == 6) {
                  InputField inputField = (InputField)form.getChildren().elementAt(4);
                  ActionItem actionItem = (ActionItem)form.getChildren().elementAt(6);
                  ActionItem actionItem1 = actionItem;
                  ActionItem actionItem2 = actionItem;
                   if (actionItem.items.size() <= 0) {
                      FocusableWidget actionItem3 = actionItem1;
                       if (actionItem1.focused) {
                           ((ActionItem)actionItem1).setFocused(false, form);
                           inputField.setFocused(true, form);
                       }
                   }

                  FocusableWidget actionItem3 = actionItem1;
                   // The size check keeps selectedRow in range, and the input field takes the
                   // first value of the selected row. For example, three rows with selectedRow 3
                   // leave the field unchanged.
                   if (actionItem1.items.size() > ((ActionItem)actionItem1).selectedRow) {
                       FocusableWidget actionItem4 = actionItem1;
                      FocusableWidget actionItem5 = actionItem1;
                      Vector items = ((ActionItem)actionItem1).items;
                      FocusableWidget actionItem6 = actionItem1;
                       TableRow row;
                       inputField.setText((String)(row = (TableRow)items.elementAt(((ActionItem)actionItem1).selectedRow)).getValues().elementAt(0));
                   }
                   return;
               }
               break;
           case 2555905:
               if (target instanceof ScrollableList) {
                   ScrollableList list;
                   // An inactive, focused list gives focus to the grid at position 4, which is set
                   // only if it is not already focused.
                   if (!(list = ((ScrollableList)target)).active && ((ScrollableList)target).focused) {
                       ((ScrollableList)target).setFocused(false, form);
                       ItemGrid grid;
                       if (!(grid = (ItemGrid)form.getChildren().elementAt(4)).focused) {
                           grid.setFocused(true, form);
                       }

                       return;
                   }
               } else if (target instanceof TextItem) {
                   if (((TextItem)target).focused) {
                       TextField2 textField;
                       (textField = (TextField2)form.getChildren().elementAt(2)).setText("选择");
                       return;
                   }
               } else if (target instanceof ItemGrid && ((ItemGrid)target).focused) {
                   TextField2 textField = (TextField2)form.getChildren().elementAt(2);
                   ItemGrid grid;
                   // The left label is set only when row 0 of stackCounts holds exactly 1 at the
                   // cursor; any other count clears it.
                   if (((ItemGrid)target).stackCounts[0][(grid = (ItemGrid)target).cursor] == 1) {
                       textField.setLeftLabel("选择");
                       return;
                   } else {
                       textField.setLeftLabel("");
                       return;
                   }
               }
      }

   }

   /**
    * True when this widget is focused, or when any of its four links resolves to a child of the
    * screen's current form. The visited flag is not consulted.
    */
   public final boolean hasNeighbor() {
       FocusableWidget self = this;
       if (focused) {
           return true;
       } else {
           for(byte b = 0; b <= 3; ++b) {
               if (this.findNeighbor(GameContext.screen.currentForm, b) != null) {
                   return true;
               }
           }

           return false;
       }
   }

   // Follows the links in one direction past widgets that are not visited; stays on this widget at the end of the chain
   private FocusableWidget findLinked(UiForm form, byte direction) {
       FocusableWidget current = this;

       do {
           // Example: with down links A to B to C, where B is unvisited and C is visited, A jumps
           // straight to C. If C were also unvisited and had no down link, the result would be A
           // itself.
           if ((current = current.findNeighbor(form, direction)) == null) {
               return this;
           }
       } while(!current.visited);

       return current;
   }

   public final boolean isVisited() {
       return this.visited;
   }

   public final void markVisited(boolean value) {
       this.visited = true;
   }

   public final boolean isFocused() {
       return this.focused;
   }

   /**
    * Gaining focus makes this widget the form's focusedItem. Losing focus leaves focusedItem
    * unchanged, which is why navigate clears the old widget before setting the new one.
    */
   public void setFocused(boolean focused, UiForm form) {
       this.focused = focused;
       if (focused && form != null) {
           form.focusedItem = this;
       }

   }

   public boolean isContainer() {
       return false;
   }

   public final short getPosX() {
       return this.posX;
   }

   public final short getPosY() {
       return this.posY;
   }

   public final short getWidth2() {
       return this.width;
   }

   public final short getHeight2() {
       return this.height;
   }

   public byte getState() {
       return this.state;
   }

   public void setState(byte state) {
       this.state = state;
   }

   public final short getLayer() {
       return this.layer;
   }

   public final void setLayer(short layer) {
       this.layer = layer;
   }

   public int getIndex() {
       return this.index;
   }

   public final boolean isEnabled() {
       return this.enabled;
   }

   public final void setEnabled(boolean enabled) {
       this.enabled = enabled;
   }

   public final void centerHorizontally(boolean z) {
       if (z) {
           // Subtraction binds tighter than the shift, so this halves the free space: a 240 pixel
           // screen and a 100 pixel widget give posX 70. A widget wider than the screen gets a
           // negative posX.
           this.posX = (short)(GameContext.screenWidth - this.width >> 1);
      }
   }

   /**
    * A Button being left stores its kind in lastKey. A Button being entered sets phase 1, 2 or 3
    * for kinds 12 to 15, 17 to 21 or 23 to 27; other kinds leave phase unchanged. The gate matches
    * applyState's and reads from's layout.
    */
   public static void recordRegion(FocusableWidget from, FocusableWidget to) {
       switch (from.layout.formType) {
           case -1509949439:
           case 1507329:
              Button2 button2 = (Button2)from.layout.getChildren().elementAt(1);
               if (from.layout.formType != -1509949439 || button2.getSelectedIndex() != 0) {
                   if (from.layout.selectedIndex != 122) {
                       return;
                   }
               }

               if (from instanceof Button) {
                   GamePacketHandler.getInstance().lastKey = from.kind;
               }

               if (to instanceof Button) {
                   if (to.kind >= 12 && to.kind < 16) {
                       GamePacketHandler.getInstance().phase = 1;
                   } else if (to.kind >= 17 && to.kind < 22) {
                       GamePacketHandler.getInstance().phase = 2;
                   } else if (to.kind >= 23 && to.kind < 28) {
                       GamePacketHandler.getInstance().phase = 3;
                   }
               }
      }

   }
}
