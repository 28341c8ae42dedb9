package com.valmero.beg3d;

import static org.junit.Assert.*;

import java.io.ByteArrayInputStream;

import org.junit.Test;

public class WorldTest {
   static WorldTile at(World world, int x, int y) {
      return world.tile[(y << 6) + x];
   }
   
   @Test
   public void loadSetsDoorTypesChecksActorsAndStart() {
      Texture.loadDirectory();
      World world = new World();
      world.load("test.map");
      
      // A door with open cells left and right stands in a vertical wall, else in a horizontal one.
      assertEquals(WorldTile.VDOOR, at(world, 4, 3).type);
      assertEquals(WorldTile.HDOOR, at(world, 2, 5).type);
      assertEquals(WorldTile.WALL, at(world, 4, 2).type);
      assertEquals(2, world.doors);
      assertSame(at(world, 4, 3), world.door[0].tile);
      assertEquals((3 << 6) + 4, world.door[0].tileIdx);
      
      // A wall is checked along an axis only where a side is open, or beside a door on that axis.
      assertFalse(at(world, 4, 1).hcheck);
      assertTrue(at(world, 4, 1).vcheck);
      assertTrue(at(world, 4, 2).hcheck);
      assertFalse(at(world, 1, 0).vcheck);
      assertTrue(at(world, 1, 5).vcheck);
      assertTrue(at(world, 0, 0).hcheck && at(world, 0, 0).vcheck);
      
      assertNull(at(world, 7, 3));
      assertEquals(1, world.actors);
      assertEquals(7 * 32 + 16, world.actor[0].x);
      assertEquals(3 * 32 + 16, world.actor[0].y);
      assertEquals(10, world.playerX);
      assertEquals(3, world.playerY);
   }
   
   @Test
   public void aBorderedMapLoadsToItsLastCell() throws Exception {
      Texture.loadDirectory();
      byte[] map = new byte[64 * 64 + 2];
      for (int i = 0; i < 64; i++) {
         map[i] = map[(63 << 6) + i] = map[i << 6] = map[(i << 6) + 63] = 1;
      }
      World world = new World();
      world.load(new ByteArrayInputStream(map));
      // Like the first cell, the last is checked on both axes.
      assertTrue(at(world, 63, 63).hcheck && at(world, 63, 63).vcheck);
   }
   
   @Test
   public void roleIsSharedPerIdAndSoIsItsTexture() {
      Texture.loadDirectory();
      assertSame(Role.getRole(100), Role.getRole(100));
      assertNotSame(Role.getRole(100), Role.getRole(101));
      Actor a = new Actor(Role.getRole(100));
      Actor b = new Actor(Role.getRole(100));
      assertNotNull(a.image);
      assertSame(a.image, b.image);
   }
}
