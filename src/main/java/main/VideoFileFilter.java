/*
 * Builds one file chooser filter from Video.getSuffixes() in a static block, matching directories
 * and files with any listed suffix. For example, suffixes avi and mp4 give the pattern
 * ".*\.avi|.*\.mp4" and the description "*.avi,*.mp4".
 */
package main;

import grafik.Video;

import java.io.File;
import java.util.regex.Pattern;

import javax.swing.filechooser.FileFilter;

public class VideoFileFilter extends FileFilter
{
	private static String beschreibung;
	private static Pattern pattern;

	static
	{
		String[] formate = Video.getSuffixes();
		String patternText;
		if (formate.length==0)
		{
			// With no suffixes, every name matches.
			patternText = ".*";
			beschreibung = "*.*";
		}
		else
		{
			patternText = ".*\\." + formate[0];
			beschreibung = "*." + formate[0];
		}
		for (int n = 1; n < formate.length; n++)
		{
			patternText+="|.*\\." + formate[n];
			beschreibung += ",*." + formate[n];
		}
		pattern = Pattern.compile(patternText);
	}

	@Override
	public boolean accept(File f)
	{
		// The name is lowercased before matching, so a suffix containing capitals never matches.
		return f.isDirectory() || pattern.matcher(f.getName().toLowerCase()).matches();
	}

	@Override
	public String getDescription()
	{
		return beschreibung;
	}
}
