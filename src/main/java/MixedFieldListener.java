/*
 * Handles OK and Cancel for a form of several text fields: OK copies every field into its target,
 * and both commands return to the game canvas in full-screen mode.
 */
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.TextField;

final class MixedFieldListener implements CommandListener {
    // ---- Private fields ----
    private final Command okCommand;
    /**
     * Number of fields read on OK: fields must hold at least this many entries, textTargets at
     * least fieldCount - 1, and stringTargets at least one.
     */
    private final int fieldCount;
    private final TextField[] fields;
    private final InputField[] textTargets;
    private final TextReader[] stringTargets;
    private final Command cancelCommand;

    MixedFieldListener(Command okCmd, int fieldCount, TextField[] fields,
                       InputField[] textTargets, TextReader[] stringTargets,
                       Command cancelCmd) {
        this.okCommand = okCmd;
        this.fieldCount = fieldCount;
        this.fields = fields;
        this.textTargets = textTargets;
        this.stringTargets = stringTargets;
        this.cancelCommand = cancelCmd;
    }

    public final void commandAction(Command command, Displayable displayable) {
        if (command == this.okCommand) {
            // Copy field values: all but the last go to text targets, the last to the first string target
            for (int idx = 0; idx < this.fieldCount; idx++) {
                String value = this.fields[idx].getString();
                // The first fieldCount - 1 values are trimmed, while the last goes to
                // stringTargets[0] untrimmed. With three fields, fields 0 and 1 fill textTargets 0
                // and 1 and field 2 fills the string target.
                if (idx < this.fieldCount - 1) {
                    this.textTargets[idx].setText(value.trim());
                } else {
                    this.stringTargets[0].setText(value);
                }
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
