/*
 * Stand-in code, for runs on this machine only: the skills area of the game server stand-in. It
 * answers the skill tree (two pages), adding points, the hotkeys set from the tree (the bar that
 * GameServerStandIn keeps) and gathering: the start map's NPC offers 采矿, which starts a
 * gathering the stand-in ends after a while with ore put in the bag, unless the player stops it.
 *
 *   NPC option 采矿                 -> 0x8017000C start (short ms of one round of the animation)
 *   (GATHER_MS later)               -> 0x8017000E stop, 0x80090002 the ore's slot in the bag
 *   0x0017000D the player's stop    -> the gathering ends with nothing gathered
 */
import java.io.DataInputStream;
import java.io.IOException;

class SkillArea implements Area {
    /** How long a gathering takes, and one round of its animation. */
    static final int GATHER_MS = 3000;
    static final int ROUND_MS = 1000;
    /** The gathering going on (a new one replaces it), null when none. */
    private Object gathering;

    public void entered(GameServerStandIn server) throws IOException {
        server.npcOptions.put("采矿", new Action() {
            public void run(GameServerStandIn s) throws IOException {
                gather(s);
            }
        });
    }

    public boolean handle(GameServerStandIn server, int cmd, DataInputStream body) throws IOException {
        switch (cmd) {
        case 0x0017000D: // the player stopped gathering
            gathering = null;
            return true;
        default:
            return false;
        }
    }

    private void gather(final GameServerStandIn server) throws IOException {
        final Object mine = new Object();
        gathering = mine;
        server.send(0x80020003, new byte[0]);
        Payload p = new Payload();
        p.out.writeShort(ROUND_MS);
        server.send(0x8017000C, p.bytes());
        Thread done = new Thread() {
            public void run() {
                try {
                    Thread.sleep(GATHER_MS);
                    if (gathering != mine) {
                        return;
                    }
                    gathering = null;
                    server.send(0x8017000E, new byte[0]);
                    Bag.Item ore = null;
                    for (Bag.Item item : server.bag.pages[2]) {
                        if (item != null && item.kind == 301 && item.count < item.quantity) {
                            ore = item;
                            break;
                        }
                    }
                    if (ore == null) {
                        ore = server.bag.add(2, "铁矿石", 301, 0);
                        if (ore == null) {
                            return;
                        }
                        ore.tooltip = "铁矿石\n炼化装备的材料";
                    }
                    ore.count++;
                    server.send(0x80090002, server.bag.changed(new int[][] {{ore.page, ore.slot}}));
                } catch (Exception e) {
                    System.out.println("gathering: " + e);
                }
            }
        };
        done.setDaemon(true);
        done.start();
    }
}
