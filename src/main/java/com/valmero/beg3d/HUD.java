/*
 * Layout sizes, bobbing and overlay drawing that GameScreen uses around the rendered view.
 */
package com.valmero.beg3d;

import javax.microedition.lcdui.Graphics;

public abstract class HUD {
   public abstract int displayTop();
   public abstract int topHUDHeight();
   public abstract int bottomHUDHeight();
   public abstract void bob(int delta);
   public abstract void draw(Graphics g);
}
