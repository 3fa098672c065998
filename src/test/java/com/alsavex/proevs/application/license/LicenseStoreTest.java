package com.alsavex.proevs.application.license;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

class LicenseStoreTest {
    @Test
    void storesACopyAsLicenseJsonAndRefusesEmptyOrMissingSources(@TempDir Path directory) throws IOException {
        Path stored = LicenseStore.getLicensePath();
        byte[] previous = Files.exists(stored) ? Files.readAllBytes(stored) : null;
        try {
            LicenseStore.storeVerifiedLicense(Files.writeString(directory.resolve("chosen.json"), "{}"));
            assertEquals("{}", Files.readString(stored));

            Path empty = Files.createFile(directory.resolve("empty.json"));
            assertThrows(IOException.class, () -> LicenseStore.storeVerifiedLicense(empty));
            assertThrows(IOException.class, () -> LicenseStore.storeVerifiedLicense(directory.resolve("none.json")));
            assertEquals("{}", Files.readString(stored));
        } finally {
            if (previous == null) {
                Files.deleteIfExists(stored);
            } else {
                Files.write(stored, previous);
            }
        }
    }
}
