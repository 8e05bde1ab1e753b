/*
 * An actor whose constructor sets state 6 and whose two draw methods paint nothing.
 */
import javax.microedition.lcdui.Graphics;

public final class BlankWidget extends Actor {

   public BlankWidget() {
      this.setState((byte)6);
      }

   public final void drawBack(Graphics g, int sx, int sy) {
      }

   public final void drawFacing(Graphics g, int sx, int sy, byte alpha) {
      }
   }
