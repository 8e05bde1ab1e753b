/**
 * Holds one menu line: its text, an int value, and an enabled flag that starts true.
 */
public final class MenuEntry {
    String text = null;
    int value;
    boolean enabled = true;

    public MenuEntry(ChatScreen screen, String text, int value) {
        this.text = text;
        this.value = value;
    }
}
