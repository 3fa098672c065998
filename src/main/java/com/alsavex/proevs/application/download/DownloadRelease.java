package com.alsavex.proevs.application.download;

/**
 * Immutable record of one downloadable release, built from the downloads API JSON by
 * DownloadService.
 */
public record DownloadRelease(
        String releaseId,
        String version,
        String fileName,
        long sizeBytes,
        String releaseNotes,
        String publishedAt,
        String downloadUrl
) {
}
