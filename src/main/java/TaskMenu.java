/*
 * Builds the context menus of the task screens and turns their choices into network packets. The
 * builder methods attach a MenuBuilder listener to a widget and fill it with labelled command ids.
 * The dispatch and send methods later read the selected row, write a PacketWriter tagged with the
 * command id, and queue it on NetworkClient. Some steps also reset NewbieGuide when it is at a
 * matching command and state. Form children are reached by fixed position, so these methods depend
 * on the order in which each form adds its widgets.
 */
import java.util.Vector;

public final class TaskMenu {
   /**
    * These are parallel arrays: entry i of the labels, ids and kinds forms one command, so all
    * three must keep the same length and order.
    */
   static String[] menuLabels        = { "寻路", "传送", "查看奖励", "共享任务", "放弃任务"};
   private static int[]    menuIds           = { 0x110003, 0x110004, 0x110005, 0x110006, 0x110007};
   private static byte[]   menuTypes         = { 3, 3, 2, 3, 3};
   private static TaskMenu instance=null;
   /**
    * Task id sent with accept and submit requests and compared against statusCodes; no method here
    * assigns it.
    */
   public int menu;
   private int[] optionCodes={702, 685, 681, 689};

public int[] statusCodes={27, 28, 29, 30};


   public static TaskMenu getInstance() {
      if (TaskMenu.instance == null) {
    	  TaskMenu.instance = new TaskMenu();
         }
      return TaskMenu.instance;
      }
   /**
    * Creates a fresh listener on each call. An act_id other than 0x110001 or 0x110002 leaves only
    * the view-items entry.
    */
   public static void showTaskMenu(ActionItem p_button, int act_id) {
      p_button.listener = new MenuBuilder(p_button);
      if (act_id == 0x110001) p_button.listener.addItem("接受任务",0x110001);
      else if (act_id == 0x110002) p_button.listener.addItem("提交任务",0x110002);
  	  p_button.listener.addItem("查看物品", 0x90000002);
      }
   /**
    * Acts only while the detail text at child 4 is showing: it hides that text, refocuses the list
    * at child 3 and restores the left label.
    */
   public static void confirmOperation(UiForm p_form) {
      TextReader NpcDetailText = (TextReader)p_form.getChildren().elementAt(4);
      if (NpcDetailText.visible) {
         NpcDetailText.visible = false;
         ActionItem NpcListView = (ActionItem)p_form.getChildren().elementAt(3);
         NpcListView.setFocused(true, p_form);
         TextField2 SysStringItem = (TextField2)p_form.getChildren().elementAt(2);
         SysStringItem.setLeftLabel("操作");
         GameContext.resetKeys();
         }
      }

   public static void dispatchAction(FocusableWidget p_item, int action_id) {
      switch (action_id) {
         case 0x110001:
         case 0x110002: {
        	 PacketWriter writer = new PacketWriter(action_id);
        	 TaskMenu xmm = getInstance();
             writer.writeInt(xmm.menu);
             NetworkClient.getInstance().queueMessage(writer);
             
             if(((NewbieGuide.getInstance().getCommand()==1)||(NewbieGuide.getInstance().getCommand()==3))&&(NewbieGuide.getInstance().getState()==2)){
				NewbieGuide.getInstance().resetCommand();
            }
            // Accepting closes every open form, while submitting pops only the current one.
            if(action_id==0x110001){
            	GameContext.screen.closeAll();
            }else{

               UiForm NpcDetailForm = p_item.layout;
               NpcDetailForm.popForm();
            }
            break;
         }
         case 0x90000002:{
        	 ActionItem NpcList = (ActionItem)p_item.layout.getChildren().elementAt(4);
             // Column 2 of the selected row holds the text shown in the reader at child 6.
             Vector selectData=((TableRow)NpcList.items.elementAt(NpcList.selectedRow)).getValues();
             String armor=(String)selectData.elementAt(2);
             TextReader arms=(TextReader)p_item.layout.getChildren().elementAt(6);
             p_item.layout.switchSelection((ActionItem)p_item.layout.focusedItem, p_item.layout.focusedItem.kind, arms, 6);
             arms.visible=true;
             arms.setText(armor);
             arms.setFocused(true,p_item.layout);
             TextField2 Title = (TextField2)p_item.layout.getChildren().elementAt(2);
             Title.setLeftLabel(""); 
             break;
         }

      }
   }


    /**
     * Outside guide command 5, state 2 and packet type 0x110008, this returns false even for a
     * code listed in optionCodes.
     */
    public final boolean isInOptionCodes(int code, int optCode){
    	if ((code==0x110008)&&
    	(NewbieGuide.getInstance().getCommand()==5)&&
    	(NewbieGuide.getInstance().getState()==2)){
    		for(int i=0;i<optionCodes.length;i++){
    			if(optCode==optionCodes[i]) return true;
    		}
    	}
    	return false;
    }
    public final boolean isInStatusCodes(FocusableWidget p_item){
    	if(p_item.layout.formType==0x110001){
    		for(int i=0;i<statusCodes.length;i++){
    			if(this.menu==statusCodes[i]) return true;
    		}
    	}
    	return false;
    }
   /**
    * Performs the same detail swap as action 0x90000002, but with the list at child 3 and the
    * reader at child 4, and the switch goes through GameContext.screen.currentForm.
    */
   public static void applyTaskResult(FocusableWidget p_item) {

      ActionItem taskList = (ActionItem)p_item.layout.getChildren().elementAt(3);
      Vector data=((TableRow)taskList.items.elementAt(taskList.selectedRow)).getValues();
      String result=(String)data.elementAt(2);
      TextReader resultText=(TextReader)p_item.layout.getChildren().elementAt(4);
      GameContext.screen.currentForm.switchSelection((ActionItem)p_item.layout.focusedItem, p_item.layout.focusedItem.kind, resultText, 4);
      resultText.visible=true;
      resultText.setText(result);
      resultText.setFocused(true,p_item.layout);
      TextField2 Title = (TextField2)p_item.layout.getChildren().elementAt(2);
      Title.setLeftLabel(""); 
      
     GameContext.resetKeys();
	   }
   

   /**
    * Both cases add all five commands and then remove some by position, highest index first. If
    * removeItem shifts later entries, each lower index still names its original command.
    */
   public static void buildMenu(MenuPanel SysStringItem, int packet_type) {
      switch (packet_type) {
         case 0x110008: {
            MenuItem SysList = (MenuItem)SysStringItem.rows.elementAt(SysStringItem.selectedIndex);
            SysStringItem.listener = new MenuBuilder(SysStringItem);
            SysStringItem.listener.addItemsWithKinds(TaskMenu.menuLabels, TaskMenu.menuIds, menuTypes);
            if (!SysList.selectable) {
                SysStringItem.listener.removeItem(3);
             }
            // The empty branch keeps the first two commands. They are removed unless the item has
            // path data and a selected row, because sendTaskCommand reads flatExtras[selectedRow]
            // for them.
            if(SysList.wrappedText.flatExtras!=null&&SysList.wrappedText.flatExtras.length>0&&SysList.selectedRow!=-1){
            }else{
            	SysStringItem.listener.removeItem(1);
                SysStringItem.listener.removeItem(0);
            }
            break;
         }
         case 0x110009:
            MenuItem SysList2 = (MenuItem)SysStringItem.rows.elementAt(SysStringItem.selectedIndex);
            SysStringItem.listener = new MenuBuilder(SysStringItem);
            SysStringItem.listener.addItemsWithKinds(TaskMenu.menuLabels, TaskMenu.menuIds, menuTypes);
            SysStringItem.listener.removeItem(4);
            SysStringItem.listener.removeItem(3);
            // Unlike type 0x110008, commands 4 and 3 are always added here; the selected option
            // is checked as it is there.
            if(!(SysList2.wrappedText.flatExtras!=null&&SysList2.wrappedText.flatExtras.length>0&&SysList2.selectedRow!=-1)){
         	   SysStringItem.listener.removeItem(1);
               SysStringItem.listener.removeItem(0);
                
            }
      }
   }

   /**
    * Codes 0x110003 and 0x110004 send the selected path string, codes 0x110005 to 0x110007 send
    * the item index as an int, and any other code sends nothing.
    */
   public static void sendTaskCommand(FocusableWidget p_item, int action_id) {
      MenuPanel taskList = (MenuPanel)p_item;
      switch (action_id) {
         case 0x110003:
         case 0x110004: {
        	 MenuItem item = (MenuItem)taskList.items.elementAt(taskList.selectedIndex);
        	 PacketWriter writer = new PacketWriter(action_id);
             writer.writeString(item.wrappedText.flatExtras[item.selectedRow]);
             NetworkClient.getInstance().queueMessage(writer);
             
             // Resets at command 5, state 3, one state later than the check in isInOptionCodes.
             if ((NewbieGuide.getInstance().getCommand() == 5)&&(NewbieGuide.getInstance().getState() == 3)) {
                 NewbieGuide.getInstance().resetCommand();
              }
         	 break;
          }
         case 0x110005:
         case 0x110006:
         case 0x110007: {
        	    MenuItem item = (MenuItem)taskList.items.elementAt(taskList.selectedIndex);
        	    PacketWriter writer = new PacketWriter(action_id);
                writer.writeInt(item.getIndex());
                NetworkClient.getInstance().queueMessage(writer);
          }
      }
   }

   public static void sendSelectedItem(FocusableWidget p_item) {
      ScrollableList QQStringItem = (ScrollableList)p_item;
      // Element 1 of the selected row's item vector must be an Integer; the cast fails otherwise.
      int r = ((Integer)((Vector)((ListItem)QQStringItem.items.elementAt(QQStringItem.selectedIndex)).getItems()).elementAt(1)).intValue();
      MenuBuilder.pushForm();
      PacketWriter writer = new PacketWriter(0x110009);
      writer.writeInt(r);
      NetworkClient.getInstance().queueMessage(writer);
      GameContext.waitingReply = true;
   }

   /**
    * Only the one id below is handled: it sends the menu target's tag as a long and sets
    * waitingReply. Other ids are ignored.
    */
   public static void handleMenuCommand(int cmd_id) {
      switch (cmd_id) {
         case -2146369519: {
            PacketWriter writer = new PacketWriter(0x100001);
            writer.writeLong(ActorManager.getInstance().menuTarget.getTag());
            NetworkClient.getInstance().queueMessage(writer);
            GameContext.waitingReply = true;
         }
      }
   }

}
