package com.torbedor.iReader.tools;

import io.sigpipe.jbsdiff.Patch;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.nio.file.Files;

/**
 * Builds a new file from an old one and a bsdiff patch (the diff update of the app: the installed
 * APK plus the downloaded diff give the new APK), with jbsdiff.
 */
public class PatchUtil {

    private PatchUtil() {
    }

    /**
     * Writes oldPath patched with patchPath to newPath. Returns false (and leaves no new file)
     * when a file can't be read or the patch is not a bsdiff patch of the old file.
     */
    public static boolean patch(String oldPath, String newPath, String patchPath) {
        File out = new File(newPath);
        try {
            byte[] old = Files.readAllBytes(new File(oldPath).toPath());
            byte[] diff = Files.readAllBytes(new File(patchPath).toPath());
            if (out.getParentFile() != null) {
                out.getParentFile().mkdirs();
            }
            try (OutputStream os = new FileOutputStream(out)) {
                Patch.patch(old, diff, os);
            }
            return true;
        } catch (Exception e) {
            LOG.e("patch failed", e);
            out.delete();
            return false;
        }
    }
}
