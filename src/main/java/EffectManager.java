/*
 * Keeps the list of live ColorRect effects in one shared instance. Callers add effects through
 * either addEffect overload and call purgeFinished each tick to advance every effect and drop
 * finished ones. They draw the list in two passes split by each effect's useAltRange flag, so the
 * two sets can be drawn at different points in the frame.
 */
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public final class EffectManager {
    private static EffectManager instance = null;
    private Vector items = new Vector();

    public static EffectManager getInstance() {
        if (instance == null) {
            instance = new EffectManager();
        }
        return instance;
    }

    public final void purgeFinished() {
        for (int i = 0; i < this.items.size(); i++) {
            ColorRect effect = (ColorRect) this.items.elementAt(i);
            effect.update();
            // A phase of 0 after update marks the effect as finished.
            if (effect.getPhase() == 0) {
                this.items.removeElement(effect);
            }
        }
    }

    public final void drawActive(Graphics graphics) {
        for (int i = 0; i < this.items.size(); i++) {
            ColorRect effect = (ColorRect) this.items.elementAt(i);
            // drawActive and drawInactive test opposite values of useAltRange, so between them
            // they cover every effect once.
            if (effect.useAltRange) {
                effect.render(graphics);
            }
        }
    }

    public final void drawInactive(Graphics graphics) {
        for (int i = 0; i < this.items.size(); i++) {
            ColorRect effect = (ColorRect) this.items.elementAt(i);
            if (!effect.useAltRange) {
                effect.render(graphics);
            }
        }
    }

    public final void addEffect(short screenY, byte overlay, short screenX, short type, byte delay, Actor2 actor, boolean loop, byte flag) {
        // Effects for actors in group 2 are skipped unless GameContext.showEffects is set.
        if (actor.getGroup() != 2 || GameContext.showEffects) {
            ColorRect effect = new ColorRect(screenY, overlay, screenX, type, delay, actor, loop, flag);
            this.items.addElement(effect);
        }
    }

    public final void addEffect(byte type, short x, short y, byte sizeW, Actor2 actor, boolean isTarget, byte layer, byte sizeH, short duration, byte yellowElement) {
        if (actor.getGroup() != 2 || GameContext.showEffects) {
            // This overload always passes false for the effect's boolean argument.
            ColorRect effect = new ColorRect(type, x, y, sizeW, actor, false, layer, sizeH, duration, yellowElement);
            this.items.addElement(effect);
        }
    }
}
