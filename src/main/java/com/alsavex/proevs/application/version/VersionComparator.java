package com.alsavex.proevs.application.version;

public final class VersionComparator {
    private VersionComparator() {
    }

    /**
     * Compares dot-separated numeric parts left to right, counting missing parts as 0: "1.2" vs
     * "1.2.0" gives 0, and "1.10" vs "1.9" gives 1. A part such as "0-beta" throws
     * NumberFormatException.
     */
    public static int compare(String currentVersion, String maxVersion) {
        String[] current = currentVersion.split("\\.");
        String[] max = maxVersion.split("\\.");
        int length = Math.max(current.length, max.length);
        for (int i = 0; i < length; i++) {
            int currentPart = i < current.length ? Integer.parseInt(current[i]) : 0;
            int maxPart = i < max.length ? Integer.parseInt(max[i]) : 0;
            if (currentPart != maxPart) {
                return Integer.compare(currentPart, maxPart);
            }
        }
        return 0;
    }
}
