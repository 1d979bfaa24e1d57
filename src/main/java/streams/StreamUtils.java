package streams;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Reader;
import java.nio.channels.FileChannel;

/**
 * Stream helpers for imports and exports.
 */
public final class StreamUtils
{
	/**
	 * Reads to the end of the stream, or of the current entry of a zip stream, which stays open.
	 */
	public static byte[] readBytes(InputStream in) throws IOException
	{
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		copy(in, out, false);
		return out.toByteArray();
	}
	
	public static void copy(InputStream in, OutputStream out, boolean close) throws IOException
	{
		try
		{
			byte[] buffer = new byte[8192];
			for (int n; (n = in.read(buffer)) != -1; ) out.write(buffer, 0, n);
			out.flush();
		}
		finally
		{
			if (close)
			{
				in.close();
				out.close();
			}
		}
	}
	
	/**
	 * Does not close the reader, so a zip stream can go on to its next entry.
	 */
	public static String readText(Reader reader) throws IOException
	{
		StringBuilder text = new StringBuilder();
		char[] buffer = new char[4096];
		for (int n; (n = reader.read(buffer)) != -1; ) text.append(buffer, 0, n);
		return text.toString();
	}
	
	public static void copyFile(FileInputStream in, FileOutputStream out) throws IOException
	{
		try (FileChannel source = in.getChannel(); FileChannel target = out.getChannel())
		{
			source.transferTo(0, source.size(), target);
		}
	}
}
