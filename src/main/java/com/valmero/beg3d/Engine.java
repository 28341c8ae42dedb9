/*
 * Runs a tile-based first-person game: a loop thread reads movement flags set by key handlers,
 * moves the player with collision, animates doors, passes the camera to the renderer and repaints.
 * Positions are 16.16 fixed point with 32 units per tile and 64 tiles per map row, and angles wrap
 * over 1024 steps. action and updateDoors are synchronized, so a key press and a loop update don't
 * change door states at once.
 */
package com.valmero.beg3d;

import javax.microedition.lcdui.Display;

public final class Engine {
   private Display display;
   private Renderer renderer;
   private GameScreen gameScreen;
   private World world;
   
   /**
    * 16.16 fixed point; shifting right by 21 gives the tile index.
    */
   private int playerX, playerY, playerA;
   
   private EngineThread thread;
   
   private int activeDoors;
   
   /**
    * Set by GameScreen key handlers and read each frame by the loop thread.
    */
   public boolean moveForward, moveBackward, turnLeft, turnRight;
   
   public Engine(Display display) {
      System.out.println("Beg3D engine started");
      
      playerX = 0x100 << 16;
      playerY = 0x100 << 16;
      playerA = 700;
      
      // The texture directory loads before the world, the renderer gets the loaded world, and the
      // screen wraps the renderer.
      Texture.loadDirectory();
      world = new World();
      loadWorld("test.map");
      
      this.display = display;
      
      renderer = new Renderer(this);
      renderer.setWorld(world);
      gameScreen = new GameScreen(this, renderer);
      
      display.setCurrent(gameScreen);
   }
   
   public void start() {
      thread = new EngineThread(this);
      thread.start();
   }
   
   /**
    * Clears the loop flag so the thread exits after its current frame; thread stays null until
    * start is called.
    */
   public void stop() {
      EngineThread.setRunning(thread, false);
   }
   
   public void loadWorld(String map) {
      world.load(map);
      // Places the player at the tile centre: tile 3 gives 3*32+16 = 112 units, then <<16 moves it
      // into fixed point.
      playerX = (((world.playerX << 5) + 0x10) << 16);
      playerY = (((world.playerY << 5) + 0x10) << 16);
      playerA = 512;
   }
   
   public synchronized void action() {
      // only doors right now
      int x = (playerX + LUT.cos[playerA & 1023]*30) >> 21;
      int y = (playerY + LUT.sin[playerA & 1023]*30) >> 21;
      int doorIdx = (y << 6) + x;
      if (world.tile[doorIdx] != null && (world.tile[doorIdx].type == WorldTile.HDOOR ||
            world.tile[doorIdx].type == WorldTile.VDOOR))
      {
         // open door
         Door door = null;
         // need to find correctly closed one
         for (int i=0; i<world.doors; i++) {
            if (world.door[i].tile == world.tile[doorIdx] &&
                  world.door[i].state == 0)
            {
               door = world.door[i];
               break;
            }
         }
         // No closed door on that tile, because it is already moving or open, so the press falls
         // through to fire.
         if (door == null) {
            fire();
            return;
         }
         
         // Door states: 0 closed, 3 opening, 1 open, 2 closing; updateDoors advances them.
         door.state = 3;
         door.slide = 0;
         activeDoors++;
      } else {
         fire();
      }
   }
   
   public void fire() {
      
   }
   
   public void movePlayer(int dX, int dY, int cycle) {
      // Caps the pushback retries at 16 passes.
      if (cycle == 16)
         return;
      
      int oX = playerX;
      int oY = playerY;
      
      int mtx, mty;
      
      boolean redo = false;
      
      playerX += dX;
      int collisionID;
      // collisionID is a tile index with the column in the low 6 bits and the row above; <<21
      // gives its fixed-point corner, e.g. 130 is column 2, row 2, corner at 64 units.
      if ((collisionID=world.collisionAt(playerX >> 16, playerY >> 16)) > -1) {
         mtx = (collisionID & 63) << 21;
         mty = (collisionID >> 6) << 21;
         // The step is undone, and the retry delta aims 12 units (3*4) before the tile if the
         // player's coordinate is below the corner, otherwise at the far edge 32 units (8*4) past
         // the corner.
         playerX = oX;
         // TODO compensate for fixed point error
         if (playerX < mtx) {
            dX = (mtx - (3*(1 << 18))) - playerX;
         } else {
            dX = (mtx + (8*(1 << 18))) - playerX;
         }
         redo = true;
      } else {
         dX = 0;
      }
      // Y is tried at the new X, so a block on one axis doesn't stop sliding along the other.
      playerY += dY;
      if ((collisionID=world.collisionAt(playerX >> 16, playerY >> 16)) > -1) {
         mtx = (collisionID & 63) << 21;
         mty = (collisionID >> 6) << 21;
         playerY = oY;
         if (playerY < mty) {
            dY = (mty - (3*(1 << 18))) - playerY;
         } else {
            dY = (mty + (8*(1 << 18))) - playerY;
         }
         redo = true;
      } else {
         dY = 0;
      }
      
      if (redo) {
         movePlayer(dX, dY, cycle+1);
      }
   }
   
   public synchronized void updateDoors(int delta) {
      for (int i=0; i<world.doors; i++) {
         Door door = world.door[i];
         if (door.state == 3) {
            //opening
            door.slide += delta*3000;
            // 1900544 is 29<<16, a slide of 29 units; at delta 16 each frame adds 48000, so
            // opening takes 40 frames.
            if (door.slide >= 1900544) {
               door.slide = 1900544;
               door.state = 1;
               door.tick = 0;
               // make collidable
               door.tile.type += 63;
            }
            door.tile.slide = (byte)(door.slide >> 16);
         } else if (door.state == 1) {
            // Ticks at a third of the slide rate, so at delta 16 about 119 frames pass before the
            // door tries to close.
            door.tick += delta*1000;
            if (door.tick > 1900544) {
               //closing
               // start closing if nobody is here
               // TODO closing still fugly...
               if (((playerY>>21) << 6) + (playerX>>21) == door.tileIdx) {
                  // Holding tick at the limit repeats the check each frame until the player leaves
                  // the door tile.
                  door.tick = 1900544;
               } else {
                  door.state = 2;
                  // make non-collidable
                  door.tile.type -= 63;
               }
            }
         } else if (door.state == 2) { 
            door.slide -= delta*3000;
            if (door.slide <= 0) {
               door.slide = 0;
               door.state = 0;
               activeDoors--;
            }
            door.tile.slide = (byte)(door.slide >> 16);
         }
      }
   }
   
   private static final class EngineThread extends Thread {
      /**
       * lastMillis is set only after a processed frame, so each delta spans the whole previous
       * frame.
       */
      private long lastMillis;
      private int totalTime, derr;
      private volatile boolean running;
      private final Engine engine;
      public EngineThread(Engine engine) {
         this.engine = engine;
         lastMillis = System.currentTimeMillis();
         totalTime = 0;
         derr = 0;
         running = true;
      }
      public void run() {
         while (running) {
            long millis = System.currentTimeMillis();
            int delta = (int)(millis - lastMillis);
            // Busy-waits until a 16 ms frame has passed, so delta is always at least 16.
            if (delta < 16) {
               // wait until a frame's time has passed
               continue;
            }
            totalTime += delta;
            
            if (engine.turnLeft) {
               // The HUD is null until the first paint; turning bobs it only while the player
               // stands still.
               if (engine.gameScreen.hud != null && !engine.moveForward && !engine.moveBackward) {engine.gameScreen.hud.bob(delta >> 1);}
               // Turns delta*3/8 steps, 6 for a 16 ms frame; playerA is masked with 1023 wherever
               // it is used.
               engine.playerA -= (delta >> 2) + (delta>>3);
            }
            if (engine.turnRight) {
               if (engine.gameScreen.hud != null && !engine.moveForward && !engine.moveBackward) {engine.gameScreen.hud.bob(delta >> 1);}
               engine.playerA += (delta >> 2) + (delta>>3);
            }
            if (engine.moveForward) {
               int oldPX = engine.playerX;
               int oldPY = engine.playerY;
               engine.movePlayer(LUT.cos[engine.playerA & 1023]*delta / 6,
                     LUT.sin[engine.playerA & 1023]*delta / 6, 0);
               // Bobs only if the position actually changed, so pushing into a wall keeps the
               // weapon still.
               if (engine.gameScreen.hud != null && (oldPX != engine.playerX || oldPY != engine.playerY)) {
                  engine.gameScreen.hud.bob(delta);
               }
            }
            if (engine.moveBackward) {
               int oldPX = engine.playerX;
               int oldPY = engine.playerY;
               engine.movePlayer(-(LUT.cos[engine.playerA & 1023]*delta) / 6,
                     -(LUT.sin[engine.playerA & 1023]*delta) /6, 0);
               if (engine.gameScreen.hud != null && (oldPX != engine.playerX || oldPY != engine.playerY)) {
                  engine.gameScreen.hud.bob(delta);
               }
            }
            if (engine.activeDoors > 0) {engine.updateDoors(delta);}
            
            
            
            // Only the integer part of the 16.16 fixed-point position goes to the renderer.
            engine.renderer.setCamera(engine.playerX>>16, engine.playerY>>16, engine.playerA);
            // A failing repaint is logged so the loop keeps running.
            try {
               engine.gameScreen.repaint();
            } catch (Exception e) {e.printStackTrace();}
            
            
            
            lastMillis = millis;
         }
      }
      
      // Sets the loop flag of the given thread; returns the value set
      static boolean setRunning(EngineThread thread, boolean value) {
         thread.running = value;
         return value;
      }
   }
}
