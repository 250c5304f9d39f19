package GalveZo;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.TextField;

/**
 * Asks for a player name and saves it with the given score in the high score table.
 */
public class NameEntryForm extends Form implements CommandListener {


	private Command okCommand;
	private TextField nameField;
	private int score = 0;
	
	private Image logoImage = null;
	private Image scoresImage = null;

	
	private GameCanvas canvas;
	//This is the GameCanvas that the game uses to display its animations
private GameMIDlet midlet;
	private Display display;

	private int rank = 0;

	//This creates the NameEntryForm by passing in a title (label), the GameCanvas,
	//the display, the midlet and the score to show
	public NameEntryForm(String label, GameCanvas gameCanvas, Display display, GameMIDlet midlet, int score) {
		super(label);

		this.display = display;
		this.midlet = midlet;
		this.canvas = gameCanvas;
		
		//Enter the score that is passed, and display it
		this.score=score;
		
		logoImage = loadImage("/GalveZo/graphics/logohappy.png");
		scoresImage = loadImage("/GalveZo/graphics/scores.png");
		// Accepts up to 8 characters. Constraint 0 allows any text.
		nameField = new TextField("Enter your name:", "", 8, 0);
		
		append(scoresImage);
		append("");
		append(logoImage);
		append("Your Score is "+this.score);
		append(nameField);
		
		okCommand = new Command("Ok", Command.OK, 0);
		this.addCommand(okCommand);
		this.setCommandListener(this);
	}

	/**
	 * Returns null when the image cannot be created, without reporting the failure.
	 */
	private Image loadImage(String name) {
		
		
		Image img = null;
		
		try {
			img = Image.createImage(name);
		} catch (Exception e) {
		}
		return img;
	}

	public final void commandAction(Command comm, Displayable disp) {

		//If the Ok button is pressed, add the entered name and the score
		//to the high scores 
		if (comm == okCommand) {

			// Any store failure is swallowed, so the canvas is always shown again.
			try {
				HighScores high = new HighScores();
				high.addScore(score,nameField.getString());
				// Reloads so this instance's arrays include the new entry.
				high.loadScores();
				
			} catch (Exception e) {}

			display.setCurrent(this.canvas);
		}
	}
}
