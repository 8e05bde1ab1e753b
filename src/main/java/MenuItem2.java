public final class MenuItem2 {
    String text = null;
    int value;
    boolean enabled = true;

    public MenuItem2(ChatScreen screen, String text, int value) {
        this.text = text;
        this.value = value;
    }
}
