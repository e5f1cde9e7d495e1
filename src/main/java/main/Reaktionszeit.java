/*
 * Runs a modal dialog that measures reaction times. The first key press clears the instructions
 * and starts the value list. After that, each round starts a Warte thread that sleeps for a random
 * time and then, on the event thread, turns the text area red and stores the start time in t. The
 * next key press records the elapsed seconds, or "-1" if red had not yet appeared, and starts a
 * new round. The fields zeiten, t and warte carry the state between these handlers. Values can be
 * deleted one at a time, loaded from the result file, or written to it one per line.
 */
package main;

import java.awt.Color;
import java.awt.EventQueue;
import java.awt.Frame;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Scanner;

import javax.swing.JOptionPane;

public class Reaktionszeit extends javax.swing.JDialog
{
    /**
     * Waits in the background so the event thread stays responsive, then starts the visible
     * stimulus.
     */
    class Warte implements Runnable
    {
        @Override
        public void run()
        {
            try
            {
                // Random delay in the range [2000, 9000) ms, so red appears 2 to 9 seconds after
                // the round starts.
                long wartezeit = (long) (Math.random()*7000 + 2000);
                Thread.sleep(wartezeit);
            }
            catch (InterruptedException e){}
            // auf dem Event-Thread: nicht zugleich mit einem Tastendruck
            EventQueue.invokeLater(() -> {
                // Only the most recently started waiter may turn the area red; a waiter replaced
                // by a newer one, or cleared by an early key press, does nothing.
                if (this==warte)
                {
                    // Taken just before the colour change, so the measured time runs from this
                    // point to the next key press.
                    t = System.nanoTime();
                    jTextArea1.setBackground(Color.red);
                    // Clearing warte here marks the stimulus as shown; together with t > 0 this
                    // lets formKeyPressed treat the next key as a reaction.
                    warte = null;
                }
            });
        }
    }
    private final String dokumentPfad,dateiname;
    /**
     * Stays null until the first key press or a load of old values; a null list means the
     * instructions are still shown.
     */
    private ArrayList<String> zeiten;
    /**
     * Holds the nanoTime at which red appeared, or -1 while no stimulus is showing.
     */
    private long t;
    private Warte warte;
public Reaktionszeit(Frame parent,String _dokumentPfad,String _dateiname){
super(parent, true);
dokumentPfad=_dokumentPfad;
dateiname=_dateiname;
initComponents();
setTitle("ZeFu - Messung der Reaktionszeit: "+dateiname);
  // -1 means no stimulus is active, so a key press now cannot be timed as a reaction.
  t = -1;
  zeiten = null;
  warte = null;
  // The key listener sits on the text area, so it needs focus to receive key presses.
  jTextArea1.requestFocus();
}
@SuppressWarnings("unchecked")
// <editor-fold defaultstate="collapsed" desc="Generated Code">//GEN-BEGIN:initComponents
private void initComponents() {

buttonBeenden = new javax.swing.JButton();
buttonAbbrechen = new javax.swing.JButton();
buttonLöschen = new javax.swing.JButton();
jScrollPane1 = new javax.swing.JScrollPane();
jTextArea1 = new javax.swing.JTextArea();
buttonAlt = new javax.swing.JButton();

setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
// The dialog and the text area both forward key presses to formKeyPressed, so a press is handled
// whichever of the two has focus.
addKeyListener(new java.awt.event.KeyAdapter() {
public void keyPressed(java.awt.event.KeyEvent evt) {
formKeyPressed(evt);
}
});

buttonBeenden.setText("speichern & beenden");
buttonBeenden.addActionListener(new java.awt.event.ActionListener() {
public void actionPerformed(java.awt.event.ActionEvent evt) {
buttonBeendenActionPerformed(evt);
}
});

buttonAbbrechen.setText("abbrechen");
buttonAbbrechen.addActionListener(new java.awt.event.ActionListener() {
public void actionPerformed(java.awt.event.ActionEvent evt) {
buttonAbbrechenActionPerformed(evt);
}
});

buttonLöschen.setText("letzten Wert löschen");
buttonLöschen.addActionListener(new java.awt.event.ActionListener() {
public void actionPerformed(java.awt.event.ActionEvent evt) {
buttonLöschenActionPerformed(evt);
}
});

jTextArea1.setEditable(false);
jTextArea1.setColumns(20);
jTextArea1.setRows(5);
jTextArea1.setText("\n\n\n\n\n    Starte die Messung durch \n    drücken der Enter-Taste.\n\n    Drücke dann die Enter-Taste, sobald der\n    Hintergrund dieses Fensters rot wird. \n\n    'speichern & beenden' beendet die Messung \n    und speichert die Werte.\n    \n    'abbrechen' beendet die Messung \n    ohne die Werte zu speichern.");
jTextArea1.addKeyListener(new java.awt.event.KeyAdapter() {
public void keyPressed(java.awt.event.KeyEvent evt) {
formKeyPressed(evt);
}
});
jScrollPane1.setViewportView(jTextArea1);

buttonAlt.setText("alte Werte einfügen");
buttonAlt.addActionListener(new java.awt.event.ActionListener() {
public void actionPerformed(java.awt.event.ActionEvent evt) {
buttonAltActionPerformed(evt);
}
});

javax.swing.GroupLayout layout = new javax.swing.GroupLayout(getContentPane());
getContentPane().setLayout(layout);
layout.setHorizontalGroup(
layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
.addGroup(layout.createSequentialGroup()
.addContainerGap()
.addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
.addComponent(jScrollPane1)
.addGroup(layout.createSequentialGroup()
.addComponent(buttonLöschen, javax.swing.GroupLayout.PREFERRED_SIZE, 142, javax.swing.GroupLayout.PREFERRED_SIZE)
.addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
.addComponent(buttonAlt, javax.swing.GroupLayout.DEFAULT_SIZE, 143, Short.MAX_VALUE)
.addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
.addComponent(buttonAbbrechen, javax.swing.GroupLayout.PREFERRED_SIZE, 138, javax.swing.GroupLayout.PREFERRED_SIZE)
.addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
.addComponent(buttonBeenden, javax.swing.GroupLayout.PREFERRED_SIZE, 136, javax.swing.GroupLayout.PREFERRED_SIZE)))
.addContainerGap()));
layout.setVerticalGroup(
layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
.addGroup(javax.swing.GroupLayout.Alignment.TRAILING, layout.createSequentialGroup()
.addContainerGap()
.addComponent(jScrollPane1, javax.swing.GroupLayout.DEFAULT_SIZE, 488, Short.MAX_VALUE)
.addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
.addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
.addComponent(buttonBeenden)
.addComponent(buttonAbbrechen)
.addComponent(buttonLöschen)
.addComponent(buttonAlt))
.addContainerGap()));
pack();
}// </editor-fold>//GEN-END:initComponents

    private void buttonAbbrechenActionPerformed(java.awt.event.ActionEvent evt)//GEN-FIRST:event_buttonAbbrechenActionPerformed
    {//GEN-HEADEREND:event_buttonAbbrechenActionPerformed
dispose();
}//GEN-LAST:event_buttonAbbrechenActionPerformed

private void buttonBeendenActionPerformed(java.awt.event.ActionEvent evt)//GEN-FIRST:event_buttonBeendenActionPerformed
{//GEN-HEADEREND:event_buttonBeendenActionPerformed
	File f = new File(dateiname);
	// A relative name is resolved against dokumentPfad; an absolute name is used as it stands.
	if (!f.isAbsolute()) f = new File(dokumentPfad,dateiname);
	// With no recorded values the file is left untouched and the dialog just closes.
	if (zeiten != null && zeiten.size()>0)
		try (PrintWriter pw = new PrintWriter (f))
		{
			for (String s : zeiten) pw.println(s);
		}
		catch (FileNotFoundException ex)
		{
			JOptionPane.showMessageDialog(this, f.getName() + " kann nicht geschrieben werden.");
			// Returning keeps the dialog open so the recorded values are not lost when writing
			// fails.
			return;
		}
	dispose();
}//GEN-LAST:event_buttonBeendenActionPerformed

/**
 * Any key press drives the measurement, not only Enter.
 */
private void formKeyPressed(java.awt.event.KeyEvent evt)//GEN-FIRST:event_formKeyPressed
{//GEN-HEADEREND:event_formKeyPressed
if (zeiten==null)
{
  // The first press only removes the instructions and starts the list; nothing is timed yet.
  jTextArea1.setText("");
  zeiten = new ArrayList<>();
}
else
if (t > 0)
{
  // Integer division turns nanoseconds into whole microseconds, and the division by 1E6 gives
  // seconds. Example: 345678912 ns becomes 345678 µs, which is stored as "0.345678".
  String s = Double.toString((System.nanoTime() - t)/1000/1E6);
  zeiten.add(s);
  jTextArea1.append(s+"\n");
}
else
{
  // Pressed before red appeared: clearing warte stops the pending waiter from showing red, and
  // "-1" records the early press.
  warte = null;
  zeiten.add("-1");
  jTextArea1.append("-1\n");
}
// Every branch ends by resetting the display and starting a new round, so assigning warte here
// replaces any earlier waiter.
jTextArea1.setBackground(Color.WHITE);
t = -1;
new Thread(warte = new Warte()).start();
}//GEN-LAST:event_formKeyPressed

private void buttonLöschenActionPerformed(java.awt.event.ActionEvent evt)//GEN-FIRST:event_buttonLöschenActionPerformed
{//GEN-HEADEREND:event_buttonLöschenActionPerformed
	if (zeiten != null && zeiten.size() > 0)
	{
		zeiten.remove(zeiten.size()-1);
		String text = jTextArea1.getText();
		int n;
		// Starts at length-2 to skip the trailing newline of the last line, then searches back for
		// the newline before it. Example: "0.3\n0.4\n" gives n=3, so "0.3\n" is kept; with a
		// single line n ends at -1 and the text becomes empty.
		for (n=text.length()-2; n>=0; n--)
			if (text.charAt(n) == '\n') break;
		jTextArea1.setText(text.substring(0, n+1));
		jTextArea1.setBackground(Color.WHITE);
		t = -1;
		// Restarts the round; the new waiter replaces any pending one, so only it can turn the
		// area red.
		new Thread(warte = new Warte()).start();
	}
	jTextArea1.requestFocus();
}//GEN-LAST:event_buttonLöschenActionPerformed

private void buttonAltActionPerformed(java.awt.event.ActionEvent evt)//GEN-FIRST:event_buttonAltActionPerformed
{//GEN-HEADEREND:event_buttonAltActionPerformed
	File f = new File(dateiname);
	if (!f.isAbsolute()) f = new File(dokumentPfad,dateiname);
	// Loading old values also ends the instruction state, so the next key press is timed rather
	// than treated as the start.
	if (zeiten == null)
	{
		jTextArea1.setText("");
		zeiten = new ArrayList<>();
	}
	try (Scanner sc = new Scanner(f))
	{
		while (sc.hasNextLine())
		{
			String s = sc.nextLine().trim();
			try
			{
				// Only lines that parse as numbers are kept; "-1" markers for early presses
				// therefore survive a reload.
				Double.parseDouble(s);
				zeiten.add(s);
				jTextArea1.append(s + "\n");
			}
			catch (NumberFormatException e){}
		}
	}
	catch (FileNotFoundException e){}
	// Disabled after one use, so the same file cannot be appended twice.
	buttonAlt.setEnabled(false);
	warte = null;
	jTextArea1.setBackground(Color.WHITE);
	t = -1;
	new Thread(warte = new Warte()).start();
	jTextArea1.requestFocus();
}//GEN-LAST:event_buttonAltActionPerformed

// Variables declaration - do not modify//GEN-BEGIN:variables
private javax.swing.JButton buttonAlt;
private javax.swing.JButton buttonAbbrechen;
private javax.swing.JButton buttonBeenden;
private javax.swing.JButton buttonLöschen;
private javax.swing.JScrollPane jScrollPane1;
private javax.swing.JTextArea jTextArea1;
// End of variables declaration//GEN-END:variables
}
