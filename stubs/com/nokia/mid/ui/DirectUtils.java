/*
 * Stand-in for Nokia's UI API (com.nokia.mid.ui), which no package registry serves: built on
 * MIDP 2.0's Graphics and mutable images.
 */
package com.nokia.mid.ui;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class DirectUtils {
   public static DirectGraphics getDirectGraphics(Graphics g) {
      return new DirectGraphics(g);
   }
   
   /**
    * A mutable image filled with argb. MIDP 2.0 mutable images are opaque, so an alpha below 0xff
    * blends the colour into the image's white.
    */
   public static Image createImage(int width, int height, int argb) {
      Image img = Image.createImage(width, height);
      int[] pixels = new int[width * height];
      for (int i = 0; i < pixels.length; i++) {
         pixels[i] = argb;
      }
      img.getGraphics().drawRGB(pixels, 0, width, 0, 0, width, height, true);
      return img;
   }
}
