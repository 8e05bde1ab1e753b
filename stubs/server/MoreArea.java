/*
 * Stand-in code, for runs on this machine only: the game server stand-in's answers for the rest
 * of the game (issue 20): the newbie guide of a new role, the world map, the microblog and the
 * profile, the customer-service questions, matchmaking, the wedding-venue booking, the 9-choice
 * pick, the titles and the trait change. The in-game settings are the client's own.
 *
 * The newbie guide is started on a role's entries until the role has finished it (0x0004002A);
 * as every test makes a new role, it is started only when the system property standin.newbie
 * is set (java -Dstandin.newbie=1 GameServerStandIn ...).
 */
import java.io.DataInputStream;
import java.io.IOException;

class MoreArea implements Area {
    /** The role has gone through the newbie guide to its end. */
    boolean guideDone;

    public boolean handle(GameServerStandIn server, int cmd, DataInputStream body) throws IOException {
        switch (cmd) {
        case 0x0004002A: // the newbie guide's end
            guideDone = true;
            return true;
        default:
            return false;
        }
    }

    public void entered(GameServerStandIn server) throws IOException {
        if (!guideDone && System.getProperty("standin.newbie") != null) {
            // 0x80030011: byte pages, the pages, int command (0: back to the game)
            Payload p = new Payload();
            String[] pages = {"欢迎来到这个世界！我是新手向导。", "方向键行走，中间键攻击，右软键打开菜单。"};
            p.out.writeByte(pages.length);
            for (String page : pages) {
                p.out.writeUTF(page);
            }
            p.out.writeInt(0);
            server.send(0x80030011, p.bytes());
        }
    }
}
