/*
 * Shows two logo images in turn on a white screen, then loads soft-key codes and moves to the next
 * scene. update advances a frame counter that switches images every 18 frames, while paint draws
 * the current one; the second logo first opens as two halves sliding apart over five paints.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class SplashScreen implements Paintable
{
  private Image logo = null;
  private short frame;
  private byte stage;
  private byte slideStep = 0;

  public SplashScreen()
  {
    this.logo = Draw.createImageFromPath("/logo/logo0.png");
    this.frame = 0;
    this.stage = 0;
  }

  public final void update()
  {
    this.frame = (short)(this.frame + 1);
    // each logo is shown for 18 frames
    if (this.frame == (this.stage + 1) * 18)
    {
      this.stage = (byte)(this.stage + 1);
      if ((this.stage >= 2) && (this.logo != null))
      {
        this.logo = null;


        GameContext.softKeyCodes = Draw.loadInts("xkeysoft", GameContext.keyNames.length);

        this.slideStep = 0;
        GameContext.setScene((byte)7);
        this.logo = null;

        return;
      }

      // Only stage 1 loads a new image.
      if (this.stage < 2) {
        this.logo = Draw.createImageFromPath("/logo/logo" + this.stage + ".png");
      }
    }

  }

  public final void paint(Graphics g)
  {
    g.setColor(16777215);
    g.fillRect(0, 0, GameContext.screenWidth, GameContext.screenHeight);
    if (this.stage == 1) {
      if (this.logo != null) {
        // the two halves of the second logo slide together from the screen's middle
        if (this.slideStep < 5) {
          g.setClip(0, 0, GameContext.screenWidth, GameContext.screenHeight >> 1);
          // Example: screen height 320 and logo height 100 give a step of 10 pixels, so the top
          // half's top edge moves from 160 up to 120 over steps 0..4.
          g.drawImage(this.logo, GameContext.screenWidth - this.logo.getWidth() >> 1, (GameContext.screenHeight >> 1) - (this.logo.getHeight() >> 1) / 5 * this.slideStep, 0);

          g.setClip(0, GameContext.screenHeight >> 1, GameContext.screenWidth, GameContext.screenHeight);
          // The lower half's bottom edge starts at the middle and moves down by the same step.
          g.drawImage(this.logo, GameContext.screenWidth - this.logo.getWidth() >> 1, (GameContext.screenHeight >> 1) - this.logo.getHeight() + (this.logo.getHeight() >> 1) / 5 * this.slideStep, 0);

          this.slideStep = (byte)(this.slideStep + 1);
          g.setClip(0, 0, GameContext.screenWidth, GameContext.screenHeight);
        }
        else {
          Draw.drawImageTransformed(g, this.logo, GameContext.screenWidth >> 1, GameContext.screenHeight >> 1, 0, 3);
        }
      }

    }
    else if (this.logo != null) {
      Draw.drawImageTransformed(g, this.logo, GameContext.screenWidth >> 1, GameContext.screenHeight >> 1, 0, 3);
    }
  }
}
