/*
 * MIDlet entry point that builds one GameCanvas on its display and routes lifecycle calls and menu
 * commands to it. Starting resets the game and pauses the canvas, and pausing the app pauses the
 * canvas. Destroying cancels the canvas timer and ends the midlet. Menu commands toggle running,
 * resume, exit, or switch the game's sound flag.
 */
package GalveZo;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.midlet.MIDlet;

public class GameMIDlet extends MIDlet implements CommandListener {
	// ==== GAME VARIABLE DECLARATIONS =======================================
	private Command exitCommand = new Command("Exit", Command.EXIT, 99);
	private Command stopGoCommand = new Command("Stop/Go", Command.SCREEN, 1);
	private Command soundOnCommand = new Command("Sound: ON", Command.SCREEN, 1);
	private Command soundOffCommand = new Command("Sound: OFF", Command.SCREEN, 1);
	
	private Command helpCommand = new Command("Help", Command.HELP, 2);
	private Command aboutCommand = new Command("About", Command.HELP, 30);
	Display display = Display.getDisplay(this);
	/**
	 * Field initializers run in order before the constructor body. So this canvas receives the
	 * display set just above, and it already exists when the constructor links the midlet.
	 */
	GameCanvas canvas = new GameCanvas(display);
	// -----------------------------------------------------------------

	// ==== CONSTRUCTOR ==================================================
	public GameMIDlet() {
		super();

		canvas.midlet = this;
	}

	// -----------------------------------------------------------------

	// ==== MIDLET ANCESTOR METHODS OVERRIDING ===========================
	public final void startApp() {
	// Each start resets the game, then pause clears the running flag and, if it was set, shows the
	// canvas.
	canvas.game.resetGame();
		canvas.pause();
	}
	// -----------------------------------------------------------------

	public final void pauseApp() {
		canvas.pause();
	}
	// -----------------------------------------------------------------  

	public final void destroyApp(boolean mayExit) {
		// The repaint timer is cancelled before the platform is notified, so no further repaints
		// are scheduled.
		canvas.dispose();
		this.notifyDestroyed();
	}
	// -----------------------------------------------------------------

	// ==== COMMAND ACTION ===============================================
	public final void commandAction(Command command, Displayable displayable) {

		// Stop/Go flips between pause and resume according to the canvas's current running flag.
		if (command == stopGoCommand) 
		{
			if (canvas.isRunning())
				canvas.pause();
			else 
				canvas.resume();
		}
		else if( command == helpCommand)
		{
			// Help only resumes the canvas.
			canvas.resume();
		}
		else if (command == exitCommand) 
		{
			destroyApp (false);
			this.notifyDestroyed();
		}
		else if (command == aboutCommand) 
		{
		}
		else if (command == soundOnCommand) 
		{
			canvas.game.soundOn = true;
			// Swaps the command on the canvas so the menu next offers the opposite sound setting.
			canvas.removeCommand(soundOnCommand);
			canvas.addCommand(soundOffCommand);
		}
		else if (command == soundOffCommand) 
		{
			canvas.game.soundOn = false;
			canvas.removeCommand(soundOffCommand);
			canvas.addCommand(soundOnCommand);
		}
	}
}
