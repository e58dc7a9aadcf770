/*
 * Zips a folder and unzips an archive. zipFile stores every entry under the folder's own name, so
 * zipping ".../files/42/" gives entries "42/SmartPenDB.sqlite" and so on, and unzipFile into
 * ".../files/" puts them back in the same place, replacing files that are there.
 */
package com.sollario.hgpen.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

public class ZipUtils {

    /**
     * A src that is not a folder fails before zipPath is opened, so no empty archive is created.
     * An existing file at zipPath is overwritten.
     */
    public static void zipFile(String srcDir, String zipPath) throws Exception {
        File src = new File(srcDir);
        if (!src.isDirectory()) {
            throw new IOException("not a folder: " + srcDir);
        }
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zipPath))) {
            // Example: srcDir ".../files/42" gives the prefix "42/", so each entry starts with
            // "42/".
            addToZip(out, src, src.getName() + "/");
        }
    }

    private static void addToZip(ZipOutputStream out, File dir, String prefix) throws IOException {
        // A directory entry is written for every folder, so empty folders also come back on unzip.
        out.putNextEntry(new ZipEntry(prefix));
        out.closeEntry();
        // listFiles returns null when the folder cannot be listed; only its directory entry is
        // then kept. The order of the children is not fixed.
        File[] children = dir.listFiles();
        if (children == null) {
            return;
        }
        for (File child : children) {
            if (child.isDirectory()) {
                addToZip(out, child, prefix + child.getName() + "/");
            } else {
                out.putNextEntry(new ZipEntry(prefix + child.getName()));
                try (InputStream in = new FileInputStream(child)) {
                    copy(in, out);
                }
                out.closeEntry();
            }
        }
    }

    public static void unzipFile(String zipPath, String destDir) throws IOException {
        // The trailing separator stops a sibling such as ".../files2" from matching ".../files".
        // An entry like "../x" resolves outside and throws, and entries already extracted stay on
        // disk.
        String destPath = new File(destDir).getCanonicalPath() + File.separator;
        try (ZipInputStream in = new ZipInputStream(new FileInputStream(zipPath))) {
            ZipEntry entry;
            while ((entry = in.getNextEntry()) != null) {
                File target = new File(destDir, entry.getName());
                if (!target.getCanonicalPath().startsWith(destPath)) {
                    throw new IOException("entry outside target folder: " + entry.getName());
                }
                if (entry.isDirectory()) {
                    target.mkdirs();
                } else {
                    // The parent is created here because an archive may list a file without, or
                    // before, its folder entry.
                    target.getParentFile().mkdirs();
                    try (OutputStream out = new FileOutputStream(target)) {
                        // ZipInputStream returns -1 at the end of the current entry, so copy stops
                        // there and not at the end of the archive.
                        copy(in, out);
                    }
                }
                in.closeEntry();
            }
        }
    }

    private static void copy(InputStream in, OutputStream out) throws IOException {
        byte[] chunk = new byte[8192];
        int n;
        while ((n = in.read(chunk)) != -1) {
            out.write(chunk, 0, n);
        }
    }
}
