/*
 * Loads palettized, bit-packed images from the resource "/grr" and caches each by id as a
 * column-major ARGB texel array. loadDirectory must run first: it reads the table of ids and
 * offsets and decodes the first entry, and before it runs getTexture finds nothing and returns
 * null. Each decode reopens the resource, skips to the entry's offset and reads through a bit
 * reader whose state lives in static fields shared by every decode. getImage and getScaledImage
 * turn a texture into an LCDUI image and drop its cached copy; clearTextureCache drops all cached
 * copies.
 */
package com.valmero.beg3d;

import com.nokia.mid.ui.DirectGraphics;
import com.nokia.mid.ui.DirectUtils;

import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class Texture {
    
    public static int FACE = 250;
    public static int HKNIFE = 251;
    public static int HUDBACK = 252;
    
    private static DirectoryEntry[] entry;
    private static int entries;
    private static int dataPos;

    /**
     * Masks indexed by bmIdx; bits are taken from the least significant end of each byte.
     */
    private static int[] bm = new int[] { 1, 2, 4, 8, 16, 32, 64, 128 };
    private static int bmIdx;
    private static int sbyte;
    private static int[] bitz;

    public int width;
    public int height;
    public int[] texels;
    
    public int left;
    public int right;
    public int top;
    public int bottom;
    
    public static void loadDirectory() {
        try {
            loadTheDirectory();
        } catch (IOException e) {
            System.err.println("Failed to load the directory.");
        }        
    }
    
    /**
     * The layout is one count byte, then for each entry an id byte and a 16-bit little-endian
     * offset counted from the end of the directory. dataPos ends at 1 + 3 * entries and turns
     * those offsets into absolute ones; e.g. with 2 entries dataPos is 7, so offset 0 becomes 7.
     */
    private static void loadTheDirectory() throws IOException {
        
        final InputStream grr = Texture.class.getResourceAsStream("/grr");        
        
        entries = grr.read();
        dataPos = 1;

        Texture.entry = new DirectoryEntry[entries];
        for (int i = 0; i < entries; ++i) {
            entry[i] = new DirectoryEntry();
            entry[i].id = grr.read();
            entry[i].pos = grr.read() | (grr.read() << 8);
            dataPos += 3;
        }
        grr.close();

        // Convert directory relative positions into absolute ones
        for (int i = 0; i < entries; ++i) {
            entry[i].pos += dataPos;
        }

        // Load the first texture
        loadTexture(entry[0]);
    }

    private static void loadByte(InputStream is) throws IOException {
        sbyte = is.read();
        bmIdx = 0;
    }

    /**
     * Returns the current bit and reads the next byte right after the eighth bit, so a byte is
     * fetched ahead of need.
     */
    private static int loadBit(InputStream is) throws IOException {
        int r = ((sbyte & bm[bmIdx]) == bm[bmIdx]) ? 1 : 0;
        ++bmIdx;
        if (bmIdx == 8) {
            loadByte(is);
        }
        return r;
    }

    /**
     * Bits arrive least significant first and are assembled from the top down, so the first bit
     * read becomes bit 0. E.g. reading 1, 0, 1, 1 with bits 4 gives 0b1101 = 13. bitz must already
     * be allocated, which loadTexture does before its first call.
     */
    private static int loadNumber(InputStream is, int bits) throws IOException {
        int n = 0;
        for (int i = 0; i < bits; ++i) {
            bitz[i] = loadBit(is);
        }
        for (int i = bits - 1; i >= 0; --i) {
            n = (n << 1) | bitz[i];
        }
        return n;
    }

    private static void loadTexture(DirectoryEntry entry) throws IOException {
      
        final InputStream is = Texture.class.getResourceAsStream("/grr");
        
        // Skip to the texture data
        is.skip(entry.pos);

        // Read the first byte
        loadByte(is);

        bitz = new int[32];    
        
        // Read the texture header      
        int bits = loadNumber(is, 4);
        // bits, read just before, is the width of each palette index. Width takes 8 bits and
        // height 7, so a texture is at most 255 by 127.
        int width = loadNumber(is, 8);
        int height = loadNumber(is, 7);

        // Read the palette
        int palsize = loadNumber(is, bits) + 1;
        
        // The palette has the stored count plus one entries. Each channel is 6 bits, shifted left
        // by 2 to span 0 to 252.
        int[] pr = new int[palsize];
        int[] pg = new int[palsize];
        int[] pb = new int[palsize];
        
        for (int i = 0; i < palsize; ++i) {
            pr[i] = loadNumber(is, 6) << 2;
            pg[i] = loadNumber(is, 6) << 2;
            pb[i] = loadNumber(is, 6) << 2;
        }
        
        // Read the texels
        Texture tex = new Texture();
        tex.width = width;
        tex.height = height;
        
        tex.texels = new int[width * height];
        
        int addr = 0;
        
        // Texel data is stored the other way around
        for (int x = 0; x < width; ++x) {
            
            // x is the outer loop and y the inner, so texel (x, y) sits at x * height + y, the
            // layout Renderer reads with u * tex.height.
            for (int y = 0; y < height; y++) {
                
                int idx = loadNumber(is, bits);
                int r = pr[idx];
                int g = pg[idx];
                int b = pb[idx];
                
                // Near-magenta becomes the exact key 0xffff00ff, which the actor and scaled-image
                // drawing skip. Near-cyan becomes 0, fully transparent. All other colours are
                // stored opaque.
                if ((r > 235) && (g < 16) && (b > 235)) {
                    tex.texels[addr] = 0xffff00ff;
                } else if ((r < 16) && (g > 245) && (b > 245)) {
                    tex.texels[addr] = 0x00000000;
                } else {
                    tex.texels[addr] = 0xff000000 | (r << 16) | (g << 8) | b;
                }
                addr++;
            }
        }        
        is.close();
        entry.texture = tex;
     }
    
    public static void clearTextureCache() {
        // Only the decoded texels are released; the directory stays, so getTexture can decode an
        // entry again.
        for (int i = 0; i < entries; ++i) {
            entry[i].texture = null;
        }
        System.gc();
    }

    public static Image getImage(int id) {
        Texture tex = getTexture(id);
        
        // Drop the cached texture
        for (int i = 0; i < entries; ++i) {
            // Uncaching here makes a later getTexture for this id decode it again.
            if (entry[i].id == id) {
                entry[i].texture = null;
            }
        }

        int[] pixels = new int[tex.width * tex.height];
        int addr = 0;
        // Transposes the column-major texels into the row-major order drawPixels expects; key
        // texels come out as opaque magenta.
        for (int y = 0; y < tex.height; ++y) {
            for (int x = 0; x < tex.width; ++x) {
                pixels[addr++] = tex.texels[(x * tex.height) + y];
            }
        }
        
        Image img = DirectUtils.createImage(tex.width, tex.height, 0);
        Graphics g = img.getGraphics();
        DirectGraphics dg = DirectUtils.getDirectGraphics(g);
        dg.drawPixels(pixels, true, 0, tex.width, 0, 0, tex.width, tex.height, 0, DirectGraphics.TYPE_INT_8888_ARGB);
        return img;
    }

    public static Image getScaledImage(int id, int width, int height) {
        Texture tex = getTexture(id);
        
        // Drop the cached texture
        for (int i = 0; i < entries; ++i) {
            if (entry[i].id == id) {
                entry[i].texture = null;
            }
        }

        int[] pixels = new int[width * height];
        int addr = 0;
        
        // Grab scaled pixels

        for (int y = 0; y < height; ++y) {
            // Nearest-neighbour sampling: scaling a 32-wide texture to 64 maps x = 10 to sx = 5.
            int sy = (y * tex.height) / height;
            for (int x = 0; x < width; ++x) {
                int sx = (x * tex.width) / width;
                int c = tex.texels[(sx * tex.height) + sy];
                if (c == 0xffff00ff) {
                    c = 0xffffff00;
                }
                pixels[(x * height) + y] = c;
            }
        }
        
        Image img = DirectUtils.createImage(width, height, 0);
        Graphics g = img.getGraphics();
        
        DirectGraphics dg = DirectUtils.getDirectGraphics(g);
        dg.setARGBColor(0xffffffff);
        // Paints a 2x2 block for each non-key texel at its scaled position and leaves key texels
        // unpainted, then returns an immutable copy.
        for (int y = 0; y < height; ++y) {
            int sy = (y * tex.height) / height;
            for (int x = 0; x < width; ++x) {
                int sx = (x * tex.width) / width;
                int c = tex.texels[(sx * tex.height) + sy];
                if (c != 0xffff00ff) {
                    g.setColor(c);
                    g.fillRect(x, y, 2, 2);
                }
            }
        }

        return Image.createImage(img);
    }

    /**
     * Linear search by id that decodes the texture on first request; returns null if the id is
     * absent or decoding throws.
     */
    public static Texture getTexture(int id) {
        
        for (int i = 0; i < entries; ++i) {
            if (entry[i].id == id) {
                if (entry[i].texture == null) {
                    try {
                        loadTexture(entry[i]);
                    } catch (IOException e) {
                        return null;
                    }
                }
                return entry[i].texture;
            }
        }
        
        System.err.println("Texture with id " + id + " not found!");
        return null;
    }
}
