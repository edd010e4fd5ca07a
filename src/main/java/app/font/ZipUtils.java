/*
 * File helpers built on java.util.zip and a CSV reader. They zip a file or folder recursively,
 * extract one subfolder of an archive into a target directory, and look up a single entry by name
 * to decode it as a bitmap, copy it to a file or parse it as a key/value table. openZipEntry is
 * the shared step: it returns the archive stream positioned at the named entry, so reading gives
 * that entry's bytes and closing it closes the archive. CSV rows can also be written out with a
 * chosen delimiter.
 */
package app.font;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import java.io.BufferedOutputStream;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

public class ZipUtils {

    /**
     * Entry names are built by appending each name to path, so a folder "a" holding folder "b"
     * with "c.txt" produces the entry "a/b/c.txt". Only regular files get entries, so an empty
     * folder adds nothing. Each file is copied into its entry in 4 KB chunks.
     */
    private static void addToZip(String path, String srcFile, ZipOutputStream zip) throws IOException {

        File folder = new File(srcFile);
        String tempPath = "";
        if ("".equals(path)) {
            tempPath = folder.getName();
        } else {
            tempPath = path + "/" + folder.getName();
        }

        if (folder.isDirectory()) {
            String[] fileList = folder.list();
            for (String fileName : fileList) {
                addToZip(tempPath, srcFile + "/" + fileName, zip);
            }
        } else {
            ZipEntry ze = new ZipEntry(tempPath);
            zip.putNextEntry(ze);
            try (FileInputStream fin = new FileInputStream(srcFile)) {
                byte[] buffer = new byte[4096];
                int len;
                while ((len = fin.read(buffer)) != -1) {
                    zip.write(buffer, 0, len);
                }
            }
        }
    }

    /**
     * Copies in 1 KB chunks until end of stream. It closes the output file but leaves the input
     * stream to the caller.
     */
    private static void writeStreamToFile(final InputStream inputStream, File file) throws IOException {
        try (FileOutputStream fileOutputStream = new FileOutputStream(file)) {
            int read;
            byte[] bytes = new byte[1024];
            while ((read = inputStream.read(bytes)) != -1) {
                fileOutputStream.write(bytes, 0, read);
            }
        }
    }

    /**
     * Returns a list of CSV rows. Each element is an array where each element
     * is a cell in the row.
     *
     * @param inputStream the input stream
     * @param delimiters  the delimiters
     */
    public static List<String[]> readCsv(InputStream inputStream, String delimiters
            , boolean firstLineNeed) {
        List<String[]> rows = new CsvReader(inputStream).readRows(delimiters);
        // A true flag removes row 0, so a header row is dropped. With no rows at all, the remove
        // throws IndexOutOfBoundsException.
        if (firstLineNeed) {
            rows.remove(0);
        }
        return rows;
    }

    /**
     * decodeStream returns null for a null stream, so a missing entry gives null just as an I/O
     * error does.
     */
    public static Bitmap decodeBitmap(String zipName, String fileName) {
        try (InputStream inputStream = openZipEntry(zipName, fileName)) {
            return BitmapFactory.decodeStream(inputStream);
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Writes nothing when the entry is missing. I/O errors are printed and not rethrown, so a
     * partly written cacheFile can remain.
     */
    public static void extractEntry(String zipName, String fileName, File cacheFile) {
        try (InputStream inputStream = openZipEntry(zipName, fileName)) {
            if (inputStream == null) {
                return;
            }
            writeStreamToFile(inputStream, cacheFile);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Parses rows read with the delimiter argument "<>" into a map. A one-cell row maps its cell
     * to an empty string, and a two-cell row maps the first cell to the second. Rows of any other
     * length put a null key with a null value. The entry stream is not closed here.
     */
    public static HashMap<String, String> readKeyValueMap(String zipName, String fileName) {
        InputStream inputStream = openZipEntry(zipName, fileName);
        List<String[]> rows = readCsv(inputStream, "<>", false);
        HashMap<String, String> kvMap = new HashMap<>();
        for (String[] aRow : rows) {
            String[] rowArr = new String[2];
            if (aRow.length == 1) {
                rowArr[0] = aRow[0];
                rowArr[1] = "";
            }
            if (aRow.length == 2) {
                rowArr[0] = aRow[0];
                rowArr[1] = aRow[1];
            }
            kvMap.put(rowArr[0], rowArr[1]);
        }
        return kvMap;
    }

    /**
     * Reads entries in order and returns the same ZipInputStream at the first entry whose full
     * path equals fileName; the caller owns that stream and must close it. When nothing matches or
     * reading fails, the stream is closed and null is returned.
     */
    public static InputStream openZipEntry(String zipName, String fileName) {
        ZipInputStream inputStream = null;
        try {
            inputStream = new ZipInputStream(new FileInputStream(zipName));
            ZipEntry zipEntry;
            while ((zipEntry = inputStream.getNextEntry()) != null) {
                if (zipEntry.getName().equals(fileName)) {
                    return inputStream;
                }
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        if (inputStream != null) {
            try {
                inputStream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    /**
     * Forwards to openZipEntry, with the same ownership and null rules.
     */
    public static InputStream openEntryStream(String zipName, String fileName) {
        return openZipEntry(zipName, fileName);
    }

    /**
     * Writes an array of array of Strings as CSV.
     *
     * @param rows       the rows to be written as CSV
     * @param fileName   the name of the file
     * @param delimiters the delimiters
     * @return whether writing was successful
     */
    public static boolean writeCsv(List<String[]> rows, String fileName
            , String delimiters) {
        try (BufferedWriter bufferedWriter = new BufferedWriter(new FileWriter(
                    fileName))) {
            StringBuilder builder = new StringBuilder();
            for (String[] aRow : rows) {
                for (String s : aRow) {
                    builder.append(s).append(delimiters);
                }
                builder.delete(builder.length() - delimiters.length()
                        , builder.length()).append("\n");
            }
            // Each row's trailing delimiter was cut before its newline, and the final newline is
            // cut here, so rows {a,b} and {c} with "," give "a,b\nc". An empty rows list makes
            // this delete throw on the empty builder, which is reported as false.
            builder.delete(builder.length() - 1, builder.length());
            bufferedWriter.write(builder.toString());
            bufferedWriter.close();
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Extracts only entries under toDir plus the separator ("/" on Android, as in zip entry
     * names), keeping their full entry path below targetDir. With toDir "fonts", the entry
     * "fonts/a.ttf" lands at targetDir/fonts/a.ttf.
     */
    public static void unzipDirectory(String zipFileName, String targetDir, String toDir)
            throws IOException {
        File destDir = new File(targetDir);
        byte[] buffer = new byte[4096];
        try (ZipInputStream zipInputStream = new ZipInputStream(new FileInputStream(zipFileName))) {
            ZipEntry zipEntry;
            while ((zipEntry = zipInputStream.getNextEntry()) != null) {
                if (!zipEntry.getName().startsWith(toDir + File.separator)) {
                    continue;
                }
                File newFile = new File(destDir, zipEntry.getName());
                // An entry whose canonical path falls outside targetDir stops the whole
                // extraction, and files written before it stay on disk.
                if (!newFile.getCanonicalPath().startsWith(destDir.getCanonicalPath() + File.separator)) {
                    Log.e("ZIP", "SecurityException,Path Traversal Vulnerability!!!");
                    return;
                }
                if (zipEntry.isDirectory()) {
                    //noinspection ResultOfMethodCallIgnored
                    newFile.mkdirs();
                } else {
                    int length;
                    // Parent folders are created here because an archive may list a file without a
                    // separate entry for its directory.
                    newFile.getParentFile().mkdirs();
                    try (FileOutputStream fileOutputStream = new FileOutputStream(newFile);
                         BufferedOutputStream bufferedOutputStream = new BufferedOutputStream(fileOutputStream)) {
                        // Reading the ZipInputStream ends at the end of the current entry, so each
                        // file receives just its own bytes.
                        while ((length = zipInputStream.read(buffer)) != -1) {
                            bufferedOutputStream.write(buffer, 0, length);
                        }
                        bufferedOutputStream.close();
                    }
                }
            }
        }
    }

    /**
     * Zips a file at a location and places the resulting zip file at the
     * toLocation Example: zipFile("C:\\folderToZip",
     * "C:\\Users\\UserName\\Desktop\\zipFile.zip");
     */
    public static void zipFiles(String srcFile, String toLocation, boolean exclude_main_dir_name) throws IOException {
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(toLocation))) {

        File folder = new File(srcFile);
        // With exclude_main_dir_name set and a folder as source, the folder's children become
        // top-level entries. Zipping "/x/fonts" then gives "a.ttf" rather than "fonts/a.ttf". A
        // single file keeps its own name either way.
        if(!exclude_main_dir_name || !folder.isDirectory()) addToZip("", srcFile, zip);
        else{
            String[] fileList = folder.list();
            for (String fileName : fileList) {
                addToZip("", srcFile + "/" + fileName, zip);
            }
        }

        // Closing writes the archive's central directory, without which the output is not a
        // readable zip.
        zip.flush();
        zip.close();
        }

        System.out.println("Successfully created " + toLocation);
    }
}
