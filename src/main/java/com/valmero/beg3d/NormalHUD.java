/*
 * Draws a HUD of a face, tiled background strips and a weapon image scaled to the screen height.
 * The weapon sways by a bob counter that the engine advances while the player moves or turns.
 */
package com.valmero.beg3d;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class NormalHUD extends HUD {
   private Image face, back, weapon;

   private int shiftX, shiftY, staticShiftX, staticShiftY;
   private int bobc;
   private int height;
   
   public NormalHUD(int height) {
      face = Texture.getImage(Texture.FACE);
      back = Texture.getImage(Texture.HUDBACK);
      // The weapon is a square half the screen height on a side, e.g. 64x64 at height 128, where
      // the static shifts are 20 and 5.
      weapon = Texture.getScaledImage(Texture.HKNIFE, 64*height/128, 64*height/128);
      this.height = height;
      
      staticShiftX = 20*height/128;
      staticShiftY = 5*height/128;
      bobc = 1447;
      bob(0);
   }
   
   public int displayTop() {
      return 12;
   }
   
   public int topHUDHeight() {
      return 12;
   }
   
   public int bottomHUDHeight() {
      return 30;
   }
   
   public void bob(int delta) {
      bobc += delta;
      shiftX = staticShiftX + (LUT.cos[bobc & 1023] >> 13)*height/192;
      // The vertical sway reads the table at twice the counter, so it runs two cycles for each
      // horizontal cycle.
      shiftY = staticShiftY + (LUT.sin[(bobc << 1) & 1023] >> 14)*height/192;
   }
   
   public void draw(Graphics g) {
      int by = g.getClipHeight()-50;
      g.drawImage(weapon, g.getClipWidth()-weapon.getWidth()+shiftX, by-weapon.getHeight()+shiftY,0);
      for (int i=50; i < g.getClipWidth(); i += 50) {
         g.drawImage(back, i, by, 0);
      }
      g.drawImage(face,0, by,0);
      // TODO draw health etc...
   }
}
