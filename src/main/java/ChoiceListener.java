/*
 * Handles OK and Cancel on a choice form that edits one profile setting. On OK it reads which
 * options are selected and packs them into a bitmask, which is stored in a ProfileForm field
 * picked by settingId. It also builds the options' display text and sets MicroblogController's
 * busy flag when that text differs from the value the form opened with. The text is then written
 * into the selected row of the menu item at itemIndex on the current screen, and the game canvas
 * is shown again. Cancel detaches both commands from the form and returns to the canvas in
 * full-screen mode.
 */
import java.util.Vector;

import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;

final class ChoiceListener implements CommandListener {
    // ---- Private fields ----
    private final Command okCommand;
    /**
     * 1 selects single-choice handling and 2 multiple-choice; any other value leaves the text
     * empty and stores no bitmask.
     */
    private final byte choiceType;
    private final ChoiceGroup choices;
    private final short settingId;
    private final String originalValue;
    /**
     * Index into the current form's children of the ActionItem whose selected row receives the new
     * text.
     */
    private final byte itemIndex;
    private final Command cancelCommand;
    private final Form form;

    ChoiceListener(Command okCmd, byte choiceType, ChoiceGroup choices,
                   short settingId, String originalValue, byte itemIndex,
                   Command cancelCmd, Form form) {
        this.okCommand = okCmd;
        this.choiceType = choiceType;
        this.choices = choices;
        this.settingId = settingId;
        this.originalValue = originalValue;
        this.itemIndex = itemIndex;
        this.cancelCommand = cancelCmd;
        this.form = form;
    }

    public final void commandAction(Command command, Displayable displayable) {
        // Handle OK button
        if (command == this.okCommand) {
            int selectedFlags;        // bitmask of selected options
            String selectedText = "";
            
            // Build selection based on choice type
            if (this.choiceType == 1) {
                // Single choice: text of the last selected option
                selectedFlags = 0;
                // Bit idx is set for each selected option, so with only option 2 selected the
                // stored mask is 4; if several are selected, the text is that of the last one.
                for (int idx = 0; idx < this.choices.size(); idx++) {
                    if (this.choices.isSelected(idx)) {
                        selectedFlags = selectedFlags | (1 << idx);
                        selectedText = this.choices.getString(idx);
                    }
                }
                // Store in gender or occupation field
                switch (this.settingId) {
                    // Only setting ids 1 and 7 store the mask here; any other id leaves
                    // ProfileForm unchanged.
                    case 1: ProfileForm.getInstance().genderIndex = selectedFlags; break;
                    case 7: ProfileForm.getInstance().occupationIndex = selectedFlags; break;
                }
            } else if (this.choiceType == 2) {
                // Multiple choice: comma-separated texts of the selected options
                selectedFlags = 0;
                // Options 0 and 2 selected with texts A and C give mask 5 and text "A,C"; the
                // comma is added only once some text is already present.
                for (int idx = 0; idx < this.choices.size(); idx++) {
                    if (this.choices.isSelected(idx)) {
                        selectedFlags = selectedFlags | (1 << idx);
                        if (!selectedText.equals("")) {
                            selectedText = selectedText + ",";
                        }
                        selectedText = selectedText + this.choices.getString(idx);
                    }
                }
                // Store in hobby or online time field
                switch (this.settingId) {
                    // Only setting ids 6 and 8 store the mask here; any other id leaves
                    // ProfileForm unchanged.
                    case 6: ProfileForm.getInstance().hobbyIndex = selectedFlags; break;
                    case 8: ProfileForm.getInstance().onlineTimeIndex = selectedFlags; break;
                }
            }
            // Mark as changed if the value differs
            if (!selectedText.equals(this.originalValue)) {
                // The comparison uses the joined text, not the bitmask, so reselecting the same
                // options leaves the flag untouched.
                MicroblogController.getInstance().busy = true;
            }
            // Update setting value
            ActionItem menuItem = (ActionItem)GameContext.screen.currentForm.getChildren().elementAt(this.itemIndex);
            ActionItem subItem = menuItem;
            Vector items = menuItem.items;
            subItem = (ActionItem)menuItem;
            // The edited row is the item's currently selected row, and column 1 holds the
            // displayed value. That value is removed and the trimmed new text is inserted at the
            // same position, leaving the other columns in place.
            TableRow detail = (TableRow)items.elementAt(((ActionItem)subItem).selectedRow);
            detail.getValues().removeElementAt(1);
            detail.getValues().insertElementAt(new String(selectedText.trim()), 1);
            // Return to game
            Game.midlet.display.setCurrent(Game.canvas);
            return;
        }
        // Handle Cancel button
        if (command == this.cancelCommand) {
            this.form.removeCommand(this.okCommand);
            this.form.removeCommand(this.cancelCommand);
            Game.canvas.setFullScreenMode(true);
            Game.midlet.display.setCurrent(Game.canvas);
        }
    }
}
