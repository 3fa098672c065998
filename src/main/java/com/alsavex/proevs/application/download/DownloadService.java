/*
 * Fetches release metadata and the updater binary from a downloads API whose base URL comes from a
 * classpath properties file, and picks the newest release a license allows. getReleases turns the
 * JSON array into DownloadRelease records, which findLatestEligibleRelease or findLatestRelease
 * reduce to one release by VersionComparator order. Both network methods share one HTTP/1.1 client
 * and throw when the base URL is blank.
 */
package com.alsavex.proevs.application.download;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.alsavex.proevs.application.license.LicenseVerificationResult;
import com.alsavex.proevs.application.version.VersionComparator;

import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.file.AtomicMoveNotSupportedException;
import java.nio.file.FileAlreadyExistsException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.time.Duration;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Properties;

public final class DownloadService {
    /**
     * The 10 second limit covers connecting only; each request sets its own overall timeout.
     */
    private final HttpClient httpClient = HttpClient.newBuilder()
            .connectTimeout(Duration.ofSeconds(10L))
            .version(HttpClient.Version.HTTP_1_1)
            .build();
    private final ObjectMapper objectMapper = new ObjectMapper();
    /**
     * Read once at construction; it is blank when the resource, its key or its reading is missing,
     * and a blank value makes both network methods throw.
     */
    private final String baseUrl = loadBaseUrl();

    public List<DownloadRelease> getReleases() throws IOException, InterruptedException {
        if (baseUrl.isBlank()) throw new IOException("Downloads API base URL is not configured");
        // Trailing slashes are stripped first, so a base ending in one or more slashes still
        // yields a single slash before api/downloads.
        String endpoint = baseUrl.replaceAll("/+$", "") + "/api/downloads";

        HttpRequest request = HttpRequest.newBuilder(URI.create(endpoint))
                .timeout(Duration.ofSeconds(20L))
                .header("Accept", "application/json")
                .GET()
                .build();

        HttpResponse<String> response;
        try {
            response = httpClient.send(request, HttpResponse.BodyHandlers.ofString());
        } catch (IOException exception) {
            throw new IOException("Unable to reach downloads API at " + endpoint + ": " + exception.getMessage(), exception);
        }
        // Any status outside 200 to 299 fails, including redirects, which a default HttpClient
        // does not follow.
        if (response.statusCode() < 200 || response.statusCode() >= 300) {
            throw new IOException("Downloads API returned HTTP " + response.statusCode());
        }

        JsonNode root = objectMapper.readTree(response.body());
        if (!root.isArray()) throw new IOException("Downloads API returned an invalid response");

        List<DownloadRelease> releases = new ArrayList<>();
        for (JsonNode node : root) {
            // Elements that are not objects or lack any of the four text fields are skipped
            // silently, so an empty or wholly invalid array gives an empty list.
            if (!hasRequiredTextFields(node, "version", "fileName", "publishedAt", "downloadUrl")) continue;
            releases.add(new DownloadRelease(
                    node.path("id").asText(node.path("releaseId").asText("")),
                    node.get("version").textValue(),
                    node.get("fileName").textValue(),
                    node.path("sizeBytes").asLong(0L),
                    node.path("releaseNotes").asText(""),
                    node.get("publishedAt").textValue(),
                    node.get("downloadUrl").textValue()
            ));
        }
        return releases;
    }

    public void downloadUpdater(Path destination) throws IOException, InterruptedException {
        if (baseUrl.isBlank()) throw new IOException("Downloads API base URL is not configured");
        // Only the parent directory is checked, since the move below replaces any existing file.
        if (destination == null || destination.getParent() == null || !Files.isDirectory(destination.getParent())) {
            throw new IOException("Updater destination directory does not exist");
        }
        String endpoint = baseUrl.replaceAll("/+$", "") + "/api/downloads/updater";

        HttpRequest request = HttpRequest.newBuilder(URI.create(endpoint))
                .timeout(Duration.ofSeconds(60L))
                .header("Accept", "application/octet-stream")
                .GET()
                .build();

        // The whole updater is buffered in memory first, so a failed or empty download never
        // touches the destination.
        HttpResponse<byte[]> response = httpClient.send(request, HttpResponse.BodyHandlers.ofByteArray());
        if (response.statusCode() < 200 || response.statusCode() >= 300) {
            throw new IOException("Updater download returned HTTP " + response.statusCode());
        }
        if (response.body().length == 0) throw new IOException("Updater download was empty");

        // The temp file sits beside the destination so the move stays on one file system, where an
        // atomic rename is possible.
        Path temporaryFile = Files.createTempFile(destination.getParent(), ".ProEVS.Updater-", ".tmp");
        try {
            Files.write(temporaryFile, response.body());
            try {
                Files.move(temporaryFile, destination, StandardCopyOption.ATOMIC_MOVE,
                        StandardCopyOption.REPLACE_EXISTING);
            } catch (AtomicMoveNotSupportedException | FileAlreadyExistsException exception) {
                // When an atomic move is refused, a plain replacing move is tried instead.
                Files.move(temporaryFile, destination, StandardCopyOption.REPLACE_EXISTING);
            }
        } finally {
            // After a successful move the temp path no longer exists, so this only removes
            // leftovers of a failed write or move.
            Files.deleteIfExists(temporaryFile);
        }
    }

    public String getBaseUrl() {
        return baseUrl;
    }

    private String loadBaseUrl() {
        Properties properties = new Properties();
        try (InputStream input = DownloadService.class.getResourceAsStream("/downloads.properties")) {
            if (input != null) properties.load(input);
        } catch (IOException ignored) {
            return "";
        }
        return properties.getProperty("downloads.api.baseUrl", "").trim();
    }

    public DownloadRelease findLatestEligibleRelease(List<DownloadRelease> releases, String currentVersion,
                                                      LicenseVerificationResult license) {
        // The entitlement date must be ISO yyyy-MM-dd; a parse failure here propagates, unlike the
        // per-release failures caught in isEligible.
        LocalDate upgradesUntil = LocalDate.parse(license.entitledUpgradesTillDate());
        String upgradesUntilVersion = license.entitledUpgradesTillVersion();

        // Returns the highest eligible version, or null when the list is empty or nothing
        // qualifies.
        return releases.stream()
                .filter(release -> isEligible(release, currentVersion, upgradesUntil, upgradesUntilVersion))
                .max(Comparator.comparing(DownloadRelease::version, VersionComparator::compare))
                .orElse(null);
    }

    public DownloadRelease findLatestRelease(List<DownloadRelease> releases, String currentVersion) {
        return releases.stream()
                .max(Comparator.comparing(DownloadRelease::version, VersionComparator::compare))
                .orElse(null);
    }

    private boolean isEligible(DownloadRelease release, String currentVersion, LocalDate upgradesUntil,
                               String upgradesUntilVersion) {
        try {
            // The first ten characters of publishedAt are read as a yyyy-MM-dd date, so a
            // timestamp with a time part still parses.
            String publishedDate = release.publishedAt().substring(0, 10);
            // A release qualifies when it is newer than the installed version, no newer than the
            // entitled version, and published on or before the entitlement date.
            return VersionComparator.compare(release.version(), currentVersion) > 0
                    && VersionComparator.compare(release.version(), upgradesUntilVersion) <= 0
                    && !LocalDate.parse(publishedDate).isAfter(upgradesUntil);
        } catch (RuntimeException exception) {
            // Short or unparsable dates and comparator failures exclude just this release instead
            // of aborting the search.
            return false;
        }
    }

    private boolean hasRequiredTextFields(JsonNode node, String... fields) {
        if (!node.isObject()) return false;
        for (String field : fields) {
            if (!node.hasNonNull(field) || !node.get(field).isTextual() || node.get(field).textValue().isBlank()) {
                return false;
            }
        }
        return true;
    }
}
