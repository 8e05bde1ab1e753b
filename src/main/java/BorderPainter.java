/*
 * Draws framed UI panels by stacking filled rounded rectangles through Draw.fillRoundRect. Each
 * later fill is painted over the earlier one and inset by one or more pixels, so the uncovered
 * rims of the earlier fills become the visible border rings. Corner radii are derived from the
 * frame height. Some styles also read shared settings from GameContext: the bitmap-font flag, line
 * height, current form type or frame tick. drawAnimatedBorder instead places four copies of one UI
 * image near the corners and shifts them every frame.
 */
import javax.microedition.lcdui.Graphics;

/**
 * BorderPainter类 - 边框绘制类
 * 负责绘制游戏中各种UI组件的边框效果，包括阴影对话框、按钮、指示器、状态框等
 * 通过不同颜色和形状的组合创建3D效果的边框样式
 */
public final class BorderPainter {
    /**
     * Four fills, each one pixel inside the last, leave one-pixel rings around the inner fill, all
     * with radius height/2, so a 20-high frame gets radius 10 and fully rounded ends. When
     * isActive is set, a fifth fill covers the inner area with the tighter radius height/4 and
     * replaces the normal inner color.
     */
    public static final void drawShadowFrame(Graphics graphics, int x, int y, int width, int height, boolean isActive) {
        Draw.fillRoundRect(graphics, x - 2, y - 2, width + 4, height + 4, height / 2, height / 2, 7303799);     // 外层深色
        Draw.fillRoundRect(graphics, x - 1, y - 1, width + 2, height + 2, height / 2, height / 2, 16645631);    // 中层白色
        Draw.fillRoundRect(graphics, x, y, width, height, height / 2, height / 2, 7303799);                     // 中框深色
        Draw.fillRoundRect(graphics, x + 1, y + 1, width - 2, height - 2, height / 2, height / 2, 12299659);    // 内层填充色
        if (isActive) {
            Draw.fillRoundRect(graphics, x + 1, y + 1, width - 2, height - 2, height / 4, height / 4, 15129005); // 激活时的黄色高亮
        }
    }

    /**
     * Three nested fills with radius height/2 - 1 form the body, and an accent strip is then drawn
     * just above the bottom edge.
     */
    public static final void drawButtonFrame(Graphics graphics, int x, int y, int width, int height) {
        Draw.fillRoundRect(graphics, x, y, width, height, height / 2 - 1, height / 2 - 1, 7303799);             // 外框深色
        Draw.fillRoundRect(graphics, x + 1, y + 1, width - 2, height - 2, height / 2 - 1, height / 2 - 1, 12369084);   // 中框灰色
        Draw.fillRoundRect(graphics, x + 2, y + 2, width - 4, height - 4, height / 2 - 1, height / 2 - 1, 16705218);  // 内框浅色
        // With the bitmap font the strip size is fixed at 3, otherwise it scales with line height;
        // lineHeight 22 gives 22*7/22 = 7. The strip's drawn height is accentHeight - 3, so with
        // height 20 and accent 7 it covers y+14 to y+18, while a value of 3 gives a zero-height
        // fill.
        int accentHeight = GameContext.useBitmapFont ? 3 : (GameContext.lineHeight * 7 / 22);
        Draw.fillRoundRect(graphics, x + 3, y + height + 1 - accentHeight, width - 6, accentHeight - 3, accentHeight / 3 + 5, accentHeight / 3 + 5, 15318912); // 底部强调色
    }

    /**
     * The corner radius shrinks as count grows: for height 30 and count 2, thickness is 9 and the
     * radius is 30/9 + 6 = 9. A count of -4 makes thickness 0, and the division then throws
     * ArithmeticException.
     */
    public static final void drawIndicatorFrame(Graphics graphics, int x, int y, int width, int height, int count, boolean isActive) {
        int thickness = (count + 4) * 3 / 2;
        Draw.fillRoundRect(graphics, x - 1, y - 1, width + 2, height + 2, height / thickness + 6, height / thickness + 6, 7303799);     // 外框
        Draw.fillRoundRect(graphics, x, y, width, height, height / thickness + 6, height / thickness + 6, 16645631);                 // 中框
        Draw.fillRoundRect(graphics, x + 1, y + 1, width - 2, height - 2, height / thickness + 6, height / thickness + 6, 7303799);        // 内框
        // Only this last fill changes with isActive; the three rings drawn before it always look
        // the same.
        Draw.fillRoundRect(graphics, x + 2, y + 2, width - 4, height - 4, height / thickness + 6, height / thickness + 6, isActive ? 15129005 : 12299659); // 填充/高亮
    }

    public static final void drawStateFrame(Graphics graphics, int x, int y, int width, int height, boolean isHighlighted, boolean isThin) {
        int color1 = 0;     // 高亮时的填充色
        int color2 = 0;     // 未高亮时的填充色
        // The thick style picks its fill pair from the type of the form currently on screen, while
        // the thin style ignores both colors.
        if (GameContext.screen.currentForm.formType == -1610612733) {    // 特殊状态下使用另一组配色
            color1 = 16705218;
            color2 = 9997424;
        } else {
            color1 = 15129005;
            color2 = 12299659;
        }
        // The thin style stays inside the given rectangle, with its outermost fill at x+1, and
        // uses the small radius height/11. isHighlighted only recolors that outermost ring.
        if (isThin) {     // 细边框样式
            Draw.fillRoundRect(graphics, x + 1, y + 1, width - 2, height - 2, height / 11, height / 11, isHighlighted ? 15966756 : 7303799); // 外层
            Draw.fillRoundRect(graphics, x + 2, y + 2, width - 4, height - 4, height / 11, height / 11, 16645631);                                        // 中层
            Draw.fillRoundRect(graphics, x + 3, y + 3, width - 6, height - 6, height / 11, height / 11, 7303799);                                         // 内层
            Draw.fillRoundRect(graphics, x + 4, y + 4, width - 8, height - 8, height / 11, height / 11, 7891041);                                         // 填充
        } else {     // 厚边框样式
            // The thick style uses radius height/5 and starts one pixel outside the rectangle.
            // isHighlighted only selects the color of the final fill.
            Draw.fillRoundRect(graphics, x - 1, y - 1, width + 2, height + 2, height / 5, height / 5, 7303799);     // 外框
            Draw.fillRoundRect(graphics, x, y, width, height, height / 5, height / 5, 16645631);                      // 中框
            Draw.fillRoundRect(graphics, x + 2, y + 2, width - 4, height - 4, height / 5, height / 5, 7303799);     // 内框
            Draw.fillRoundRect(graphics, x + 1, y + 1, width - 2, height - 2, height / 5, height / 5, isHighlighted ? color1 : color2); // 填充/高亮
        }
    }

    /**
     * Only two fills are drawn, a one-pixel ring outside the rectangle and the body within it,
     * both with radius height/2.
     */
    public static void drawRecessFrame(Graphics graphics, int x, int y, int width, int height) {        // 绘制一个凹陷框
        Draw.fillRoundRect(graphics, x - 1, y - 1, width + 2, height + 2, height / 2, height / 2, 14402670); // 凹陷框外框
        Draw.fillRoundRect(graphics, x, y, width, height, height / 2, height / 2, 4013373);               // 填充色（使用深灰色）
    }

    /**
     * 绘制一个插入框
     * @param graphics 绘图上下文
     * @param x 框的x坐标
     * @param y 框的y坐标
     * @param width 框的宽度
     * @param height 框的高度
     */
    public static void drawInsetFrame(Graphics graphics, int x, int y, int width, int height) {
        // Each fill steps in one pixel, giving three one-pixel rings around the inner fill, all
        // with radius height/7.
        Draw.fillRoundRect(graphics, x, y, width, height, height / 7, height / 7, 1118999);               // 插入框外框（深色）
        Draw.fillRoundRect(graphics, x + 1, y + 1, width - 2, height - 2, height / 7, height / 7, 12630426); // 斜角（较亮的颜色）
        Draw.fillRoundRect(graphics, x + 2, y + 2, width - 4, height - 4, height / 7, height / 7, 14211556); // 另一层斜角（浅色）
        Draw.fillRoundRect(graphics, x + 3, y + 3, width - 6, height - 6, height / 7, height / 7, 4276282);  // 填充色（深色）
    }

    /**
     * 绘制动画边框效果
     * @param graphics 绘图上下文
     * @param x 矩形的x坐标
     * @param y 矩形的y坐标
     * @param width 矩形的宽度
     * @param height 矩形的高度
     * @param offset 偏移量，用于控制动画效果
     */
    public static void drawAnimatedBorder(Graphics graphics, int x, int y, int width, int height, int offset) {
        // currentOffset cycles from 0 to |offset| - 1 as frameTick advances, so with offset 4 the
        // top-left image sits at x+4, x+3, x+2, x+1 and then jumps back to x+4. This slides each
        // corner toward the rectangle's corner and restarts. An offset of 0 makes the modulo throw
        // ArithmeticException.
        int currentOffset = GameContext.frameTick % Math.abs(offset);     // 根据游戏tick和偏移量计算当前动画位置
        Draw.drawImageWithTransform(graphics, Assets.getInstance().uiImages[7], x + offset - currentOffset, y + offset - currentOffset, 0);                               // 左上角
        Draw.drawImageTransformed(graphics, Assets.getInstance().uiImages[7], x + width - offset + currentOffset, y + offset - currentOffset, 2, 24);              // 右上角（水平翻转）
        Draw.drawImageTransformed(graphics, Assets.getInstance().uiImages[7], x + offset - currentOffset, y + height - offset + currentOffset, 1, 36);              // 左下角（垂直翻转）
        Draw.drawImageTransformed(graphics, Assets.getInstance().uiImages[7], x + width - offset + currentOffset, y + height - offset + currentOffset, 3, 40);      // 右下角（水平和垂直翻转）
    }
}
