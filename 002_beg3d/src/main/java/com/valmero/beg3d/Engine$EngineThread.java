package com.valmero.beg3d;

final class EngineThread extends Thread {
		private long lastMillis;
		private int totalTime;
		private int derr;
		private boolean running;
		private final Engine engine;
		
		public EngineThread(Engine engine) {
			this.engine = engine;
			lastMillis = System.currentTimeMillis();
			totalTime = 0;
			derr = 0;
			running = true;
		}
		
		public void run() {
			while(running) {
				long millis = System.currentTimeMillis();
				int delta = (int)(millis - lastMillis);
				
				// Skip the frame when no whole millisecond has passed; lastMillis stays unchanged,
				// so the time is counted on the next pass.
				if(delta == 0) continue;
				
				totalTime += delta;
				
				if(engine.turnLeft) {
					if(!engine.moveForward && !engine.moveBackward) engine.renderer.hud.bob(delta >> 1);
					// Turns by 3/8 of the elapsed time; 16 ms gives 4 + 2 = 6 angle units.
					engine.rot -= (delta >> 2) + (delta >> 3);
				}
				
				if(engine.turnRight) {
					if(!engine.moveForward && !engine.moveBackward) engine.renderer.hud.bob(delta >> 1);
					engine.rot += (delta >> 2) + (delta >> 3);
				}
				
				if(engine.moveForward){
					int oldPX = engine.px, oldPY = engine.py;
					// Masking with 1023 keeps the table index in 0..1023 even when rot has gone
					// negative.
					engine.movePlayer(LUT.cos[engine.rot & 1023] * delta / 6,
							LUT.sin[engine.rot & 1023] * delta / 6, 0);
					if(engine.renderer.hud != null && (oldPX != engine.px || oldPY != engine.py))
						engine.renderer.hud.bob(delta);
				}
				
				if(engine.moveBackward) {
					int oldPX = engine.px, oldPY = engine.py;
					engine.movePlayer(-(LUT.cos[engine.rot & 1023] * delta) / 6 , 
							-(LUT.sin[engine.rot & 1023] * delta) / 6, 0);
					if(engine.renderer.hud != null && (oldPX != engine.px || oldPY != engine.py))
						engine.renderer.hud.bob(delta);
				}
				
				if(engine.doorCount > 0) 
					engine.updateDoors(delta);
	
				// Only the integer part of the 16.16 fixed-point position goes to the raycaster.
				engine.raycaster.setCamera(engine.px >> 16, engine.py >> 16, engine.rot);
				
				// A failing render is logged so the loop keeps running.
				try {
					engine.renderer.render();
				} catch (Exception e) {
					e.printStackTrace();
				}
				lastMillis = millis;
			}
		}
		
		// Sets the loop flag of the given thread; returns the value set
		static boolean setRunning(EngineThread thread, boolean value) {
			thread.running = value;
			return value;
		}
	}
