import javax.microedition.lcdui.Graphics;

/**
 * 可绘制类，支持更新和绘制
 */
public interface Paintable {
	/**
	 * 更新
	 */
	public void update();
	
	/**
	 * 绘制
	 */
	public void paint(Graphics g);
}
