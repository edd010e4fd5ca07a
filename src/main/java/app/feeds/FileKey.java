/*
 * Identifies a file by its path; equals and hashCode both use only that path.
 */
package app.feeds;

public class FileKey {
    public final String path;

    public FileKey(String str) {
        this.path = str;
    }

    /**
     * Takes the text after the last '/' and drops the final four characters, so "dir/rates.txt"
     * gives "rates". With no '/', it starts at index 0.
     */
    public String getBaseName() {
        return this.path.substring(this.path.lastIndexOf(47) + 1, this.path.length() - 4);
    }

    @Override // java.lang.Object
    public boolean equals(Object obj) {
        return (obj instanceof FileKey) && this.path.equals(((FileKey) obj).path);
    }

    @Override // java.lang.Object
    public int hashCode() {
        return this.path.hashCode();
    }
}
