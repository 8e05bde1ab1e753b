/*
 * Forwards each frame's update and paint calls to the form currently held by GameContext.screen,
 * and does nothing while no form is set.
 */
import javax.microedition.lcdui.Graphics;

/**
 * GameViewDelegate类
 * 该类实现了Paintable接口，负责管理游戏视图的更新和绘制。
 */
public final class GameViewDelegate implements Paintable {
    /**
     * 默认构造函数
     */
    GameViewDelegate() {
    }

    /**
     * 实现Paintable接口的更新方法
     * 在每一帧更新游戏视图状态
     */
    public final void update() {
        // 如果游戏画布有覆盖层，则更新覆盖层
        if (GameContext.screen.currentForm != null) {
            // onEnter is called on every update call, not only when the form first appears.
            GameContext.screen.currentForm.onEnter();
        }
    }

    /**
     * 实现Paintable接口的绘制方法
     * @param g 图形上下文对象，用于执行绘制操作
     */
    public final void paint(Graphics g) {
        // 如果游戏画布有覆盖层，则绘制覆盖层
        if (GameContext.screen.currentForm != null) {
            GameContext.screen.currentForm.paint(g);
        }
    }
}
