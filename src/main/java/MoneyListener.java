/*
 * Handles OK and Cancel on a form of amount fields. On OK each field is read in turn: an empty
 * entry becomes "0", and any amount above limit is cut down to limit. For each non-empty entry,
 * the owner's child at index 10 is set to PlayerCharacter's pathGrid.openTime minus that amount,
 * and the result is held in AnimationController's lastSyncTime. The resulting text goes to the
 * matching target, and both commands return to the game canvas in full-screen mode.
 */
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.TextField;

final class MoneyListener implements CommandListener {
    // ---- Private fields ----
    private final Command okCommand;
    private final int fieldCount;
    private final TextField[] fields;
    /**
     * Largest amount accepted per field; larger entries are replaced by it.
     */
    private final long limit;
    private final UiForm owner;
    private final InputField[] targets;
    private final Command cancelCommand;

    MoneyListener(Command okCmd, int fieldCount, TextField[] fields,
                  long limit, UiForm owner, InputField[] targets,
                  Command cancelCmd) {
        this.okCommand = okCmd;
        this.fieldCount = fieldCount;
        this.fields = fields;
        this.limit = limit;
        this.owner = owner;
        this.targets = targets;
        this.cancelCommand = cancelCmd;
    }

    public final void commandAction(Command command, Displayable displayable) {
        if (command == this.okCommand) {
            // Validate and set all money field values
            for (int idx = 0; idx < this.fieldCount; idx++) {
                String value;
                String confirmText;
                String rawText = this.fields[idx].getString();
                
                // An empty or null field stores "0" and leaves item 10 and lastSyncTime unchanged.
                if (rawText == null || rawText.equals("")) {
                    value = "0";
                } else if (Long.parseLong(rawText) > this.limit) {
                    // Clamp to limit if exceeds
                    confirmText = "" + this.limit;
                    // With openTime 500, limit 300 and an entry of 450, the target gets "300" and
                    // item 10 shows 200.
                    TextItem valuesList = (TextItem)this.owner.getChildren().elementAt(10);
                    AnimationController.getInstance().lastSyncTime = PlayerCharacter.getInstance().pathGrid.openTime;
                    AnimationController.getInstance().lastSyncTime -= Long.parseLong(confirmText);
                    valuesList.setValue(AnimationController.getInstance().lastSyncTime);
                    value = confirmText;
                } else {
                    // Update remaining balance
                    long moneyValue = Long.parseLong(rawText);
                    TextItem valuesList = (TextItem)this.owner.getChildren().elementAt(10);
                    // lastSyncTime is recomputed from openTime for every non-empty field rather
                    // than accumulated, so with several fields item 10 ends up reflecting only the
                    // last non-empty one.
                    AnimationController.getInstance().lastSyncTime = PlayerCharacter.getInstance().pathGrid.openTime;
                    AnimationController.getInstance().lastSyncTime -= Long.parseLong(rawText);
                    valuesList.setValue(AnimationController.getInstance().lastSyncTime);
                    value = "" + moneyValue;
                }
                this.targets[idx].setText(value);
            }
            // Return to game
            Game.canvas.setFullScreenMode(true);
            Game.midlet.display.setCurrent(Game.canvas);
            return;
        }
        // Handle Cancel button
        if (command == this.cancelCommand) {
            Game.canvas.setFullScreenMode(true);
            Game.midlet.display.setCurrent(Game.canvas);
        }
    }
}
