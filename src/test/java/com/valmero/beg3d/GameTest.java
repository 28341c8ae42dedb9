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
   static final int CEILING = 0x37583b, WALL = 0xa07860, ACTOR = 0x28c850;
   static final int FACE = 0xf0b48c, HUDBACK = 0x282878, WEAPON = 0x646478;
   
   Engine engine;
   
   @Before
   public void startAtTheMapStart() throws Exception {
      engine = Phone.start().engine;
      Phone.serially(() -> engine.loadWorld("test.map"));
   }
   
   @Test
   public void startShowsTheRoomAnActorAndTheHud() throws Exception {
      World world = (World) Phone.get(engine, "world");
      assertEquals(2, world.doors);
      assertEquals(1, world.actors);
      assertEquals(0xff785020, world.door[0].tile.texture.texels[0]);
      
      Image screen = Phone.paint();
      int h = screen.getHeight();
      assertEquals(CEILING, Phone.pixel(screen, 88, 14));
      assertEquals(WALL, Phone.pixel(screen, 2, 100));
      assertEquals(ACTOR, Phone.pixel(screen, 80, 100));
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
         renderer.scanX = 88;
         Image screen = Phone.paint();
         assertEquals(0xff302c, Phone.pixel(screen, 88, 14));
         assertEquals(CEILING, Phone.pixel(screen, 87, 14));
      } finally {
         renderer.scanX = -1;
         System.setOut(out);
      }
      assertTrue(printed.toString(), printed.toString().contains("grid = 4,3 isHoriz=true"));
   }
}
