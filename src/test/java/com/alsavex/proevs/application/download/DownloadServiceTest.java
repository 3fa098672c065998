package com.alsavex.proevs.application.download;

import com.alsavex.proevs.application.license.LicenseVerificationResult;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Set;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

class DownloadServiceTest {
    private final DownloadService service = new DownloadService();
    private TestDownloadsApi api;

    @BeforeEach
    void startApi() throws IOException {
        api = new TestDownloadsApi();
    }

    @AfterEach
    void stopApi() {
        api.close();
    }

    private static DownloadRelease release(String version, String publishedAt) {
        return new DownloadRelease("", version, "ProEVS-" + version + ".exe", 1L, "", publishedAt, "url");
    }

    @Test
    void getReleasesReadsCompleteEntriesAndSkipsTheOthers() throws Exception {
        api.answer(200, """
                [{"id":"r1","version":"1.1.0","fileName":"ProEVS-1.1.0.exe","sizeBytes":42,
                  "releaseNotes":"Fixes","publishedAt":"2026-01-02T10:00:00Z","downloadUrl":"u1"},
                 {"releaseId":"r2","version":"1.2.0","fileName":"ProEVS-1.2.0.exe",
                  "publishedAt":"2026-02-02T10:00:00Z","downloadUrl":"u2"},
                 {"id":"r3","version":"1.3.0","fileName":"","publishedAt":"2026-03-02","downloadUrl":"u3"},
                 {"id":"r4","version":1.4,"fileName":"ProEVS-1.4.exe","publishedAt":"2026-04-02","downloadUrl":"u4"}]
                """);

        assertEquals(List.of(
                new DownloadRelease("r1", "1.1.0", "ProEVS-1.1.0.exe", 42L, "Fixes", "2026-01-02T10:00:00Z", "u1"),
                new DownloadRelease("r2", "1.2.0", "ProEVS-1.2.0.exe", 0L, "", "2026-02-02T10:00:00Z", "u2")),
                service.getReleases());
    }

    @Test
    void getReleasesFailsOnAnErrorStatusOrABodyThatIsNotAnArray() {
        api.answer(503, "");
        assertEquals("Downloads API returned HTTP 503",
                assertThrows(IOException.class, service::getReleases).getMessage());
        api.answer(200, "{}");
        assertEquals("Downloads API returned an invalid response",
                assertThrows(IOException.class, service::getReleases).getMessage());
    }

    @Test
    void downloadUpdaterWritesTheBodyAndRefusesAnEmptyOneOrAMissingDirectory(@TempDir Path directory)
            throws Exception {
        Path updater = directory.resolve("ProEVS.Updater.exe");
        api.answer(200, "updater bytes");
        service.downloadUpdater(updater);
        assertEquals("updater bytes", Files.readString(updater));

        api.answer(200, "");
        assertEquals("Updater download was empty",
                assertThrows(IOException.class, () -> service.downloadUpdater(updater)).getMessage());
        assertThrows(IOException.class,
                () -> service.downloadUpdater(directory.resolve("missing").resolve("ProEVS.Updater.exe")));
    }

    @Test
    void theLatestEligibleReleaseIsNewerAndWithinTheLicensedVersionAndDate() {
        LicenseVerificationResult license =
                LicenseVerificationResult.accepted(Set.of(), "2026-06-30", "2.0", "license");
        List<DownloadRelease> releases = List.of(release("0.9", "2025-01-01T00:00:00Z"),
                release("1.5.0", "2026-03-01T00:00:00Z"), release("1.9.0", "2026-07-01T00:00:00Z"),
                release("2.1.0", "2026-03-01T00:00:00Z"));

        assertEquals("1.5.0", service.findLatestEligibleRelease(releases, "1.0.0", license).version());
        assertNull(service.findLatestEligibleRelease(releases, "1.5.0", license));
        assertEquals("2.1.0", service.findLatestRelease(releases, "1.0.0").version());
    }
}
