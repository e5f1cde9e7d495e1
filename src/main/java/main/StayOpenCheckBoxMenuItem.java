/*
 * Keeps the menu open after this check box item is clicked. A listener on the button model stores
 * the menu selection path each time an item is armed while on screen. doClick runs the normal
 * click, which would close the menu, and then puts the stored path back.
 */
package main;

import javax.swing.Action;
import javax.swing.Icon;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.MenuElement;
import javax.swing.MenuSelectionManager;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class StayOpenCheckBoxMenuItem extends JCheckBoxMenuItem
{
	/**
	 * Static, so all instances share one path, and the item armed most recently sets it.
	 */
	private static MenuElement[] path;
	{
		getModel().addChangeListener(new ChangeListener()
		{
			@Override
			public void stateChanged(ChangeEvent e)
			{
				if (getModel().isArmed() && isShowing())
				{
					path = MenuSelectionManager.defaultManager().getSelectedPath();
				}
			}
		});
	}
	public StayOpenCheckBoxMenuItem()
	{
		super();
	}
	public StayOpenCheckBoxMenuItem(Action a)
	{
		super(a);
	}
	public StayOpenCheckBoxMenuItem(Icon icon)
	{
		super(icon);
	}
	public StayOpenCheckBoxMenuItem(String text)
	{
		super(text);
	}
	public StayOpenCheckBoxMenuItem(String text, boolean selected)
	{
		super(text, selected);
	}
	public StayOpenCheckBoxMenuItem(String text, Icon icon)
	{
		super(text, icon);
	}
	public StayOpenCheckBoxMenuItem(String text, Icon icon, boolean selected)
	{
		super(text, icon, selected);
	}
	@Override
	@SuppressWarnings("deprecation")
	public void doClick(int pressTime)
	{
		super.doClick(pressTime);
		// Runs after super.doClick so that restoring the path undoes the menu closing caused by
		// the click.
		MenuSelectionManager.defaultManager().setSelectedPath(path);
	}
}
