/*
 * A labeled unit placed in group 5 whose back layer can draw a framed two-line caption for each
 * NPC center stored in TileMap2D, in addition to the inherited sprite. setTarget swaps the
 * animation data it draws. mode decides what appears: mode 0 or 1 draws the sprite and the
 * captions, while any other mode draws only the sprite, and only when GameContext.showAllLabels is
 * set. Caption positions are turned from map into screen coordinates by subtracting the TileMap2D
 * camera offsets.
 */
import javax.microedition.lcdui.Graphics;

/**
 * 标签覆盖层，用于显示游戏中的标签信息
 */
public final class LabelOverlay extends LabeledUnit {
    /**
     * 显示模式
     */
    public byte mode;

    /**
     * 构造函数
     */
    protected LabelOverlay() {
        this.setGroup((byte) 5);
    }

    /**
     * 设置目标动画数据
     * @param target 目标动画数据
     */
    public final void setTarget(AnimationData target) {
        // The inherited anim reference is replaced directly with the given object.
        this.anim = target;
    }

    /**
     * 更新方法，调用父类方法
     */
    public final void update() {
        super.update();
    }

    /**
     * 绘制精灵，根据当前模式决定显示内容
     * @param g 绘制上下文
     * @param x X坐标
     * @param y Y坐标
     */
    public final void drawBack(Graphics g, int x, int y) {
        // An invisible overlay draws nothing, including the NPC captions.
        if (!this.isVisible()) {
            return;
        }

        // 如果全局显示标签标志开启，或者模式为0或1，则调用父类的drawSprite方法
        if (GameContext.showAllLabels || this.mode == 0 || this.mode == 1) {
            super.drawBack(g, x, y);
        }

        // 处理mode为0或1时的特殊显示
        if (this.mode != 0 && this.mode != 1) {
            return;
        }

        // npcCenters[i], npcNames[i] and npcTexts[i] describe the same NPC, and slots with a null
        // center are skipped.
        for (int i = 0; i < TileMap2D.getInstance().npcCenters.length; ++i) {
            // 如果当前NPC中心点存在
            if (TileMap2D.getInstance().npcCenters[i] != null) {
                short nameY;
                short textX;
                short textY;
                short width;
                short nameX;
                // In the bitmap-font path, widths are measured at size 12 and the box height is
                // fixed at 31. The box is as wide as the longer line, and each line is centered on
                // the NPC's x.
                if (GameContext.useBitmapFont) {
                    short nameWidth = (short) TextMetrics.measure(TileMap2D.getInstance().npcNames[i], 12);
                    short textWidth = (short) TextMetrics.measure(TileMap2D.getInstance().npcTexts[i], 12);
                    int padding = 0;
                    width = nameWidth > textWidth ? nameWidth : textWidth;
                    // nameY is the screen x where the name starts; for center x 200, name width 40
                    // and cameraX 50 it is 200 - 20 - 50 = 130.
                    nameY = (short) (TileMap2D.getInstance().npcCenters[i][0] - (nameWidth >> 1) - (TileMap2D.getInstance().cameraX));
                    textX = (short) (TileMap2D.getInstance().npcCenters[i][0] - (textWidth >> 1) - (TileMap2D.getInstance().cameraX));
                    nameX = (short) (TileMap2D.getInstance().npcCenters[i][0] - (width >> 1) - (TileMap2D.getInstance().cameraX));
                    // textY is the center y moved 10 down into screen space; since the box is
                    // drawn from textY - 60, its top is 50 above the NPC center.
                    textY = (short) (TileMap2D.getInstance().npcCenters[i][1] + 10 - (TileMap2D.getInstance().cameraY));
                    g.setColor(4276282);
                    // After the fill, a black outline two pixels outside and a lighter outline one
                    // pixel outside give a double border.
                    g.fillRect(nameX - 2, textY - 60, width + 4, 31);
                    g.setColor(0);
                    g.drawRect(nameX - 4, textY - 62, width + 7, 34);
                    g.setColor(12630426);
                    g.drawRect(nameX - 3, textY - 61, width + 5, 32);
                    Assets.getInstance().cornerSprite.drawTile(g, nameX - 5 - 1, textY - 63 - 1, 0);        // 绘制左上角指示器
                    // Subtracting tileWidth - 1 and tileHeight - 1 makes this tile end at the
                    // box's lower-right area rather than start there.
                    Assets.getInstance().cornerSprite.drawTile(g, nameX - 5 + width + 10 - (Assets.getInstance().cornerSprite.tileWidth - 1), textY - 63 + 31 + 5 - (Assets.getInstance().cornerSprite.tileHeight - 1), 0, 7); // 绘制右下角指示器
                    Draw.drawSmallText(g, TileMap2D.getInstance().npcNames[i], nameY, textY - 59, 16767524);
                    Draw.drawSmallText(g, TileMap2D.getInstance().npcTexts[i], textX, textY - 58 + 12, 16767524);
                    // This skips the system-font layout below.
                    continue;
                }
                // In the system-font path, widths come from GameContext.font and the box height is
                // two line heights plus 7, so lineHeight 16 gives 39.
                short nameWidth = (short) GameContext.font.stringWidth(TileMap2D.getInstance().npcNames[i]);
                short textWidth = (short) GameContext.font.stringWidth(TileMap2D.getInstance().npcTexts[i]);
                short height = (short) ((GameContext.lineHeight << 1) + 7);
                short nameHeight = nameWidth > textWidth ? nameWidth : textWidth;
                // nameX holds the center x only until the offsets below are computed, and flagX
                // holds the center y.
                nameX = TileMap2D.getInstance().npcCenters[i][0];
                short flagX = TileMap2D.getInstance().npcCenters[i][1];
                textX = (short) (nameX - (nameWidth >> 1) - (TileMap2D.getInstance().cameraX));
                short textY2 = (short) (nameX - (textWidth >> 1) - (TileMap2D.getInstance().cameraX));
                nameY = (short) (nameX - (nameHeight >> 1) - (TileMap2D.getInstance().cameraX));
                // From here nameX is the screen y base, center y minus cameraY minus 3. The box
                // top, nameX - 60, is therefore 63 above the center, 13 higher than in the
                // bitmap-font path.
                nameX = (short) (flagX - (TileMap2D.getInstance().cameraY) - 3);
                g.setColor(4276282);
                g.fillRect(nameY - 2, nameX - 60, nameHeight + 4, height);
                g.setColor(0);
                g.drawRect(nameY - 4, nameX - 62, nameHeight + 7, height + 3);
                g.setColor(12630426);
                g.drawRect(nameY - 3, nameX - 61, nameHeight + 5, height + 1);
                Assets.getInstance().cornerSprite.drawTile(g, nameY - 5 - 1, nameX - 63 - 1, 0);  // 绘制左上角指示器
                Assets.getInstance().cornerSprite.drawTile(g, nameY - 5 + nameHeight + 10 - (Assets.getInstance().cornerSprite.tileWidth - 1), nameX - 63 + height + 5 - (Assets.getInstance().cornerSprite.tileHeight - 1), 0, 7); // 绘制右下角指示器
                Draw.drawColorText(g, TileMap2D.getInstance().npcNames[i], textX, nameX - 59, 16767524);
                // The second line sits lineHeight + 1 below the first, matching the 12 + 1 step in
                // the bitmap-font path.
                Draw.drawColorText(g, TileMap2D.getInstance().npcTexts[i], textY2, nameX - 58 + GameContext.lineHeight, 16767524);
            }
        }
    }

    /**
     * 绘制标签方法，当前为空
     * @param g 绘制上下文
     * @param x X坐标
     * @param y Y坐标
     * @param flag 标志位
     */
    public final void drawFacing(Graphics g, int x, int y, byte flag) {
    }

    /**
     * 绘制状态条方法，当前为空
     * @param g 绘制上下文
     * @param x X坐标
     * @param y Y坐标
     */
    public final void drawOverlay(Graphics g, int x, int y) {
    }
}
