/*
 * Accepts only directories that contain an "audio" entry. The shared instance means no filter is
 * allocated per listing.
 */
package ac.soundboard.handlers;

import java.io.File;
import java.io.FileFilter;

public final class AudioDirFilter implements FileFilter {
    public static final AudioDirFilter DIRECTORY_FILTER = new AudioDirFilter();

    @Override
    public final boolean accept(File file) {
        return file.isDirectory() && new File(file + "/audio").exists();
    }
}
