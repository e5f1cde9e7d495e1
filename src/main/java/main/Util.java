/*
 * Static helpers for reading data. Stream reading collects a whole InputStream into a byte array;
 * urlStreamToBuffer and urlStreamToString build on it for URLs, either through a zip entry or
 * through openStream. downloadToTmpFile copies a stream into a temporary file instead. The
 * remaining helpers turn URLs into display strings, load bundled macro files and take file
 * extensions. Failures are reported as null or "" rather than as exceptions.
 */
package main;

import editor.Editor;

import grafik.GespeicherteDatei;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.Arrays;
import java.util.zip.ZipFile;

public class Util
{
	public static boolean isFile (URL url)
	{
		return url != null && url.getProtocol().equals("file");
	}
	public static boolean isHttp (URL url)
	{
		return url != null && url.getProtocol().equals("http");
	}
	/**
	 * Reads until end of stream. The buffer grows by 100000 bytes whenever a read fills all of its
	 * free space, and the result is trimmed to the bytes actually read.
	 */
	public static byte[] inputStreamBisZumEndeLesen (InputStream is) throws IOException
	{
		byte[] buffer = new byte[100000];
		int off = 0;
		while (true)
		{
			int max = buffer.length - off;
			int n = is.read(buffer, off, max);
			if (n == -1)
			{
				return Arrays.copyOf(buffer, off);
			}
			else
			if (n == 0)
			{
				// A zero-byte read is retried after a short pause instead of being treated as end
				// of stream.
				try
				{
					Thread.sleep(10);
				}
				catch (Exception e){}
			}
			else
			if (n < max)
			{
				off += n;
			}
			else
			{
				buffer = Arrays.copyOf(buffer,buffer.length+100000);
				off += n;
			}
		}
	}
	public static byte[] urlStreamToBuffer (URL url)
	{
		InputStream is = null;
		ZipFile zipFile = null;
		try
		{
			// For URLs matching Main.ZefuZip, the URI path names the zip file and the fragment
			// names the entry inside it.
			if (Main.ZefuZip.matcher(url.toString()).matches())
			{
				URI uri = url.toURI();
				zipFile = new ZipFile(new File(uri.getPath()));
				is = zipFile.getInputStream(zipFile.getEntry(uri.getFragment()));
			}
			else is = url.openStream();
			byte[] buffer = inputStreamBisZumEndeLesen(is);
			// Setting is to null keeps the catch block from closing the stream a second time.
			is.close(); is = null;
			if (zipFile != null) zipFile.close();
			return buffer;
		}
		catch (IOException|NullPointerException|URISyntaxException e)
		{
			try
			{
				if (is != null) is.close();
			}
			catch (IOException e1){}
			try
			{
				if (zipFile != null) zipFile.close();
			}
			catch (IOException e1){}
			// Any I/O, URI or null-pointer failure ends in null after both resources are closed.
			return null;
		}
	}
	public static File downloadToTmpFile (InputStream is, String suffix)
	{
		FileOutputStream fos = null;
		try
		{
			byte[] buffer = new byte[100000];
			File f = File.createTempFile("zefu", suffix, null);
			// The temporary file is removed when the JVM exits, so callers need not delete it.
			f.deleteOnExit();
			fos = new FileOutputStream(f);
			while (true)
			{
				int n;
				switch (n = is.read(buffer))
				{
				case -1:
					fos.close();
					return f;
				case 0:
					try
					{
						Thread.sleep(10);
					}
					catch (Exception e){}
					break;
				default:
					fos.write(buffer, 0, n);
				}
			}
		}
		catch (IOException ex)
		{
			if (fos != null)
				try
				{
					fos.close();
				}
				catch (IOException e){}
			return null;
		}
	}
	public static String urlStreamToString (URL url)
	{
		byte[] buffer = urlStreamToBuffer(url);
		try
		{
			String s = new String(buffer, "UTF-8");
			// Editor.Utf8 is checked before Editor.Utf8rn, and at most one of the two is stripped.
			// A null buffer from a failed read makes the String constructor throw, which ends in
			// null.
			return s.startsWith (Editor.Utf8) ? s.substring (Editor.Utf8.length()) :
			       s.startsWith (Editor.Utf8rn) ? s.substring (Editor.Utf8rn.length()) : s;
		}
		catch (UnsupportedEncodingException|NullPointerException ex)
		{
			return null;
		}
	}
	public static String urlToString (URL url)
	{
		if (isFile(url))
			try
			{
				URI uri = url.toURI();
				String fragment = uri.getFragment();
				// File URLs are shown as their decoded path, with the fragment appended after '#';
				// other URLs, and file URLs whose URI fails to parse, use the external form.
				return uri.getPath() + (fragment != null ? "#"+fragment : "");
			}
			catch (URISyntaxException e)
			{
			}
		return url.toExternalForm();
	}
	public static String systemMakroDirektLaden (String name)
	{
		try
		{
			InputStream is = ClassLoader.getSystemResourceAsStream("makros/" + name + ".ZMakro");
			if (is == null) return "";
			byte[] buffer = inputStreamBisZumEndeLesen(is);
			is.close();
			// Returns "" both when the resource does not exist and on any error while reading it.
			return new GespeicherteDatei(name,null,buffer,false).text;
		}
		catch (Exception e)
		{
			return "";
		}
	}
	public static String getExtension (String dateiname)
	{
		int i = dateiname.lastIndexOf('.');
		int p = Math.max(dateiname.lastIndexOf('/'), dateiname.lastIndexOf(File.separator));
		// A dot counts only if it comes after the last path separator. Example: "dir/x.txt" gives
		// "txt", "a.b/c" gives null, and "x." gives "".
		return i>p ? dateiname.substring(i + 1) : null;
	}
}
