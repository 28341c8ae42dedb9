/*
 * Checks that destroyApp ends the engine's thread, joining for up to two seconds before asserting
 * it has stopped.
 */
package com.valmero.beg3d;

import static org.junit.Assert.*;

import org.junit.Test;

public class ExitTest {
   @Test
   public void destroyAppStopsTheEngineThread() throws Exception {
      Game3D game = Phone.start();
      Thread thread = (Thread) Phone.get(game.engine, "thread");
      assertTrue(thread.isAlive());
      game.destroyApp(true);
      thread.join(2000);
      assertFalse(thread.isAlive());
   }
}
