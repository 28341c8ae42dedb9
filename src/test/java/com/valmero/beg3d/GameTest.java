/*
 * Drives the game started in the emulator: one test samples painted pixels for room, actor and
 * HUD, while others hold keys for set times and read position, angle and door state by reflection
 * through Phone. Each test reloads test.map on the event thread, so every test starts from the
 * same spot. Timed checks accept ranges rather than exact values, since a key hold or sleep only
 * bounds how many engine frames run.
 */
package com.valmero.beg3d;

import static org.junit.Assert.*;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Image;

import org.junit.Before;
import org.junit.Test;

/**
 * The game as a player meets it on the map that ships: started by the emulator, driven by keys.
 */
public class GameTest {
   /**
    * Expected RGB of sampled pixels with no alpha byte, because Phone.pixel masks it off.
    */
   static final int CEILING = 0x37583b, WALL = 0xa07860, ACTOR = 0x28c850;
   static final int FACE = 0xf0b48c, HUDBACK = 0x282878, WEAPON = 0x646478;
   
   Engine engine;
   
   @Before
   public void startAtTheMapStart() throws Exception {
      engine = Phone.start().engine;
      // Loading through serially keeps the reload from landing in the middle of a paint on the
      // event thread.
      Phone.serially(() -> engine.loadWorld("test.map"));
      // The engine's next frame points the renderer's camera at the start.
      Thread.sleep(100);
   }
   
   @Test
   public void startShowsTheRoomAnActorAndTheHud() throws Exception {
      World world = (World) Phone.get(engine, "world");
      assertEquals(2, world.doors);
      assertEquals(1, world.actors);
      // A texture texel keeps its alpha byte, unlike the screen samples below.
      assertEquals(0xff785020, world.door[0].tile.texture.texels[0]);
      
      Image screen = Phone.paint();
      int h = screen.getHeight();
      assertEquals(CEILING, Phone.pixel(screen, 88, 14));
      assertEquals(WALL, Phone.pixel(screen, 2, 100));
      assertEquals(ACTOR, Phone.pixel(screen, 80, 100));
      // Rows near h - 10 fall in the HUD strip at the bottom, so the face and HUD background are
      // sampled there.
      assertEquals(FACE, Phone.pixel(screen, 10, h - 10));
      assertEquals(HUDBACK, Phone.pixel(screen, 60, h - 10));
      assertEquals(WEAPON, Phone.pixel(screen, screen.getWidth() - 5, h - 60));
   }
   
   @Test
   public void scanXMarksItsColumnAndPrintsTheHit() throws Exception {
      Renderer renderer = (Renderer) Phone.get(engine, "renderer");
      PrintStream out = System.out;
      ByteArrayOutputStream printed = new ByteArrayOutputStream();
      System.setOut(new PrintStream(printed, true));
      try {
         // With scanX at 88 the renderer marks that column and prints its ray's hit, so column 87
         // beside it still shows ceiling.
         renderer.scanX = 88;
         Image screen = Phone.paint();
         assertEquals(0xff302c, Phone.pixel(screen, 88, 14));
         assertEquals(CEILING, Phone.pixel(screen, 87, 14));
      } finally {
         // Reset before System.out is restored, so later paints neither mark a column nor print.
         renderer.scanX = -1;
         System.setOut(out);
      }
      assertTrue(printed.toString(), printed.toString().contains("grid = 4,3 isVertical=true"));
   }
   
   int bob() throws Exception {
      // The HUD's bob counter changes while the player moves or turns, so tests compare it before
      // and after.
      return Phone.getInt(Phone.screen().hud, "bobc");
   }
   
   @Test
   public void upAndDownMoveAWallStopsAndThePlayerSlidesWithTheWeaponBobbing() throws Exception {
      int bob = bob();
      Phone.hold(Canvas.UP, 300);
      int x = Phone.x(engine);
      // Holding UP for 300 ms from x 336 must cover more than 30 units westward.
      assertTrue(x + " after UP", x < 336 - 30);
      assertNotEquals(bob, bob());
      Phone.hold(Canvas.DOWN, 150);
      // DOWN is held half as long, so more than 15 units back east is expected.
      assertTrue(Phone.x(engine) + " after DOWN", Phone.x(engine) > x + 15);
      
      // Turned a little and backing into the east wall (x 352): it stops x, and y slides on.
      Phone.hold(Canvas.RIGHT, 150);
      Phone.hold(Canvas.DOWN, 800);
      x = Phone.x(engine);
      // The box stops x at 339, short of the wall at 352, while the earlier turn gives the
      // backward move a y part that keeps sliding.
      assertTrue(x + " at the wall", x >= 330 && x < 352 - 12);
      assertTrue(Phone.y(engine) + " along the wall", Phone.y(engine) > 112 + 20);
   }
   
   @Test
   public void leftAndRightTurnThreeEighthsOfAStepAMillisecond() throws Exception {
      int bob = bob();
      for (int action : new int[] {Canvas.RIGHT, Canvas.LEFT}) {
         int a = Phone.getInt(engine, "playerA");
         long start = System.currentTimeMillis();
         Phone.hold(action, 480);
         long ms = System.currentTimeMillis() - start;
         int turned = Math.abs(Phone.getInt(engine, "playerA") - a);
         // For a hold of 480 ms this accepts 120 to 192 angle steps, that is 480 / 4 up to 180
         // plus 12.
         assertTrue(turned + " in " + ms + " ms", turned >= ms / 4 && turned <= ms * 3 / 8 + 12);
      }
      assertNotEquals(bob, bob());
   }
   
   @Test
   public void fireOpensTheDoorAheadWhichLetsThePlayerThroughAndCloses() throws Exception {
      Door door = ((World) Phone.get(engine, "world")).door[0];
      Phone.hold(Canvas.UP, 1500);
      int x = Phone.x(engine);
      // UP for 1500 ms walks west until the closed door stops the player near x 176.
      assertTrue(x + " at the door", x >= 173 && x < 176 + 3);
      Phone.hold(Canvas.FIRE, 10);
      // After 900 ms the door is fully open: state 1, slide 29 and type VDOOROPEN.
      Thread.sleep(900);
      assertEquals(1, door.state);
      assertEquals(29, door.tile.slide);
      assertEquals(WorldTile.VDOOROPEN, door.tile.type);
      Phone.hold(Canvas.UP, 600);
      // Below 116 the player has passed the door column's west edge at 128 with room for the box.
      assertTrue(Phone.x(engine) + " through the door", Phone.x(engine) < 128 - 12);
      // Polls for up to five seconds for the door to close once the player has left it.
      for (int i = 0; i < 50 && door.state != 0; i++) {
         Thread.sleep(100);
      }
      assertEquals(0, door.state);
      assertEquals(WorldTile.VDOOR, door.tile.type);
   }
}
