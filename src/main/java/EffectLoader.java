import javax.microedition.lcdui.Image;

/**
 * Loads and holds the graphics and animation tables of the hero, the NPCs, the monsters, the map
 * sprites and the skill effects.
 *
 * Hero data (read once at start-up by StartupScreen):
 * - preload(): the hero image pack /obj/obj.kpk (entries "<n>.png", n = image index) and its
 *   cell offsets /obj/obj.xat (XAT10, one x,y pair per image index).
 * - loadEffects(path): the hero frames (XAD10), shared by every hero actor.
 * - loadGroup(g), g = 1..6: the motions of weapon level g /obj/motion<g>.aad (XAA10), the head and
 *   body diffs /obj/head<g>.axi and /obj/body<g>.axi (XAX10, kept raw) and, for g above 1, the
 *   weapon-level diff /obj/weapon<g>.axd (partial diff, kept raw).
 * Map data (per map, from TileMap2D): the NPC, monster and map-sprite packs and tables, and the
 * tile images. Effect data: the effect image pack /effect/sp.kpk (images).
 */
public final class EffectLoader {

    /**
     * Created on the first getInstance() call.
     */
    private static EffectLoader instance = null;

    /** 1 once the equipment pack of ID 7 + index has been merged into the hero image cache. */
    public static byte[] equipLoaded = new byte[121];
    /** 1 once the weapon pack of that ID has been merged into the hero image cache. */
    public static byte[] weaponLoaded = new byte[128];

    /** Every image index a frame reference can name (bits 0-11). */
    private static final int HERO_IMAGE_SLOTS = 0x1000;

    // hero frames (XAD10), copied by every hero actor
    public short frameTotal;
    public short[][] frameData;
    // hero motions per weapon level 1..6 (XAA10)
    public short[] motionCounts = new short[7];
    /**
     * Index 0 is unused; loadGroup fills 1..6.
     */
    public short[][][] motionData = new short[7][][];
    /** The body part every hero is dressed in first. */
    public byte defaultEquip = 1;
    // raw diff bytes per ID 0..6: head and body (XAX10), weapon level (partial diff, 2..6)
    public byte[][] headData = new byte[7][];
    public byte[][] bodyData = new byte[7][];
    /**
     * Entries 0 and 1 stay null because only levels above 1 read a weapon diff.
     */
    public byte[][] weaponData = new byte[7][];
    /** The hero image cache; slot n holds image n of the hero packs. */
    public Image[] assetsPath;
    /** The hero cells (offset and image per image index), shared by every hero actor. */
    public SpriteEntry[] cells;

    // per-map images, indexed by the pack position that the .afd references name
    public Image[] npcImages = new Image[113];
    public Image[] mobImages = new Image[996];
    public Image[] mapSpriteImages = new Image[61];
    // per-map animation tables, indexed by the sprite number the server sends
    public AnimationData[] npcAnimations = new AnimationData[128];
    /**
     * 128 entries here and in npcAnimations cover every non-negative byte index.
     * mapSpriteAnimations takes only 0 and 1; other indexes throw.
     */
    public AnimationData[] mobAnimations = new AnimationData[128];
    public AnimationData[] mapSpriteAnimations = new AnimationData[2];

    /** The effect images (/effect/sp.kpk), drawn with ColorRect's sp.afd/sp.aad table. */
    public Image[] images;

    private EffectLoader() {
    }

    public static EffectLoader getInstance() {
        if (instance == null) {
            instance = new EffectLoader();
        }
        return instance;
    }

    /**
     * Decodes every "<n>.png" of the pack into cache[n] and into the image of cells[n]. A missing
     * pack changes nothing.
     */
    public static void loadEffect(SpriteEntry[] cells, Image[] cache, String kpkPath) {
        // The index is closed whether or not the open succeeded.
        if (Draw.openResourceIndex(kpkPath) > 0) {
            Draw.loadSpriteImages(cells, cache);
        }
        Draw.closeResourceIndex();
    }

    /** The images of a pack in pack order; null when the pack is missing or broken. */
    public static Image[] loadSpriteSheet(String kpkPath) {
        return Draw.loadImageArray(kpkPath);
    }

    /** Loads the hero image pack and the hero cells. */
    public final void preload() {
        // Gives every 12-bit image index of a frame reference a slot.
        assetsPath = new Image[HERO_IMAGE_SLOTS];
        // The cells are made first (with no image) so that the pack can fill them by index.
        cells = SpriteEntry.loadFrames("/obj/obj.xat", assetsPath);
        // Without cells (a missing or broken .xat) the image cache stays allocated but empty.
        if (cells != null) {
            loadEffect(cells, assetsPath, "/obj/obj.kpk");
        }
    }

    /** Reads the hero frames (XAD10). */
    public final void loadEffects(String afdPath) {
        AnimationData data = new AnimationData();
        data.loadFrames(afdPath);
        // Only the count and the rows are kept; the AnimationData itself is dropped.
        frameTotal = data.frameCount;
        frameData = data.frames;
    }

    /** Reads the motions and the head, body and weapon diffs of group g (1..6). */
    public final void loadGroup(byte g) {
        AnimationData data = new AnimationData();
        data.loadMotions("/obj/motion" + g + ".aad");
        // g indexes arrays of 7, so values outside 0..6 throw. Another call for the same g
        // replaces that level's data.
        motionCounts[g] = data.motionCount;
        motionData[g] = data.motions;
        headData[g] = Draw.readResourceBytes("/obj/head" + g + ".axi");
        bodyData[g] = Draw.readResourceBytes("/obj/body" + g + ".axi");
        // Level 1 is the base the frames were made for; it has no weapon diff.
        if (g > 1) {
            weaponData[g] = Draw.readResourceBytes("/obj/weapon" + g + ".axd");
        }
    }

    /**
     * Frees what loading leaves behind: a pack index that a failed read left open, and the
     * garbage of the read buffers.
     */
    public final void release() {
        Draw.closeResourceIndex();
        System.gc();
    }

    /**
     * Empties the table in place. The array stays, so every holder of it sees the cleared entries.
     */
    public final void clear(AnimationData[] table) {
        if (table == null) {
            return;
        }
        for (int i = 0; i < table.length; i++) {
            table[i] = null;
        }
    }

    /** The images of a pack in pack order; null when the pack is missing or broken. */
    public final Image[] loadImages(String kpkPath) {
        return Draw.loadImageArray(kpkPath);
    }

    public final void loadNpcSprite(byte index, String afdPath, String aadPath) {
        // Replaces any table already at this index.
        npcAnimations[index] = loadAnimation(afdPath, aadPath);
    }

    public final void loadMobSprite(byte index, String afdPath, String aadPath) {
        mobAnimations[index] = loadAnimation(afdPath, aadPath);
    }

    public final void loadMapSprite(byte index, String afdPath, String aadPath) {
        mapSpriteAnimations[index] = loadAnimation(afdPath, aadPath);
    }

    private static AnimationData loadAnimation(String afdPath, String aadPath) {
        AnimationData data = new AnimationData();
        data.loadFrames(afdPath);
        data.loadMotions(aadPath);
        return data;
    }

    /**
     * Decodes the tiles "<id>.png" of ids (ascending, as the pack is) into dest[id]. The pack
     * reader returns the matched entries in the order of ids, each at its pack position.
     */
    public final void loadTileImages(Image[] dest, String kpkPath, short[] ids) {
        // With nothing to load, dest is left untouched.
        if (dest == null || ids == null || ids.length == 0) {
            return;
        }
        if (Draw.openResourceIndex(kpkPath) > 0) {
            byte[][] data = Draw.readImageRecords(ids);
            if (data != null) {
                // k walks ids. A null record takes no id, so the k-th non-null record goes to
                // ids[k].
                int k = 0;
                for (int i = 0; i < data.length && k < ids.length; i++) {
                    if (data[i] == null) {
                        continue;
                    }
                    short id = ids[k++];
                    // Ids outside dest are read but not stored.
                    if (id >= 0 && id < dest.length) {
                        dest[id] = Draw.createImage(data[i]);
                    }
                }
            }
        }
        Draw.closeResourceIndex();
    }
}
