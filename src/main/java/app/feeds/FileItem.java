/*
 * Immutable pairing of a FileKey with its File and a flag recording whether the item was cached;
 * all three fields are final and public.
 */
package app.feeds;

import java.io.File;

public class FileItem {
    public final FileKey key;
    public final boolean cached;
    public final File file;

    public FileItem(FileKey fileKey, File file, boolean z) {
        this.key = fileKey;
        this.cached = z;
        this.file = file;
    }

    public FileKey getKey() {
        return this.key;
    }
}
