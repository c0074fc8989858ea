/*
 * Extracts the archive at location + zipFile into the location directory, creating folders as
 * needed and writing each file entry through a 2048-byte buffer. Each entry name is first resolved
 * against a base directory. An entry that lands outside that base aborts the whole extraction with
 * an IOException, and files already written stay in place. Construct the object with both paths,
 * then call unzip.
 */
package com.dranonix.ilit.utility;

import android.util.Log;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class OnDemandUnzip {
    private String zip;
    private String loc;

    public OnDemandUnzip(final String zipFile, final String location) {
        loc = location;
        // Each "//" pair becomes "/". loc is used as a plain prefix for both the archive path and
        // every entry path.
        loc = loc.replace("//", "/");
        zip = zipFile;
    }

    /**
     * Extracts the zip file into the location directory.
     *
     * @throws Exception
     */
    @SuppressWarnings("resource")
    public void unzip() throws Exception {
        // The archive and each output file are closed also when an entry fails.
        try (final FileInputStream fin = new FileInputStream(loc + zip);
                ZipInputStream zin = new ZipInputStream(fin)) {
            ZipEntry ze = null;
            while ((ze = zin.getNextEntry()) != null) {
                Log.v("UnzipUtil", "Unzipping " + ze.getName());
                // This runs for directory entries too, so a folder entry that escapes the base is
                // rejected before checkDir can create it.
                final File target = resolveEntry(ze.getName());
                if (ze.isDirectory()) {
                    checkDir(ze.getName());
                } else {
                    final byte[] buffer = new byte[2048];
                    // A zip need not list a file's folders as entries of their own.
                    target.getParentFile().mkdirs();
                    try (FileOutputStream fout = new FileOutputStream(target);
                            BufferedOutputStream bufferOut = new BufferedOutputStream(fout, buffer.length)) {
                        int size = 0;
                        while ((size = zin.read(buffer, 0, buffer.length)) != -1) {
                            bufferOut.write(buffer, 0, size);
                        }
                        bufferOut.flush();
                    }
                    zin.closeEntry();
                }
            }
        } catch (Exception e) {
            throw e;
        }
    }

    private File resolveEntry(final String name) throws IOException {
        // With loc "/d/out/" the base is "/d/out/", while "/d/out" with no trailing slash uses its
        // parent "/d/". Canonical paths resolve ".." and symlinks, so the entry "../x" under
        // "/d/out/" becomes "/d/x" and is refused.
        String baseDir = loc.endsWith("/") ? loc : loc.substring(0, loc.lastIndexOf('/') + 1);
        if (baseDir.isEmpty()) {
            baseDir = ".";
        }
        final String basePath = new File(baseDir).getCanonicalPath();
        final File target = new File(loc + name);
        final String targetPath = target.getCanonicalPath();
        if (!targetPath.equals(basePath) && !targetPath.startsWith(basePath + File.separator)) {
            throw new IOException("Zip entry outside of target directory: " + name);
        }
        return target;
    }

    private void checkDir(final String dir) {
        final File f = new File(loc + dir);
        if (!f.isDirectory()) {
            f.mkdirs();
        }

    }

}
