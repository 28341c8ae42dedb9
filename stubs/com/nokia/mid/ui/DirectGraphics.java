/*
 * Stand-in for Nokia's UI API (com.nokia.mid.ui), which no package registry serves: ARGB drawing
 * done through MIDP 2.0's Graphics.
 */
package com.nokia.mid.ui;

import javax.microedition.lcdui.Graphics;

public class DirectGraphics {
   /** The one pixel format this stand-in draws: an int per pixel, 0xAARRGGBB. */
   public static final int TYPE_INT_8888_ARGB = 8888;
   
   private final Graphics g;
   
   DirectGraphics(Graphics g) {
      this.g = g;
   }
   
   /**
    * Draws ARGB pixels; the alpha byte only counts when transparency is true. Only manipulation 0
    * and TYPE_INT_8888_ARGB are drawn.
    */
   public void drawPixels(int[] pixels, boolean transparency, int offset, int scanlength,
         int x, int y, int width, int height, int manipulation, int format) {
      g.drawRGB(pixels, offset, scanlength, x, y, width, height, transparency);
   }
   
   /** MIDP colours have no alpha, so the alpha byte is dropped. */
   public void setARGBColor(int argbColor) {
      g.setColor(argbColor & 0xffffff);
   }
}
