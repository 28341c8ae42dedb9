/*
 * Loads a 64 by 64 map into a flat row-major tile array, where index = row * 64 + column and each
 * cell spans 32 world units. While loading it places actors, classifies doors, sets per-axis check
 * flags and builds the door list. collisionAt then tests positions against the loaded tiles, so
 * load must run first.
 */
package com.valmero.beg3d;

import java.io.IOException;
import java.io.InputStream;

public class World
{
  // Lookup table for tiles
  public WorldTile[] tile;
  
  public Actor[] actor;
  public int actors;

  public Door[] door;
  public int doors;
  
  public int playerX, playerY;
  
  public World()
  {
    tile = new WorldTile[64 * 64];
  }
  
  public void load(String filename)
  {
    // The leading slash resolves the name from the classpath root. Read failures are only printed,
    // and the finally block closes the stream either way.
    InputStream in = getClass().getResourceAsStream("/" + filename);
    try {
      load(in);
    }
    catch (IOException e) {
      System.err.println("Cannot load");
    }
    finally {
      try {
        in.close();
      }
      catch (IOException e) {
      }
    }
  }
  
  public void load(InputStream in) throws IOException
  {
    int x = 0, y = 0;

    int i, j, idx, value;
    Role r;
    
    Texture.clearTextureCache();
        
    // Room for 256 actors; actors counts the filled slots.
    actor = new Actor[256];
    actors = 0;
    
    // Reads one byte per cell, with x and y tracking column and row alongside i.
    for (i = 0; i < (64 * 64); i++) {
      value = in.read();
      if (value == 0) {
        tile[i] = null;
      }
      else {
        // Values from 100 upwards place an actor instead of a tile
        if (value >= 100) {
          r = Role.getRole(value);
          tile[i] = null;
          actor[actors] = new Actor(r);
          // Actors sit at the centre of their cell, so cell (3, 2) gives x = 112, y = 80.
          actor[actors].x = (x * 32) + 16;
          actor[actors].y = (y * 32) + 16;
          actors++;
        }
        else {
          tile[i] = new WorldTile();
          tile[i].id = (byte)value;
          tile[i].type = WorldTile.WALL;
          tile[i].texture = Texture.getTexture(tile[i].id);
        }
      }
  
      x++;
      if (x == 64) {
        x = 0;
        y++;
      }
    }

    // Now determine checks for each tile
    
    idx = 0;
    
    for (j = 0; j < 64; j++) {
      for (i = 0; i < 64; i++) {
        if (tile[idx] != null) {
          
          // determine type of tile
          if ((tile[idx].id == 2)) {
            // Tile id 2 becomes VDOOR when the cells to both its left and right are empty,
            // otherwise HDOOR.
            if ((tile[idx - 1] == null) && (tile[idx + 1] == null)) {
              tile[idx].type = WorldTile.VDOOR;
            }
            else {
              tile[idx].type = WorldTile.HDOOR;
            }
          }
          
          if (idx == 0) {
            tile[0].hcheck = true;
            tile[0].vcheck = true;
          }
          else {
            // Assign check horizontally and vertically
            tile[idx].vcheck = ((tile[idx - 1] == null) || (idx == (64 * 64) - 1) ||
                (tile[idx + 1] == null));
            // hcheck marks an empty cell above or below; cells outside this index range always get
            // hcheck.
            if ((idx >= 64) && idx <= (64 * 62)) {
              tile[idx].hcheck = ((tile[idx - 64] == null) || (tile[idx + 64] == null));
            }          
            else {
              tile[idx].hcheck = true;
            }
          }
        }
        
        idx++;
      }
    }

    idx = 0;
    
    // The tiles on either side of a door always need checking
    // along the door's axis.
    
    for (j = 0; j < 64; j++) {
      for (i = 0; i < 64; i++) {
        if (tile[idx] != null) {
          switch(tile[idx].type) {
          case WorldTile.HDOOR:
            // Runs after the first pass so a door's neighbours along its axis get the check even
            // when walled in.
            tile[idx - 1].vcheck = true;
            tile[idx + 1].vcheck = true;
            break;
          case WorldTile.VDOOR:
            tile[idx - 64].hcheck = true;
            tile[idx + 64].hcheck = true;
            break;
          }
        }
        idx++;
      }
    }
    
    // The first pass counts doors to size the array, and the second fills it in tile order.
    doors = 0;
    for (idx = 0; idx < (64 * 64); idx++) {
      if (tile[idx] != null) {
        if ((tile[idx].type == WorldTile.HDOOR) || (tile[idx].type == WorldTile.VDOOR)) {
          doors++;
        }
      }
    }
    
    door = new Door[doors];
    
    doors = 0;
    for (idx = 0; idx < (64 * 64); idx++) {
      if (tile[idx] != null) {
        if ((tile[idx].type == WorldTile.HDOOR) || (tile[idx].type == WorldTile.VDOOR)) {
          door[doors] = new Door();
          door[doors].tileIdx = idx;
          door[doors].tile = tile[idx];
          
          doors++;
        }
      }
    }

    // The two bytes after the map give the player start.
    playerX = in.read();
    playerY = in.read();
  }

  public int collisionAt(int x, int y)
  {
    int tileIdx;
    // Tests the corners of a box from x - 13 to x + 12 and y - 13 to y + 12 and returns the first
    // blocking tile index, or -1. Types below HDOOROPEN block. Example: x = 100, y = 50 gives row
    // 37 >> 5 = 1, column 87 >> 5 = 2, index 66.
    tileIdx = ((((y - 13) >> 5) << 6) + ((x - 13) >> 5));
    if ((tile[tileIdx] != null) && (tile[tileIdx].type < WorldTile.HDOOROPEN)) {
      return tileIdx;
    }
    else {
      tileIdx = ((((y + 12) >> 5) << 6) + ((x - 13) >> 5));
      if ((tile[tileIdx] != null) && (tile[tileIdx].type < WorldTile.HDOOROPEN)) {
        return tileIdx;
      }
      else {
        tileIdx = ((((y - 13) >> 5) << 6) + ((x + 12) >> 5));
        if ((tile[tileIdx] != null) && (tile[tileIdx].type < WorldTile.HDOOROPEN)) {
          return tileIdx;
        }
        else {
          tileIdx = ((((y + 12) >> 5) << 6) + ((x + 12) >> 5));
          if ((tile[tileIdx] != null) && (tile[tileIdx].type < WorldTile.HDOOROPEN)) {
            return tileIdx;
          }
        }
      }
    }
    
    return -1;
  }
}
