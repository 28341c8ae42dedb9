package com.valmero.beg3d;

import static org.junit.Assert.*;

import org.junit.Test;

public class RendererTest {
   @Test
   public void everyAngleDrawsEveryColumn() {
      Texture.loadDirectory();
      World world = new World();
      world.load("test.map");
      Renderer renderer = new Renderer(null);
      renderer.setWorld(world);
      renderer.setRendererSize(176, 167);
      for (int a = 0; a < 1024; a++) {
         int[] buffer = new int[176 * 167];
         renderer.setCamera(10 * 32 + 16, 3 * 32 + 16, a);
         renderer.render(buffer);
         // In a closed room every ray hits, so the middle row is all wall or actor texels.
         for (int x = 0; x < 176; x++) {
            assertEquals("angle " + a + " column " + x, 0xff, buffer[83 * 176 + x] >>> 24);
         }
      }
   }
}
