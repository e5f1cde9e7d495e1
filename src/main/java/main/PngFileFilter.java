/*
 * Restricts a Swing file chooser to directories and names ending in .png in any case, and appends
 * .png to a chosen file name that lacks it.
 */
package main;

import java.io.File;
import java.util.regex.Pattern;

import javax.swing.filechooser.FileFilter;

public class PngFileFilter extends FileFilter
{
	private final static Pattern pattern = Pattern.compile(".*\\.png", Pattern.CASE_INSENSITIVE);
	@Override
	public boolean accept(File f)
	{
		return f.isDirectory() || pattern.matcher(f.getName()).matches();
	}

	@Override
	public String getDescription()
	{
		return "*.png";
	}
	public static File endungErgänzen(File f)
	{
		return pattern.matcher(f.getName()).matches() ? f : new File(f.getAbsolutePath()+".png");
	}
}
