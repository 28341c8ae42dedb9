package com.valmero.beg3d;

import static org.junit.Assert.*;

import java.lang.reflect.Field;

import org.junit.Before;
import org.junit.Test;

/**
 * The rules under the engine loop, called one step at a time with the loop stopped.
 */
public class EngineTest {
   Engine engine;
   
   @Before
   public void stopTheLoopAtTheMapStart() throws Exception {
      engine = Phone.start().engine;
      Thread thread = (Thread) Phone.get(engine, "thread");
      engine.stop();
      thread.join(2000);
      engine.loadWorld("test.map");
   }
   
   void west(int steps) {
      for (int i = 0; i < steps; i++) {
         engine.movePlayer(-(4 << 16), 0, 0);
      }
   }
   
   @Test
   public void movePlayerStopsAtAWallAndSlidesAlongIt() throws Exception {
      // The start (336, 112) is 4 units short of where the east wall, at x 352, stops the box.
      engine.movePlayer(3 << 16, 0, 0);
      assertEquals(339, Phone.x(engine));
      engine.movePlayer(3 << 16, 0, 0);
      assertEquals(339, Phone.x(engine));
      engine.movePlayer(3 << 16, 5 << 16, 0);
      assertEquals(339, Phone.x(engine));
      assertEquals(117, Phone.y(engine));
   }
   
   @Test
   public void doorOpensStaysOpenWhileThePlayerIsInItAndCloses() throws Exception {
      Door door = ((World) Phone.get(engine, "world")).door[0];
      west(40);
      assertEquals(176, Phone.x(engine));
      engine.action();
      assertEquals(3, door.state);
      engine.updateDoors(600);
      assertEquals(3, door.state);
      assertEquals(27, door.tile.slide);
      engine.updateDoors(100);
      assertEquals(1, door.state);
      assertEquals(29, door.tile.slide);
      assertEquals(WorldTile.VDOOROPEN, door.tile.type);
      
      // Only a closed door starts opening.
      engine.action();
      assertEquals(1, door.state);
      
      west(5);
      assertEquals(4, Phone.x(engine) >> 5);
      engine.updateDoors(2000);
      assertEquals(1, door.state);
      
      west(10);
      engine.updateDoors(16);
      assertEquals(2, door.state);
      assertEquals(WorldTile.VDOOR, door.tile.type);
      engine.updateDoors(700);
      assertEquals(0, door.state);
      assertEquals(0, door.tile.slide);
      assertEquals(0, Phone.getInt(engine, "activeDoors"));
   }
   
   @Test
   public void aTurnKeyHeldBeforeTheFirstPaintTurns() throws Exception {
      // As before the first paint: no HUD, and a height that makes the next paint build one.
      GameScreen screen = (GameScreen) Phone.get(engine, "gameScreen");
      Field height = GameScreen.class.getDeclaredField("height");
      height.setAccessible(true);
      screen.hud = null;
      height.setInt(screen, 0);
      engine.turnLeft = true;
      engine.start();
      Thread.sleep(200);
      engine.turnLeft = false;
      assertTrue(((Thread) Phone.get(engine, "thread")).isAlive());
      assertTrue(Phone.getInt(engine, "playerA") < 512);
   }
}
