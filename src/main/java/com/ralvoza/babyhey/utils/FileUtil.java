/*
 * File helpers that list a directory's entries and extract a zip archive into a folder.
 */
package com.ralvoza.babyhey.utils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.Vector;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class FileUtil {

    /** The entries of dir, empty when it does not exist. */
    public static Vector<File> getFile(String dir) {
        Vector<File> result = new Vector<>();
        // listFiles returns null for a missing path or a non-directory, and that becomes an empty
        // result.
        File[] files = new File(dir).listFiles();
        if (files != null) {
            for (File f : files) {
                result.add(f);
            }
        }
        return result;
    }

    /** Unzips zip into folderPath; entries that would leave the folder are skipped. */
    public static void upZipFile(File zip, String folderPath) throws IOException {
        File folder = new File(folderPath);
        folder.mkdirs();
        // The trailing separator keeps a sibling such as folderX from passing the prefix check for
        // folder.
        String base = folder.getCanonicalPath() + File.separator;
        // The finally closes the archive even when an entry throws; the IOException then ends the
        // whole extraction.
        ZipFile zipFile = new ZipFile(zip);
        try {
            Enumeration<? extends ZipEntry> entries = zipFile.entries();
            while (entries.hasMoreElements()) {
                ZipEntry entry = entries.nextElement();
                File out = new File(folder, entry.getName());
                // An entry whose resolved path lands outside the folder, such as ../x, is dropped
                // without notice.
                if (!out.getCanonicalPath().startsWith(base)) {
                    continue;
                }
                if (entry.isDirectory()) {
                    out.mkdirs();
                    continue;
                }
                // Archives may list a file before its directory entry, so the parent directories
                // are created for each file.
                out.getParentFile().mkdirs();
                InputStream in = zipFile.getInputStream(entry);
                OutputStream os = new FileOutputStream(out);
                byte[] buffer = new byte[4096];
                int len;
                while ((len = in.read(buffer)) > 0) {
                    os.write(buffer, 0, len);
                }
                os.close();
                in.close();
            }
        } finally {
            zipFile.close();
        }
    }
}
