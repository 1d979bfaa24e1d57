package filenames;

/**
 * Names of a board's clips. A clip stored from the zip entry audio/Kick drum.mp3 has the key
 * Kick drum.mp3, the file key.hashCode() + ".mp3" and the display name Kick drum.
 */
public final class FileNames
{
	public static String toKey(String entryName)
	{
		return entryName.substring(entryName.lastIndexOf('/') + 1);
	}
	
	public static String toDisplayName(String key)
	{
		int dot = key.lastIndexOf('.');
		return dot < 0 ? key : key.substring(0, dot);
	}
}
