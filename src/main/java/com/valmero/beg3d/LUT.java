package com.valmero.beg3d;

/**
 * Angle tables, 1024 entries to a full turn, in 16.16 fixed point. Entry a holds the value at the
 * middle of its step, a + 0.5, so no entry is 0 and tan stays finite at 256 and 768.
 */
public final class LUT {
   public static final int[] sin = new int[1024];
   public static final int[] cos = new int[1024];
   public static final int[] tan = new int[1024];
   
   static {
      for (int a = 0; a < 1024; a++) {
         double r = Math.PI * (2 * a + 1) / 1024;
         sin[a] = (int)(Math.sin(r) * 65536);
         cos[a] = (int)(Math.cos(r) * 65536);
         tan[a] = (int)(Math.tan(r) * 65536);
      }
   }
}
