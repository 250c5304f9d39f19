/*
 * Stand-in for the Nokia UI API's FullCanvas, which no package registry serves.
 * Written for this game from what GameCanvas uses: a Canvas that takes the whole screen,
 * so the soft keys reach keyPressed/keyReleased as -6 (left) and -7 (right).
 */
package com.nokia.mid.ui;

import javax.microedition.lcdui.Canvas;

/**
 * addCommand is not refused here, unlike Nokia's FullCanvas, which throws.
 */
public abstract class FullCanvas extends Canvas {

	protected FullCanvas() {
		setFullScreenMode(true);
	}
}
