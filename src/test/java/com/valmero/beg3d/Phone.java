package com.valmero.beg3d;

import java.lang.reflect.Field;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Image;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Starts Game3D in MicroEmulator with no window, once a JVM, and reads its screen and state.
 */
final class Phone {
   static Game3D game;
   
   /** Starts the game and waits until its first screen is current. */
   static Game3D start() throws InterruptedException {
      if (game == null) {
         Headless.main(new String[] {"--appclassloader", "system", Game3D.class.getName()});
         game = (Game3D) MIDletBridge.getCurrentMIDlet();
         for (int i = 0; i < 100 && Display.getDisplay(game).getCurrent() == null; i++) {
            Thread.sleep(50);
         }
      }
      return game;
   }
   
   static GameScreen screen() throws InterruptedException {
      return (GameScreen) Display.getDisplay(start()).getCurrent();
   }
   
   /** Runs r on the event thread, between the engine's repaints, and waits for it. */
   static void serially(Runnable r) throws InterruptedException {
      CountDownLatch done = new CountDownLatch(1);
      Display.getDisplay(start()).callSerially(() -> {
         r.run();
         done.countDown();
      });
      done.await(5, TimeUnit.SECONDS);
   }
   
   static Image paint() throws InterruptedException {
      GameScreen screen = screen();
      Image img = Image.createImage(screen.getWidth(), screen.getHeight());
      serially(() -> screen.paint(img.getGraphics()));
      return img;
   }
   
   static int pixel(Image img, int x, int y) {
      int[] argb = new int[1];
      img.getRGB(argb, 0, 1, x, y, 1, 1);
      return argb[0] & 0xffffff;
   }
   
   /** Holds a key of the given game action for ms milliseconds. */
   static void hold(int gameAction, long ms) throws InterruptedException {
      GameScreen screen = screen();
      int key = screen.getKeyCode(gameAction);
      screen.keyPressed(key);
      Thread.sleep(ms);
      screen.keyReleased(key);
   }
   
   static Object get(Object o, String name) throws Exception {
      Field f = o.getClass().getDeclaredField(name);
      f.setAccessible(true);
      return f.get(o);
   }
   
   static int getInt(Object o, String name) throws Exception {
      return ((Integer) get(o, name)).intValue();
   }
   
   /** The player's whole x and y units. */
   static int x(Engine engine) throws Exception {
      return getInt(engine, "playerX") >> 16;
   }
   
   static int y(Engine engine) throws Exception {
      return getInt(engine, "playerY") >> 16;
   }
}
