/*
 * Accepts files whose names end in lowercase ".mp3". The match is case-sensitive, so "SONG.MP3" is
 * rejected.
 */
package ac.soundboard.handlers;

import java.io.File;
import java.io.FileFilter;

public final class Mp3FileFilter implements FileFilter {

    public static final Mp3FileFilter MP3_FILTER = new Mp3FileFilter();

    @Override
    public final boolean accept(File file) {
        return file.getName().endsWith(".mp3");
    }
}
