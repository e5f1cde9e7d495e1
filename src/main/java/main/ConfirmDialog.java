/*
 * Shows a modal yes/no/cancel question at a given screen position and returns the matching
 * JOptionPane constant.
 */
package main;

import javax.swing.JDialog;
import javax.swing.JOptionPane;

/**
 * Eine modale Frage mit Ja / Nein / Abbrechen an der Bildschirmposition (x, y).
 */
public class ConfirmDialog
{
	public static int show(int x, int y, String frage)
	{
		Object[] optionen = { "Ja", "Nein", "Abbrechen" };
		JOptionPane pane = new JOptionPane(frage, JOptionPane.QUESTION_MESSAGE, JOptionPane.YES_NO_CANCEL_OPTION, null, optionen, optionen[0]);
		JDialog dialog = pane.createDialog("ZeFu");
		dialog.setLocation(x, y);
		dialog.setVisible(true);
		dialog.dispose();
		// Closing the window leaves a value matching no option, which falls through to
		// CANCEL_OPTION.
		Object antw = pane.getValue();
		if (optionen[0].equals(antw)) return JOptionPane.YES_OPTION;
		if (optionen[1].equals(antw)) return JOptionPane.NO_OPTION;
		return JOptionPane.CANCEL_OPTION;
	}
}
