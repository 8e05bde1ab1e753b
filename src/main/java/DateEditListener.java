/*
 * Handles the two commands of a date entry form. On OK it checks the year, month and day text
 * fields in that order, showing an error alert over the form and stopping at the first failed
 * check. Once every check passes, it marks the controller busy if any field differs from the
 * values the form opened with, writes the date into the selected row of a list on the current
 * screen form, and returns to the game canvas. On cancel it removes both commands from the form
 * and returns to the canvas in full-screen mode without writing anything.
 */
import java.util.Vector;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;

// Listener for the date entry form - validates year, month and day
final class DateEditListener implements CommandListener {
    private final Command okCommand;
    private final TextField yearField;
    /**
     * Only the value 2 is tested here: it turns on the empty-field alerts for each of the three
     * fields.
     */
    private final byte mode;
    private final Form form;
    private final TextField monthField;
    private final TextField dayField;
    /**
     * Values the fields held when the form opened, indexed year 0, month 1, day 2; they are
     * compared by string equality to decide whether the date changed.
     */
    private final String[] originalValues;
    private final Command cancelCommand;

    DateEditListener(Command okCommand, TextField yearField, byte mode, Form form, TextField monthField,
            TextField dayField, String[] originalValues, Command cancelCommand) {
        this.okCommand = okCommand;
        this.yearField = yearField;
        this.mode = mode;
        this.form = form;
        this.monthField = monthField;
        this.dayField = dayField;
        this.originalValues = originalValues;
        this.cancelCommand = cancelCommand;
    }

    public final void commandAction(Command cmd, Displayable d) {
        // Each failing check shows its alert with the form as the next screen, so the user returns
        // to the form with their input intact. The return that follows stops every later check and
        // the write-back.
        if (cmd == okCommand) {
            // Validate year
            if (yearField.getString().equals("") && mode == 2) {
                Alert alert1 = new Alert("错误", "请您输入年份！", null, AlertType.ERROR);
                GameContext.midlet.display.setCurrent(alert1, form);
                return;
            }
            // Years are accepted from 1950 through 2011 inclusive; for example "1949" and "2012"
            // both get the range alert.
            if (Integer.parseInt(yearField.getString()) < 1950
                    || Integer.parseInt(yearField.getString()) > 2011) {
                Alert alert2 = new Alert("错误", "年份输入错误！请输入1950~2011之间的数", null, AlertType.ERROR);
                GameContext.midlet.display.setCurrent(alert2, form);
                return;
            }

            // Validate month
            if (monthField.getString().equals("") && mode == 2) {
                Alert alert3 = new Alert("错误", "请您输入月份！", null, AlertType.ERROR);
                GameContext.midlet.display.setCurrent(alert3, form);
                return;
            }
            if (Integer.parseInt(monthField.getString()) < 1
                    || Integer.parseInt(monthField.getString()) > 12) {
                Alert alert4 = new Alert("错误", "月份输入错误！请输入1~12之间的数", null, AlertType.ERROR);
                GameContext.midlet.display.setCurrent(alert4, form);
                return;
            }

            // Validate day
            if (dayField.getString().equals("") && mode == 2) {
                Alert alert5 = new Alert("错误", "请您输入日号！", null, AlertType.ERROR);
                GameContext.midlet.display.setCurrent(alert5, form);
                return;
            }
            // The day is first held to 1 to 31 whatever the month. The checks below then tighten
            // it for thirty-day months and February, which is why they must come after this one.
            if (Integer.parseInt(dayField.getString()) < 1
                    || Integer.parseInt(dayField.getString()) > 31) {
                Alert alert6 = new Alert("错误", "日号输入错误！请输入 1~31", null, AlertType.ERROR);
                GameContext.midlet.display.setCurrent(alert6, form);
                return;
            }
            // April, June, September and November cap the day at 30, so month 4 with day 31 is
            // rejected while month 5 with day 31 passes.
            if ((Integer.parseInt(monthField.getString()) == 4
                    || Integer.parseInt(monthField.getString()) == 6
                    || Integer.parseInt(monthField.getString()) == 9
                    || Integer.parseInt(monthField.getString()) == 11)
                    && Integer.parseInt(dayField.getString()) > 30) {
                Alert alert7 = new Alert("错误", "日号输入错误！请输入 1~30", null, AlertType.ERROR);
                GameContext.midlet.display.setCurrent(alert7, form);
                return;
            }

            // Leap year validation
            boolean isLeapYear = false;
            // A year is leap if it divides by 400, or divides by 4 but not by 100, since && binds
            // tighter than ||. For example 2000 and 2008 are leap years, while 1900 and 2010 are
            // not.
            if (Integer.parseInt(yearField.getString()) % 400 == 0
                    || Integer.parseInt(yearField.getString()) % 100 != 0
                    && Integer.parseInt(yearField.getString()) % 4 == 0) {
                isLeapYear = true;
            }
            // February allows 28 days in common years and 29 in leap years; for example 2009-2-29
            // fails here, while 2008-2-29 passes both February checks.
            if (Integer.parseInt(monthField.getString()) == 2
                    && Integer.parseInt(dayField.getString()) > 28
                    && !isLeapYear) {
                Alert alert8 = new Alert("错误", "日号输入错误！请输入1~28", null, AlertType.ERROR);
                GameContext.midlet.display.setCurrent(alert8, form);
                return;
            }
            if (Integer.parseInt(monthField.getString()) == 2
                    && Integer.parseInt(dayField.getString()) > 29
                    && isLeapYear) {
                Alert alert9 = new Alert("错误", "日号输入错误！请输入1~29", null, AlertType.ERROR);
                GameContext.midlet.display.setCurrent(alert9, form);
                return;
            }

            // Check if any field changed from original
            if (!yearField.getString().equals(originalValues[0]))
                MicroblogController.getInstance().busy = true;
            // Each field is compared on its own, so one differing value is enough to set the flag.
            // Nothing here clears it, so an unchanged date leaves the flag as it was.
            if (!monthField.getString().equals(originalValues[1]))
                MicroblogController.getInstance().busy = true;
            if (!dayField.getString().equals(originalValues[2]))
                MicroblogController.getInstance().busy = true;

            // Replace the value at index 1 with "YYYY-MM-DD"
            ActionItem actionItem = (ActionItem) GameContext.screen.currentForm.getChildren().elementAt(6);
            // The date goes into the selected row of the list that is child 6 of the current
            // screen form. That child must be an ActionItem, and its selectedRow must index an
            // existing row.
            Vector entries = actionItem.items;
            TableRow row = (TableRow) entries.elementAt(actionItem.selectedRow);
            Vector dataArr = row.getValues();
            // Removing index 1 and then inserting the new string at index 1 keeps the row's size
            // and every other column in its position.
            dataArr.removeElementAt(1);
            // Each part is trimmed but not zero-padded, so year "2008", month "3" and day "7" give
            // "2008-3-7".
            String dateStr = new StringBuffer().append(yearField.getString().toString().trim())
                    .append("-")
                    .append(monthField.getString().toString().trim())
                    .append("-")
                    .append(dayField.getString().toString().trim())
                    .toString();
            row.getValues().insertElementAt(new String(dateStr), 1);

            // Unlike cancel, this path leaves both commands on the form and does not change the
            // canvas full-screen mode.
            GameContext.midlet.display.setCurrent(GameContext.canvas);
        } else if (cmd == cancelCommand) {
            ((Displayable) form).removeCommand(okCommand);
            ((Displayable) form).removeCommand(cancelCommand);
            ((Canvas) GameContext.canvas).setFullScreenMode(true);
            GameContext.midlet.display.setCurrent(GameContext.canvas);
        }
    }
}
