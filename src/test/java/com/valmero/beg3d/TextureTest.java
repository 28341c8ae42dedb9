package com.valmero.beg3d;

import static org.junit.Assert.*;

import java.io.File;
import java.lang.reflect.Field;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.file.Files;

import javax.microedition.lcdui.Image;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class TextureTest {
   @Rule
   public TemporaryFolder folder = new TemporaryFolder();
   
   private final StringBuilder bits = new StringBuilder();
   
   /** Appends value in n bits, least significant first, as the texture file packs them. */
   private void put(int n, int... values) {
      for (int value : values) {
         for (int i = 0; i < n; i++) {
            bits.append((value >> i) & 1);
         }
      }
   }
   
   private static URL location(Class<?> c) {
      return c.getProtectionDomain().getCodeSource().getLocation();
   }
   
   @Test
   public void decodesPaletteTexelsAndBothTransparencyKeys() throws Exception {
      // Header: 2-bit indices, 3 wide, 2 high, four palette colours of 6-bit channels.
      put(4, 2);
      put(8, 3);
      put(7, 2);
      put(2, 3);
      put(6, 60, 2, 60);  // near magenta: the 0xffff00ff key
      put(6, 2, 62, 62);  // near cyan: fully transparent 0
      put(6, 58, 2, 60);  // red 232 is not above 235: opaque
      put(6, 10, 20, 30);
      put(2, 0, 1, 2, 3, 3, 0);
      // The directory: one entry, id 7 at offset 0.
      byte[] grr = new byte[4 + (bits.length() + 7) / 8];
      grr[0] = 1;
      grr[1] = 7;
      for (int i = 0; i < bits.length(); i++) {
         grr[4 + i / 8] |= (bits.charAt(i) - '0') << (i % 8);
      }
      Files.write(new File(folder.getRoot(), "grr").toPath(), grr);
      
      // A class loader of its own that finds this file as "/grr" before the one that ships.
      URL[] path = {folder.getRoot().toURI().toURL(), location(Texture.class), location(Image.class)};
      Class<?> texture = new URLClassLoader(path, null).loadClass(Texture.class.getName());
      texture.getMethod("loadDirectory").invoke(null);
      Object tex = texture.getMethod("getTexture", int.class).invoke(null, 7);
      
      assertEquals(3, texture.getField("width").getInt(tex));
      assertEquals(2, texture.getField("height").getInt(tex));
      assertArrayEquals(new int[] {0xffff00ff, 0, 0xffe808f0, 0xff285078, 0xff285078, 0xffff00ff},
            (int[]) texture.getField("texels").get(tex));
   }
   
   /** Caches a 3 wide, 2 high texture as the face, its texels column by column as decoded. */
   static void cacheFace(int[] texels) throws Exception {
      Texture tex = new Texture();
      tex.width = 3;
      tex.height = 2;
      tex.texels = texels;
      Field entry = Texture.class.getDeclaredField("entry");
      entry.setAccessible(true);
      for (DirectoryEntry e : (DirectoryEntry[]) entry.get(null)) {
         if (e.id == Texture.FACE) {
            e.texture = tex;
         }
      }
   }
   
   static void assertShows(int[] texels, Image img, int scale) {
      for (int x = 0; x < 3; x++) {
         for (int y = 0; y < 2; y++) {
            assertEquals("x " + x + " y " + y, texels[x * 2 + y] & 0xffffff,
                  Phone.pixel(img, x * scale, y * scale));
         }
      }
   }
   
   @Test
   public void imagesPutEachTexelAtItsXAndYAtSizeAndScaled() throws Exception {
      Phone.start();
      int[] texels = {0xff102030, 0xff405060, 0xff708090, 0xffa0b0c0, 0xffd0e0f0, 0xff302010};
      cacheFace(texels);
      assertShows(texels, Texture.getImage(Texture.FACE), 1);
      cacheFace(texels);
      assertShows(texels, Texture.getScaledImage(Texture.FACE, 6, 4), 2);
   }
}
