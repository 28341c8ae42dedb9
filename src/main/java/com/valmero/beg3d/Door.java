package com.valmero.beg3d;

/**
 * One per door tile, in World.door; Engine runs its open and close cycle.
 */
public class Door {
   public WorldTile tile;
   public int tileIdx;
   public int state;
   public int slide;
   public int tick;
}
