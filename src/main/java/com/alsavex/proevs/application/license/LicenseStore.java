/*
 * Copies a license file to license.json in the working directory. It writes to a temp file in the
 * same directory, then moves that file into place, so a partial copy never sits under the final
 * name.
 */
package com.alsavex.proevs.application.license;

import java.io.IOException;
import java.nio.file.AtomicMoveNotSupportedException;
import java.nio.file.FileAlreadyExistsException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;

public final class LicenseStore {
    private static final String LICENSE_FILE_NAME = "license.json";

    private LicenseStore() {
    }

    public static Path getLicensePath() {
        return Path.of(LICENSE_FILE_NAME);
    }

    public static void storeVerifiedLicense(Path source) throws IOException {
        // Null, missing, non-regular and zero-byte sources are rejected before anything is created
        // at the destination.
        if (source == null || !Files.isRegularFile(source)) {
            throw new IOException("License source file was not found");
        }
        long sourceSize = Files.size(source);
        if (sourceSize == 0) {
            throw new IOException("License source file is empty");
        }

        Path destination = getLicensePath();
        Path destinationDirectory = destination.toAbsolutePath().getParent();
        Files.createDirectories(destinationDirectory);

        // The temp file shares the destination's directory, so the later move stays within one
        // file system.
        Path temp = Files.createTempFile(destinationDirectory, ".license-", ".tmp");
        try {
            Files.copy(source, temp, StandardCopyOption.REPLACE_EXISTING);
            if (Files.size(temp) != sourceSize) {
                throw new IOException("License copy was incomplete");
            }
            try {
                Files.move(temp, destination, StandardCopyOption.ATOMIC_MOVE,
                        StandardCopyOption.REPLACE_EXISTING);
            } catch (AtomicMoveNotSupportedException | FileAlreadyExistsException e) {
                // Falls back to a plain replacing move when the atomic one is refused.
                Files.move(temp, destination, StandardCopyOption.REPLACE_EXISTING);
            }
        } finally {
            // After a successful move the temp path is gone and this does nothing; after any
            // failure it removes the leftover copy.
            Files.deleteIfExists(temp);
        }
    }
}
