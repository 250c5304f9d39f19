/*
 * Full-screen canvas that hosts a CourierBobCanvas game. It creates the game, links the game back
 * to itself, resets it, and starts a timer whose task repaints the canvas at a fixed period. Each
 * paint blacks out the clip area and then hands the Graphics to game.runFrame. Key presses and
 * releases are translated into game key codes before they are passed on. A running flag, set by
 * pause and resume, is exposed to the midlet's commands.
 */
package GalveZo;

import com.nokia.mid.ui.FullCanvas;

import java.util.Timer;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;

public class GameCanvas extends FullCanvas {

	
	
	// ==== GAME VARIABLE DECLARATIONS =======================================
	public CourierBobCanvas   game;
	Display display;
	Timer timer;
	public RepaintTask repaintTask;
	GameMIDlet midlet;
	int width;
	int height;
	boolean running;

	String label = null;
	
	// ---------------------------------------------------------------
	
	// ==== CONSTRUCTOR ==================================================
	public GameCanvas (Display display) {
		this.display = display;
		game = new  CourierBobCanvas();
		// The back reference is set before resetGame, so the game already holds this canvas when
		// it is reset.
		game.canvas = this;
		
		timer = new Timer(); 
		game.resetGame();

		repaintTask = new RepaintTask(this);
		// Starts at once and repeats every 45 ms, about 22 repaints a second, until dispose
		// cancels the timer.
		timer.schedule(repaintTask,0,45);
		width = getWidth();
		height = getHeight();

		running = true;
	}
	
	// ---------------------------------------------------------------
	
	// ==== PAINT ========================================================
	
	protected final void paint(final Graphics g)
	{
		final int clipX = g.getClipX();
		final int clipY = g.getClipY();
		final int clipWidth = g.getClipWidth();
		final int clipHeight = g.getClipHeight();
		
		g.setColor(0x000000);
		// Only the clip area is cleared to black, so the game draws each frame onto an empty
		// background.
		g.fillRect(clipX, clipY, clipWidth, clipHeight);
	
		game.runFrame(g);

		

	}	
	
	// ---------------------------------------------------------------
	
	// ==== INPUT HANDLING ===============================================
	
	public final void keyPressed(int keyCode) {

		// soft keys are mapped to key codes the game understands
		if (keyCode==-7)
			game.setKeyPressed(CourierBobCanvas.KEY_BACK);
		else if (keyCode==-6) 
			game.setKeyPressed(FIRE);
		else if (getGameAction(keyCode) != 0)
			game.setKeyPressed(getGameAction(keyCode));
		else
			if (keyCode > 0)
				game.setKeyPressed(keyCode);
	}	
	// ---------------------------------------------------------------

	public final void keyReleased(int keyCode) 	{
		
		// Mirrors keyPressed, so each press mapping has a matching release. Game actions take
		// precedence over raw positive key codes, and negative codes other than the two soft keys
		// are dropped.
		if (keyCode==-7)
			game.setKeyReleased(CourierBobCanvas.KEY_BACK);
		else if (keyCode==-6) 
			game.setKeyReleased(FIRE);
		else if (getGameAction(keyCode) != 0)
			game.setKeyReleased(getGameAction(keyCode));
		else
			if (keyCode > 0)
				game.setKeyReleased(keyCode);
	}
	
	// ---------------------------------------------------------------
	
	public final void dispose() 
	{
		timer.cancel();
	}
	
	// ---------------------------------------------------------------	
	public final boolean isRunning(){
		return this.running;
	}
	
	public final void resume() {
		if (!running) this.running = true;
		this.repaint();
	}
	
	public final void pause(){
		if (running){
			running=false;
			// Pausing also makes this canvas the current displayable, but only when it was
			// running.
			display.setCurrent(this);
		}
	}
	
}
