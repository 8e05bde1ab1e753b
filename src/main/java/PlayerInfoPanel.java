/**
 * The player inspected from the game scene: the actor menu's 查看 (196620) asks the server for
 * that player's equipment form. While isActive is set, the requests made on that form (the item
 * detail of MessageHandler, 983046) name this player; otherwise the player comes from a list
 * (PlayerListPanel).
 */
public final class PlayerInfoPanel {
    private static PlayerInfoPanel instance;

    /** The equipment form on screen was asked for from the game scene. */
    public boolean isActive;
    /** Id of the inspected player, as the item requests send it. */
    public int playerId;

    private PlayerInfoPanel() {
    }

    /**
     * Created on first use; this one shared instance holds the scene's inspection.
     */
    public static PlayerInfoPanel getInstance() {
        if (instance == null) {
            instance = new PlayerInfoPanel();
        }
        return instance;
    }

    /** Records a player inspected from the game scene. */
    public static void inspect(long id) {
        getInstance().isActive = true;
        // Only the low 32 bits of the id are kept, since the item requests send an int.
        getInstance().playerId = (int) id;
    }
}
