/**
 * The player inspected from a player list (the 查看 command, 196620, of the friend, team, guild
 * and chat lists). The requests made on that player's equipment form name this player while
 * PlayerInfoPanel is not active.
 */
public final class PlayerListPanel {
    private static PlayerListPanel instance;

    /** Id of the inspected player, as the item requests send it. */
    public int playerId;

    private PlayerListPanel() {
    }

    public static PlayerListPanel getInstance() {
        if (instance == null) {
            instance = new PlayerListPanel();
        }
        return instance;
    }

    /** Records a player inspected from a list; the scene's inspection no longer applies. */
    public static void inspect(long id) {
        // Only the low 32 bits of the id are kept.
        getInstance().playerId = (int) id;
        // Clearing the scene flag makes the item requests name this list's player instead.
        PlayerInfoPanel.getInstance().isActive = false;
    }
}
