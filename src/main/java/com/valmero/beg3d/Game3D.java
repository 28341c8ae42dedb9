/*
 * Creates and starts one Engine for the MIDlet's display when the app starts, then stops and drops
 * it on destroy.
 */
package com.valmero.beg3d;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public class Game3D extends MIDlet {
	
	public Engine engine;
	
	public void startApp() {
		// startApp runs again after a pause, so the null check keeps the running engine instead of
		// building another.
		if( engine == null) {
			engine = new Engine(Display.getDisplay(this));
			engine.start();
		}
	}
	
	public void pauseApp() { }

	public void destroyApp(boolean unconditional) {
		engine.stop();
		engine = null;
	}
}
