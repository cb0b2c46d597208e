package fixed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;

public class NameEntryForm extends Form implements CommandListener {
	TextField nameField;
	MainMidlet midlet;
	ScoreStore scores;
	/**
	 * score and its store, scores, must be assigned before OK is pressed, because the constructor
	 * leaves them unset.
	 */
	int score;

	public NameEntryForm(MainMidlet midlet) {
		super("Unesi svoje ime");
		this.midlet = midlet;
		try {
			// Names are capped at six characters.
			nameField = new TextField("", "", 6, TextField.ANY);
			setCommandListener(this);
			addCommand(new Command("OK", Command.OK, 0));
			append("Upiši se u listu najboljih !!");
			append(nameField);

		} catch (Exception e) {
		}

	}

	public void commandAction(Command c, Displayable d) {
		if (c.getLabel() == "OK") {
			// An empty name is stored as a placeholder
			if (nameField.getString().length() == 0)
				scores.addEntry(score, "xxxxx");
			else
				scores.addEntry(score, nameField.getString());
			// Goes back to the menu only after the entry is stored.
			midlet.showMenu();
		}

	}
}
