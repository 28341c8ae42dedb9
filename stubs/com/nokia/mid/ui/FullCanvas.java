/*
 * Stand-in for Nokia's UI API (com.nokia.mid.ui), which no package registry serves: a Canvas that
 * takes the whole screen, built on MIDP 2.0.
 */
package com.nokia.mid.ui;

import javax.microedition.lcdui.Canvas;

public abstract class FullCanvas extends Canvas {
   protected FullCanvas() {
      setFullScreenMode(true);
   }
}
