/*
 * Draws one frame of a grid-based 3D view into a caller-supplied int pixel array, one screen
 * column at a time. setRendererSize and setWorld must be called before render, because render uses
 * the depth buffer, column angle step and projection distance they set. setCamera supplies the
 * position and the angle that render sweeps across the screen. For each column, render casts two
 * rays through the 64x64 grid of 32-unit tiles, keeps the nearer hit, records its distance in
 * dbuffer and passes the wall column to drawWallSlice. Actors are then projected and drawn with
 * drawActorSlice, but only in columns where they are nearer than the recorded wall.
 */
package com.valmero.beg3d;

public final class Renderer {

    /**
     * Field of view in units of a 1024-unit circle (angles are masked with 0x3FF), so 128 is an
     * eighth of a turn; HFOV is half of it.
     */
    private final int FOV  = 128;
    private final int HFOV = 64;

    private int[] buffer; // Destination image pixel buffer
    /**
     * Per-column ray length to the wall hit, before fisheye correction. The wall pass writes it
     * and the actor pass reads it to hide sprite columns behind walls.
     */
    private int[] dbuffer;

    private int width;
    private int height;
    private int heightd2;
    private int ssize;

    private int pjdist; // Screen projection distance (scaling factor) << 16

    /**
     * Angle step between adjacent screen columns, in 16.16 fixed point.
     */
    private int sliceAngle;

    private int camX;
    private int camY;
    private int camA;

    private int sinA;
    private int cosA;

    private int topY;

    private Engine engine;
    private World world;
    private Texture tex;
    private Texture brick;

    /**
     * Debug column: for the column equal to it, render prints the hit data and drawWallSlice
     * paints the ceiling in a highlight colour; -1 matches no column.
     */
    public int scanX = -1;

    public Renderer(Engine engine) {
        this.engine = engine;
        this.brick = Texture.getTexture(1);
        tex = brick;
    }

    /**
     * Fills a whole screen column at x: ceiling colour above y1, texture column u stretched over
     * y1..y2, and floor colour below. v walks 32 texels over the slice height in 16.16, so a
     * 64-pixel slice gives dv = 0x8000, half a texel per pixel. When y1 is above the screen, v
     * starts at the texel the first visible row would have reached; y2 is clamped to the height so
     * the loops stay inside the buffer.
     */
    private void drawWallSlice(int x, int y1, int y2, int u) {

        int dv = (64 << 15) / (y2 - y1);
        
        int v = 0;        
        if (y1 < 0) {
            v = -y1 * dv;
            y1 = 0;
        }
        if (y2 >= this.height) {
            y2 = this.height;
        }

        int addr = x;

        // Textures are column-major, so column u starts at u * height.
        int srcaddr = u * tex.height;

        for (int y = 0; y < y1; ++y) {
            buffer[addr] = x == scanX ? 0xff302c : 0x37583b;
            addr += width;
        }        
        
        int[] texels = tex.texels;
 
        // Render up to the farthest down
        for (int y = y1; y < y2; ++y) {
            buffer[addr] = texels[srcaddr + (v >> 16)];
            addr += width;
            v += dv;
        }
        
        for (int y = y2; y < this.height; ++y) {
            buffer[addr] = 0x354837;
            addr += width;            
        }
    }

    /**
     * Uses the same vertical mapping as drawWallSlice but writes only rows y1..y2. It leaves a
     * pixel unchanged where the texel is the 0xffff00ff colour key, so the walls already drawn
     * show through.
     */
    private void drawActorSlice(int x, int y1, int y2, int u) {

        int dv = (64 << 15) / (y2 - y1);
        
        int v = 0;        
        if (y1 < 0) {
            v += -y1 * dv;
            y1 = 0;
        }
        if (y2 > this.height) {
            y2 = this.height;
        }

        // Starts directly at row y1 because no ceiling is drawn here.
        int addr = (y1 * width) + x;
        
        int srcaddr = u * tex.height;

        int[] texels = tex.texels;

        // Render up to the farthest down, skipping transparent texels
        int c;
        for (int y = y1; y < y2; ++y) {
            c = texels[srcaddr + (v >> 16)];
            if (c != 0xffff00ff) {
                buffer[addr] = c;
            }
            addr += width;
            v += dv;
        }
    }

    /**
     * Keeps the unmasked angle for render, which offsets it by HFOV. Caches the sine and cosine of
     * the angle wrapped to 0..1023 for the actor transform.
     */
    public void setCamera(int x, int y, int a) {
        this.camX = x;
        this.camY = y;
        this.camA = a;
        
        a &= 0x3FF;
        
        sinA = LUT.sin[a];
        cosA = LUT.cos[a];
    }

    public void setRendererSize(int width, int height) {
        this.width = width;
        this.height = height;
        this.heightd2 = height / 2;
        this.ssize = width * height;
        
        dbuffer = new int[width];
        
        // E.g. width 128 gives (128 << 16) / 128 = 1 << 16, one angle unit per column.
        sliceAngle = (FOV << 16) / width;
        
        // Eye-to-screen distance at which half the field of view spans half the width; both the
        // wall and actor projections scale by it.
        pjdist = ((width >> 1) << 16) / LUT.tan[HFOV];
    }

    public void render(final int[] buffer) {
        
        this.buffer = buffer;
        
        int a;
        
        // alpha is the absolute ray angle and beta its offset from the view direction. Both start
        // at the left edge and advance by sliceAngle per column, in 16.16.
        a = camA - HFOV;
        int alpha = a << 16;
        int beta = -HFOV << 16;
        
        int dist = 0;
        int hdist;
        int vdist;
        int idx;
        
        int ix;
        int iy;
        int rx;
        int ry;
        int u;
        
        int prevDist = 0;
        boolean prevIsVertical = false;
        
        for (int x = 0; x < this.width; ++x) {

            // Cast a horizontal ray
            u = 0;
            // 1000000 means no hit. A ray that leaves the world keeps this value, so the other ray
            // wins the comparison.
            dist = hdist = vdist = 1000000;

            a = (alpha >> 16) & 0x3ff;
            int b = (beta >> 16) & 0x3ff;
            
            int gridX;
            int gridY;


            //*******************************
            // HORIZONTAL RAY
            //*******************************

            int hidx = 0;
            int vidx = 0;
            
            // Below 512 the ray crosses horizontal grid lines toward larger y. Otherwise it moves
            // toward smaller y and aims one unit above the line, so the tile lookup lands in the
            // tile beyond it.
            if (a < 512) {
                ry = (((camY >> 5) << 5) + 32) << 16;
                iy = (1 << 16) << 5;
            } else {
                ry = (((camY >> 5) << 5) - 1) << 16;
                iy = -(1 << 16) << 5;
            }
            // The shift applies to the whole sum, because << binds looser than +, which gives the
            // crossing x in 16.16.
            rx = camX + ((ry - (camY << 16)) / LUT.tan[a]) << 16;
            // The shift is split into two steps of 8 so that iy, already 32 << 16, does not
            // overflow an int before the division.
            ix = (iy << 8) / LUT.tan[a] << 8;

            // Find horizontal intersection
            while (true) {
                
                // Dropping the 16 fraction bits and 5 more for the 32-unit tiles gives the tile
                // coordinate.
                gridX = rx >> 21; // 16+5
                gridY = ry >> 21; // 16+5

                if ((gridX < 0) || (gridY < 0) || (gridX > 63) || (gridY > 63)) {
                    break; // End of world
                }

                // Tiles are row-major with 64 per row.
                hidx = (gridY << 6) + gridX;
                final WorldTile tile = world.tile[hidx];
                if ((tile == null) || !tile.hcheck) {
                    rx += ix;
                    ry += iy;
                    continue;
                }

                // HDOOR and HDOOROPEN are walls set in the middle of the cell. slide moves them
                // sideways and leaves an opening the ray can pass through.
                if ((tile.type == WorldTile.HDOOR) || (tile.type == WorldTile.HDOOROPEN)) {
                    // Moves the hit point onto the door plane in the middle of the cell. If the
                    // offset within the cell, measured from its high edge, is below slide, the
                    // point lies in the opening.
                    rx += (ix >> 1);
                    ry += (iy >> 1);
                    // The ray passes beside the shifted wall; keep stepping
                    if ((31 - ((rx >> 16) & 0x1f)) < tile.slide) {
                        rx += ix;
                        ry += iy;
                        continue;
                    }
                }

                // Divides the larger offset by the matching sine or cosine, so the divisor is
                // never the near-zero one when the ray runs close to an axis.
                int ydiff = Math.abs((ry >> 16) - camY);
                int xdiff = Math.abs((rx >> 16) - camX);

                if (xdiff < ydiff) {
                    hdist = (ydiff << 16) / Math.abs(LUT.sin[a]);
                } else {
                    hdist = (xdiff << 16) / Math.abs(LUT.cos[a]);
                }            
                
                // The texture column is the position within the 32-unit tile; for doors, slide
                // shifts it so the texture moves with the door.
                u = (rx >> 16) & 0x1f;
                
                if ((tile.type == WorldTile.HDOOR) || (tile.type == WorldTile.HDOOROPEN)) {
                    u += tile.slide;
                }
                break;
            }
            
            //****************************
            // VERTICAL RAY
            //****************************
            
            if ((a <= 768) && (a >= 256)) {
                // Angles from 256 to 768 point toward smaller x, so the ray starts one unit left
                // of the tile edge and lands in the tile beyond it; the else branch starts on the
                // next line to the right.
                rx = ((((camX >> 5) << 5)) - 1) << 16;
                ix = -(1 << 16) << 5;
            } else {
                rx = ((((camX >> 5) << 5)) + 32) << 16;
                ix = (1 << 16) << 5;
            }
            ry = camY + ((((rx >> 16) - camX) * LUT.tan[a]) >> 16) << 16;
            // Both factors are shifted by 8 before multiplying, so the product keeps 16 fraction
            // bits without overflowing.
            iy = ((LUT.tan[a] >> 8) * (ix >> 8));

            // Find vertical intersection
            int cycle = 0;
            while (true) {
                
                gridX = rx >> 21; // 16+5
                gridY = ry >> 21; // 16+5

                if ((gridX < 0) || (gridY < 0) || (gridX > 63) || (gridY > 63)) {
                    break; // End of world
                }

                vidx = (gridY << 6) + gridX;
                final WorldTile tile = world.tile[vidx];
                if ((tile == null) || !tile.vcheck) {
                    rx += ix;
                    ry += iy;
                    ++cycle;
                    continue;
                }

                if ((tile.type == WorldTile.VDOOR) || (tile.type == WorldTile.VDOOROPEN)) {
                    rx += (ix >> 1);
                    ry += (iy >> 1);
                    // The ray passes beside the shifted wall; keep stepping
                    if ((31 - ((ry >> 16) & 0x1f)) < tile.slide) {
                        rx += ix;
                        ry += iy;
                        ++cycle;
                        continue;
                    }
                }

                int ydiff = Math.abs((ry >> 16) - camY);
                int xdiff = Math.abs((rx >> 16) - camX);

                if (xdiff < ydiff) {
                    vdist = (ydiff << 16) / Math.abs(LUT.sin[a]);
                } else {
                    vdist = (xdiff << 16) / Math.abs(LUT.cos[a]);
                }
                break;
            }

            // On a tie the horizontal hit is used.
            boolean isVertical = hdist > vdist;
            
            dist = hdist;
            idx = hidx;
            

            if (isVertical) {
                u = (ry >> 16) & 0x1f;
                if ((world.tile[vidx].type == WorldTile.VDOOR) ||
                    (world.tile[vidx].type == WorldTile.VDOOROPEN)) {
                    u += world.tile[vidx].slide;
                }
                dist = vdist;
                idx = vidx;
            }
            
            if (x == scanX) {
                System.out.println("grid = " + (idx & 63) + "," + (idx >> 6) + " isVertical=" + isVertical + " vdist=" + vdist + " hdist=" + hdist);
            }
            
            prevDist = dist;
            prevIsVertical = isVertical;
            
            dbuffer[x] = dist;
            
            // Avoid fisheye
            dist = (dist * LUT.cos[b]) >> 16;
            if (dist < 1) {
                dist = 1;
            }

            // Projection formula
            int sliceHeight = ((64 << 15) / dist) * pjdist >> 16;

            // sliceHeight equals 32 * pjdist / dist, the screen height of a 32-unit wall; halving
            // it gives the extent above and below the horizon. E.g. pjdist 64 at dist 64 gives 32,
            // halved to 16, which draws rows heightd2-16 to heightd2+16.
            sliceHeight = sliceHeight >> 1;

            // Render wall slice
            if (world.tile[idx] != null) {
                tex = world.tile[idx].texture;
                drawWallSlice(x, this.heightd2 - sliceHeight, this.heightd2 + sliceHeight, u);
            }
                        
            alpha += sliceAngle;
            beta += sliceAngle;
        }
        
        // Render actors
        for (int i = 0; i < world.actors; ++i) {
            
            // Position relative to the camera, rotated so that rx is the depth along the view
            // direction and ry the sideways offset.
            int x = world.actor[i].x - camX;
            int y = world.actor[i].y - camY;

            rx = ((x * cosA) + (y * sinA)) >> 16;

            if (rx < 16) continue; // Skip too close or behind the camera
            
            ry = ((x * sinA) - (y * cosA)) >> 16;
            
            // The perspective divide places the actor centre on screen; size is half the screen
            // extent of a 32-unit sprite at that depth.
            x = (this.width / 2) - ((ry * pjdist) / rx);
            int size = (16 * pjdist) / rx;
            
            int x1 = x - size;
            int x2 = x + size;
            int y1 = this.heightd2 - size;
            int y2 = this.heightd2 + size;
            
            tex = world.actor[i].image;
            
            // du steps through 32 texels over the full sprite width. Both edges are then trimmed
            // by the texture's left and right empty columns, counted out of 32, and u starts at
            // the first column kept.
            int du = (64 << 15) / (x2 - x1);
            u = tex.left << 16;

            x1 += (((x2 - x1) * tex.left) / 32);
            x2 -= ((2 * size) * tex.right) / 32;
            
            // Columns cut off at the left still advance u, so the visible part stays aligned with
            // the texture.
            if (x1 < 0) {
                u += -x1 * du;
                x1 = 0;
            }
            if (x2 >= this.width) {
                x2 = this.width - 1;
            }

            // Sprite culling against the wall depth buffer
            for (; x1 < x2; ++x1) {                
                // Draws the column only where the stored wall is farther than the actor. Actors
                // are not sorted, so a later entry in world.actor overwrites an earlier one.
                if (dbuffer[x1] > rx) {                
                    drawActorSlice(x1, y1, y2, u >> 16);
                }
                u += du;
            }
        }
    }
    
    public void setWorld(World w) {
        this.world = w;
    }
}
