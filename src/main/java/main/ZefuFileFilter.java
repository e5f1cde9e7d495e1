/*
 * File chooser filter for .zefu files, and optionally also .zefuzip files, ignoring case, plus a
 * helper that adds the default extension.
 */
package main;

import java.io.File;
import java.util.regex.Pattern;

import javax.swing.filechooser.FileFilter;

public class ZefuFileFilter extends FileFilter
{
	private final static Pattern patternMitZip = Pattern.compile(".*\\.zefu(zip)?", Pattern.CASE_INSENSITIVE);
	private final static Pattern patternOhneZip = Pattern.compile(".*\\.zefu", Pattern.CASE_INSENSITIVE);
	private final Pattern pattern;
	public ZefuFileFilter(boolean zipErlaubt)
	{
		pattern = zipErlaubt ? patternMitZip : patternOhneZip;
	}
	@Override
	public boolean accept(File f)
	{
		return f.isDirectory() || pattern.matcher(f.getName()).matches();
	}

	@Override
	public String getDescription()
	{
		return "*.ZeFu";
	}
	public static File endungErgänzen(File f)
	{
		// Any dot, even one belonging to another extension, leaves the file unchanged: "plan"
		// becomes "<absolute path>/plan.ZeFu", while "plan.txt" stays as it is.
		return f.getName().indexOf('.')>=0 ? f : new File(f.getAbsolutePath()+".ZeFu");
	}
}
