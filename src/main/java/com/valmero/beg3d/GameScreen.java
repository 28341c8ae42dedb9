/*
 * Draws each frame by having the renderer fill an ARGB pixel buffer, blitting it between the HUD
 * bars through DirectGraphics and drawing the HUD on top, and turns key presses into engine flags
 * or actions. paint must run before render, since it supplies the Graphics objects that render
 * uses.
 */
package com.valmero.beg3d;

import com.nokia.mid.ui.DirectGraphics;
import com.nokia.mid.ui.DirectUtils;
import com.nokia.mid.ui.FullCanvas;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

public class GameScreen extends FullCanvas {
   private Renderer renderer;
   private Engine engine;
   
   private Graphics g;
   private DirectGraphics dg;
   
   private int width;
   private int height;
   
   private int rendererHeight;
   private int rendererTop;
   private int buffer[];
   
   public HUD hud;
   
   public GameScreen(Engine engine, Renderer renderer) {
      this.engine = engine;
      this.renderer = renderer;
   }
   
   public void render() {
      // height starts at 0, so the first paint builds the HUD and buffer, and a later size change
      // rebuilds them.
      if (height != getHeight()) {
         width = getWidth();
         height = getHeight();
         // setup hud
         // assume: normal resolution
         hud = new NormalHUD(height);
         
         // With NormalHUD, a 208-pixel screen gives 208-12-30+1 = 167 rows.
         rendererHeight = height - hud.topHUDHeight() -
               hud.bottomHUDHeight() + 1;
         rendererTop = hud.displayTop();
         
         buffer = new int[width*rendererHeight];
         renderer.setRendererSize(width, rendererHeight);
      }
      renderer.render(buffer);
      dg.drawPixels(buffer, false, 0, width, 0, rendererTop, width, rendererHeight, 0, DirectGraphics.TYPE_INT_8888_ARGB);
      hud.draw(g);
   }
   
   public void paint(Graphics g) {
      this.g = g;
      dg = DirectUtils.getDirectGraphics(g);
      render();
   }
   
   protected void keyPressed(int keyCode) {
      int action = getGameAction(keyCode);
      switch (action) {
      case FIRE: engine.action(); break;
      case Canvas.UP: engine.moveForward = true; break;
      case Canvas.DOWN: engine.moveBackward = true; break;
      case Canvas.LEFT: engine.turnLeft = true; break;
      case Canvas.RIGHT: engine.turnRight = true; break;
      }
   }
   
   /**
    * FIRE acts once on press, so release only clears the four movement flags.
    */
   protected void keyReleased(int keyCode) {
      int action = getGameAction(keyCode);
      switch (action) {
      case Canvas.UP: engine.moveForward = false; break;
      case Canvas.DOWN: engine.moveBackward = false; break;
      case Canvas.LEFT: engine.turnLeft = false; break;
      case Canvas.RIGHT: engine.turnRight = false; break;
      }
   }
}
