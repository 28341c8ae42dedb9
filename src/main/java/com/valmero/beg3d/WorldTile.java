/*
 * Holds one map cell: its id, type code, texture and the check flags that World.load sets.
 */
package com.valmero.beg3d;

public class WorldTile {
  public static final byte WALL = 0;
  public static final byte HDOOR = 1;
  public static final byte VDOOR = 2;

  /**
   * Open codes sit above the closed ones, so a type below 64 blocks.
   */
  public static final byte HDOOROPEN = 64;
  public static final byte VDOOROPEN = 65;
  
  public byte id;
  public byte type;
  public Texture texture;
  public boolean hcheck;
  public boolean vcheck;
  public byte slide;

  
}
