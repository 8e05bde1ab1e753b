/*
 * Stand-in code, for runs on this machine only: one area of the game server stand-in (chat, bag,
 * trade, ...). GameServerStandIn asks each of its areas in turn to answer a request.
 */
import java.io.DataInputStream;
import java.io.IOException;

interface Area {
    /** Answers the request cmd, whose payload body holds; false when the area does not take it. */
    boolean handle(GameServerStandIn server, int cmd, DataInputStream body) throws IOException;

    /** What an option of the NPC's talk menu does (GameServerStandIn.npcOptions). */
    interface Action {
        void run(GameServerStandIn server) throws IOException;
    }

    /** Called once the role has entered the game, after the map and the self record are sent. */
    default void entered(GameServerStandIn server) throws IOException {
    }
}
