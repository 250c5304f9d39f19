/*
 * Timer task that asks the given canvas to repaint each time it runs.
 */
package GalveZo;

import java.util.TimerTask;

import javax.microedition.lcdui.Canvas;

public class RepaintTask extends TimerTask {
	Canvas canvas;
	public RepaintTask(Canvas canvas) {
		super();
		this.canvas = canvas;
	}

	public final void run() {
		this.canvas.repaint();
	}
}
