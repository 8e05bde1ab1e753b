/*
 * A fixed-height bar that paints up to two framed text labels, one at the left and one
 * right-aligned, plus corner marks at its bottom left and bottom right. setLeftLabel and
 * setRightLabel store both the text and the frame width that paint reads, so labels should be set
 * through them rather than by assigning the public fields. While the newbie guide runs commands 1,
 * 3 or 5 in state 2, the left label's frame blinks.
 */
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public final class TextField2 extends FocusableWidget {

    private boolean hidden = false;

    private int highlightIndex = 0;
    private int cursor = 0;

    // 左右标签属性
    public String leftLabel; // 左侧标签文本
    public String rightLabel; // 右侧标签文本
    public short leftLabelWidth; // 左侧标签的计算宽度
    public short rightLabelWidth; // 右侧标签的计算宽度
    public short barHeight;

    Vector items;
    private byte[] tags;

    public TextField2(byte id, short x, short y, short w, short globalX, UiForm owner, boolean enabled) {

        // The widget is created with zero height and then given barHeight, 18 px.
        super(id, (short) 0, (short) 0, w, (short) 0, owner);
        height = 18;
        this.barHeight = 18; // 左右标签区域的固定高度
        this.width = w;

        this.height = (short) barHeight;

        this.tags = new byte[0];
        items = new Vector();
    }

    public final void paint(Graphics g) {
        // 绘制左侧标签
        if (leftLabel != null && leftLabel.length() > 0) {
            // The frame sits 4 px in from the left edge and 3 px above posY.
            BorderPainter.drawButtonFrame(g, posX + 4, posY + 1 - 4, leftLabelWidth, barHeight);
            // Text starts 12 px inside the frame (11 with the bitmap font) and is centered
            // vertically: with barHeight 18 and 12 px glyphs the offset is (18 - 12) >> 1 = 3,
            // which puts the text at posY - 2.
            if (MainCanvas.useBitmapFont) {
                // 文本垂直居中
                Draw.drawSmallText(g, leftLabel, posX + 4 + 12 - 1, posY + 1 - 6 + (barHeight - 12 >> 1), 6764569);
            } else {
                // 文本垂直居中
                Draw.drawColorText(g, leftLabel, posX + 4 + 12, posY + 1 - 4 + (barHeight - MainCanvas.fontHeight >> 1), 6764569);
            }
        }

        // 绘制右侧标签
        if (rightLabel != null && rightLabel.length() > 0
                && !TaskMenu.getInstance().isInStatusCodes(this)) {
            // The right frame ends 4 px before the bar's right edge, and it is skipped while
            // TaskMenu lists this field among its status codes.
            BorderPainter.drawButtonFrame(g, posX + width - rightLabelWidth - 4, posY + 1 - 4, rightLabelWidth,
                    barHeight);
            if (MainCanvas.useBitmapFont) {
                // 文本垂直居中
                Draw.drawSmallText(g,
                        rightLabel,
                        posX + width - rightLabelWidth - 4 + 12 - 1,
                        posY + 1 - 6 + (barHeight - 12 >> 1),
                        6764569);
            } else {
                // 文本垂直居中
                Draw.drawColorText(g, rightLabel, posX + width - rightLabelWidth - 4 + 12,
                        posY + 1 - 4 + (barHeight - MainCanvas.fontHeight >> 1), 6764569);
            }
        }

        // 绘制左下角和右下角的图标（scrollSprite）
        Assets.getInstance().scrollSprite.drawTile(g, posX, posY + height - Assets.getInstance().scrollSprite.tileHeight, 0, 1);
        // Both corners use tile 0 of scrollSprite, with transform 1 at the bottom left and
        // transform 7 at the bottom right, each aligned to the bar's bottom.
        Assets.getInstance().scrollSprite.drawTile(g, posX + width - Assets.getInstance().scrollSprite.tileWidth,
                posY + height - Assets.getInstance().scrollSprite.tileHeight, 0,
                7);

        // 新手引导：闪烁高亮左侧标签边框
        if (leftLabel != null && leftLabel.length() > 0
                && (NewbieGuide.getInstance().getCommand() == 1
                || NewbieGuide.getInstance().getCommand() == 3
                || NewbieGuide.getInstance().getCommand() == 5)) {
            if (NewbieGuide.getInstance().getState() == 2) {
                // Drawing only on every fourth frame makes the outline, 2 px outside the left
                // frame, blink.
                if (GameContext.frameTick % 4 == 0) {
                    Draw.drawNestedRect(g, posX + 4 - 2, posY + 1 - 4 - 2, leftLabelWidth + 4, barHeight + 4,
                            NewbieGuide.colors);
                }
            }
        }
    }

    /**
     * Entering the field does nothing.
     */
    protected final void onEnter() {
    }

    public final void setLeftLabel(String labelText) {
        this.leftLabel = labelText;
        // 根据字体模式选择计算标签宽度的方法
        if (MainCanvas.useBitmapFont) {
            // Frame width is the text width plus 12 px of padding on each side, less 1, so text 37
            // px wide gives 60.
            leftLabelWidth = (byte) (TextMetrics.textWidth(this.leftLabel, 12) - 1 + 24);
        } else {
            leftLabelWidth = (byte) (MainCanvas.font.stringWidth(this.leftLabel) - 1 + 24);
        }
    }

    public final void setRightLabel(String labelText) {
        this.rightLabel = labelText;
        // 根据字体模式选择计算标签宽度的方法
        if (MainCanvas.useBitmapFont) {
            // Same width rule as the left label.
            rightLabelWidth = (byte) (TextMetrics.textWidth(this.rightLabel, 12) - 1 + 24);
        } else {
            rightLabelWidth = (byte) (MainCanvas.font.stringWidth(this.rightLabel) - 1 + 24);
        }
    }

    /**
     * Font height plus 4, independent of barHeight.
     */
    public static short getPreferredHeight() {
        // 返回文本高度 + 内边距
        return (short) (MainCanvas.fontHeight + 4);
    }

    public final void addItem(byte type, Object data) {
        // Appends the type byte at the end of tags, so it shares its index with the data added to
        // items.
        this.tags = Draw.insertByte(this.tags, this.tags.length, type);
        this.items.addElement(data);
    }

    // Another name of setLeftLabel, as some files call it (README.md, "Names").
    public final void setText(String labelText) {
        setLeftLabel(labelText);
    }
}
