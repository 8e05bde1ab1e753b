/*
 * Loads sounds as MMAPI players and plays them while the static enabled flag is set. load builds
 * one realized and prefetched Player per resource path and MIME type. play stops the player last
 * started if it is still running, then restarts player 0 from the beginning.
 */
import javax.microedition.media.Manager;
import javax.microedition.media.Player;

final class SoundPlayer {
    public static boolean enabled = false;
    private static SoundPlayer instance = null;
    private Player[] players = null;
    /**
     * Index of the player last started, or -1 once it is found no longer running; it starts at 0.
     */
    private int currentIndex;

    public SoundPlayer() {}

    public static SoundPlayer getInstance() {
        if (instance == null) {
            instance = new SoundPlayer();
        }
        return instance;
    }

    public final void load(String[] resourcePaths, String[] mimeTypes) {
        // Mismatched array lengths leave the previous players untouched.
        if (resourcePaths.length != mimeTypes.length) {
            return;
        }
        this.players = new Player[resourcePaths.length];
        for (int i = 0; i < resourcePaths.length; i++) {
            this.players[i] = createPlayer(resourcePaths[i], mimeTypes[i]);
        }
    }

    private static Player createPlayer(String resourcePath, String mimeType) {
        Player player = null;
        try {
            player = Manager.createPlayer("".getClass().getResourceAsStream(resourcePath), mimeType);
            player.realize();
            player.prefetch();
            return player;
        } catch (Exception e) {
            return player;
        }
    }

    public final void play(int loopCount, int l, int id) {
        try {
            if (!enabled) {
                return;
            }
            if (this.players == null || this.players[0] == null) {
                return;
            }
            if (this.currentIndex != -1) {
                // State 400 is Player.STARTED; a player that has already stopped is forgotten so
                // that it is not stopped again.
                this.currentIndex = this.players[this.currentIndex].getState() == 400 ? this.currentIndex : -1;
            }
            if (this.currentIndex != -1) {
                try {
                    if (this.players[this.currentIndex] != null) {
                        this.players[this.currentIndex].stop();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            // Player 0 is rewound to time 0, set to play once and started, and becomes the current
            // player.
            this.players[0].setMediaTime(0);
            this.players[0].setLoopCount(1);
            this.players[0].start();
            this.currentIndex = 0;
        } catch (Exception e2) {
            e2.printStackTrace();
        }
    }
}
