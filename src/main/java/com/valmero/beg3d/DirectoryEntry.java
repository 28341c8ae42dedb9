package com.valmero.beg3d;

/**
 * One entry per texture id; texture stays null until first requested.
 */
class DirectoryEntry {
   int id, pos;
   // loaded on demand
   Texture texture;
}
