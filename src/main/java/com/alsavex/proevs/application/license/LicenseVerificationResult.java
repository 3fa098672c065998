/*
 * Immutable outcome of a license check. Accepted results carry the granted features and upgrade
 * details, while rejected ones carry a reason and empty values.
 */
package com.alsavex.proevs.application.license;

import java.util.Set;

public record LicenseVerificationResult(boolean valid,
                                        String reason,
                                        Set<String> features,
                                        String entitledUpgradesTillDate,
                                        String entitledUpgradesTillVersion,
                                        String licenseId) {
    public static LicenseVerificationResult accepted(Set<String> features) {
        // Set.copyOf gives an unmodifiable snapshot, so later changes to the caller's set don't
        // leak in; a null element throws.
        return new LicenseVerificationResult(true, "", Set.copyOf(features), "", "", "");
    }

    public static LicenseVerificationResult accepted(Set<String> features,
                                                     String entitledUpgradesTillDate,
                                                     String entitledUpgradesTillVersion,
                                                     String licenseId) {
        return new LicenseVerificationResult(true, "", Set.copyOf(features),
                entitledUpgradesTillDate, entitledUpgradesTillVersion, licenseId);
    }

    public static LicenseVerificationResult invalid(String reason) {
        // On rejection, the upgrade fields and license id are empty strings, not null.
        return new LicenseVerificationResult(false, reason, Set.of(), "", "", "");
    }

    /**
     * Returns false for any rejected result, whatever its feature set holds.
     */
    public boolean hasFeature(String featureId) {
        return valid && features.contains(featureId);
    }
}
