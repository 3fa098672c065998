/*
 * Checks a license JSON file in stages. The JSON must pass strict shape rules; then the signed
 * fields are rebuilt into a canonical object whose bytes are checked against an Ed25519 signature,
 * using a public key bundled as a class resource. Only after that are the dates and the optional
 * maxVersion checked against today's UTC date and the running application version. Every failure
 * becomes an invalid result rather than an exception, and shape, parse and date errors keep their
 * message. One ObjectMapper serves both parsing and canonical serialisation.
 */
package com.alsavex.proevs.application.license;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.alsavex.proevs.application.version.PropertiesVersion;
import com.alsavex.proevs.application.version.VersionComparator;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;
import java.time.LocalDate;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

public final class LicenseVerifier {
    private static final String PUBLIC_KEY_RESOURCE =
            "/com/alsavex/proevs/application/license/license-signing-public.pem";
    private static final int SUPPORTED_SCHEMA_VERSION = 1;
    private static final DateTimeFormatter DATE_FORMAT =
            DateTimeFormatter.ISO_LOCAL_DATE;
    /**
     * Fields that must be present and non-null. maxVersion is the only optional name in
     * ALL_FIELDS, and any name outside ALL_FIELDS fails the shape check.
     */
    private static final Set<String> REQUIRED_FIELDS = Set.of("schemaVersion", "customerId",
            "licenseId", "canUseTill", "entitledUpgradesTillDate", "entitledUpgradesTillVersion",
            "issuedAt", "features", "signature");
    private static final Set<String> ALL_FIELDS = Set.of("schemaVersion", "customerId",
            "licenseId", "canUseTill", "entitledUpgradesTillDate", "entitledUpgradesTillVersion",
            "maxVersion", "issuedAt", "features", "signature");

    private final ObjectMapper objectMapper = new ObjectMapper();
    private final PublicKey publicKey;

    public LicenseVerifier() {
        try {
            // A missing or unreadable key makes construction fail, so no instance exists without a
            // key.
            this.publicKey = loadPublicKey();
        } catch (Exception e) {
            throw new IllegalStateException("Unable to load the license verification key", e);
        }
    }

    public LicenseVerificationResult verify(Path licensePath) {
        try {
            if (licensePath == null || !Files.isRegularFile(licensePath)) {
                return LicenseVerificationResult.invalid("License file was not found");
            }

            JsonNode root = objectMapper.readTree(Files.readString(licensePath, StandardCharsets.UTF_8));
            // Shape is checked first because canonicalPayload calls textValue() and asInt()
            // without type checks of its own.
            validateLicenseShape(root);

            ObjectNode signedPayload = canonicalPayload(root);
            byte[] payloadBytes = objectMapper.writeValueAsBytes(signedPayload);
            // Malformed Base64 throws IllegalArgumentException, which the first catch reports with
            // its message.
            byte[] signatureBytes = Base64.getDecoder().decode(root.get("signature").textValue());
            Signature verifier = Signature.getInstance("Ed25519");
            verifier.initVerify(publicKey);
            verifier.update(payloadBytes);

            if (!verifier.verify(signatureBytes)) {
                return LicenseVerificationResult.invalid("License signature is invalid");
            }
            // Dates and version are checked only after the signature passes, so an altered file is
            // reported as a bad signature, not as expired.
            validateDatesAndVersion(root);
            return LicenseVerificationResult.accepted(extractFeatures(root),
                    root.get("entitledUpgradesTillDate").textValue(),
                    root.get("entitledUpgradesTillVersion").textValue(),
                    root.get("licenseId").textValue());
        } catch (IllegalArgumentException | IOException | DateTimeParseException e) {
            return LicenseVerificationResult.invalid("License is invalid: " + e.getMessage());
        } catch (Exception e) {
            return LicenseVerificationResult.invalid("License verification failed");
        }
    }

    private void validateLicenseShape(JsonNode root) {
        if (root == null || !root.isObject()) {
            throw new IllegalArgumentException("License must be a JSON object");
        }

        // Any unknown name rejects the file, so no unsigned extra data can ride along in a file
        // that still verifies.
        root.fieldNames().forEachRemaining(field -> {
            if (!ALL_FIELDS.contains(field)) {
                throw new IllegalArgumentException("Unknown license field: " + field);
            }
        });
        for (String field : REQUIRED_FIELDS) {
            if (!root.has(field) || root.get(field).isNull()) {
                throw new IllegalArgumentException("Missing license field: " + field);
            }
        }

        // schemaVersion must convert to an int equal to 1; a value of 2 fails here.
        if (!root.get("schemaVersion").canConvertToInt()
                || root.get("schemaVersion").asInt() != SUPPORTED_SCHEMA_VERSION) {
            throw new IllegalArgumentException("Unsupported license schema version");
        }

        for (String field : List.of("customerId", "licenseId", "canUseTill",
                "entitledUpgradesTillDate", "entitledUpgradesTillVersion", "issuedAt", "signature")) {
            // Every string field, signature included, must be a non-empty JSON string; a number
            // such as 42 in licenseId fails here.
            if (!root.get(field).isTextual() || root.get(field).textValue().isEmpty()) {
                throw new IllegalArgumentException("Invalid license field: " + field);
            }
        }
        // Both ids must parse as UUIDs, since UUID.fromString throws IllegalArgumentException
        // otherwise.
        UUID.fromString(root.get("customerId").textValue());
        UUID.fromString(root.get("licenseId").textValue());

        JsonNode features = root.get("features");
        if (!features.isArray()) {
            throw new IllegalArgumentException("License features must be an array");
        }
        // Each feature must be a string and appear once. Both ["a","a"] and ["a",1] fail, while an
        // empty array passes.
        Set<String> uniqueFeatures = new HashSet<>();
        for (JsonNode feature : features) {
            if (!feature.isTextual() || !uniqueFeatures.add(feature.textValue())) {
                throw new IllegalArgumentException("License features must contain unique strings");
            }
        }

        // maxVersion may be absent or null, but if present it must be a string, which the later
        // textValue() calls rely on.
        if (root.has("maxVersion") && !root.get("maxVersion").isNull()
                && !root.get("maxVersion").isTextual()) {
            throw new IllegalArgumentException("Invalid license field: maxVersion");
        }
    }

    /**
     * Rebuilds the signed content in a fixed field order, leaving out signature, so the bytes
     * don't depend on how the file orders its fields.
     */
    private ObjectNode canonicalPayload(JsonNode root) {
        ObjectNode payload = objectMapper.createObjectNode();
        payload.put("schemaVersion", root.get("schemaVersion").asInt());
        payload.put("customerId", root.get("customerId").textValue());
        payload.put("licenseId", root.get("licenseId").textValue());
        payload.put("canUseTill", root.get("canUseTill").textValue());
        payload.put("entitledUpgradesTillDate",
                root.get("entitledUpgradesTillDate").textValue());
        payload.put("entitledUpgradesTillVersion",
                root.get("entitledUpgradesTillVersion").textValue());
        // An empty maxVersion is left out, so "maxVersion": "" signs the same as no maxVersion at
        // all.
        if (root.has("maxVersion") && !root.get("maxVersion").isNull()
                && !root.get("maxVersion").textValue().isEmpty()) {
            payload.put("maxVersion", root.get("maxVersion").textValue());
        }
        payload.put("issuedAt", root.get("issuedAt").textValue());

        List<String> features = new ArrayList<>();
        root.get("features").forEach(feature -> features.add(feature.textValue()));
        // Features are sorted, so ["b","a"] and ["a","b"] produce identical signed bytes.
        features.sort(String::compareTo);
        ArrayNode featureArray = payload.putArray("features");
        features.forEach(featureArray::add);
        return payload;
    }

    private Set<String> extractFeatures(JsonNode root) {
        Set<String> features = new HashSet<>();
        root.get("features").forEach(feature -> features.add(feature.textValue()));
        return features;
    }

    private void validateDatesAndVersion(JsonNode root) {
        LocalDate issuedAt = parseDate(root, "issuedAt");
        LocalDate canUseTill = parseDate(root, "canUseTill");
        // entitledUpgradesTillDate is only checked for format; verify returns its value as text.
        parseDate(root, "entitledUpgradesTillDate");
        LocalDate today = LocalDate.now(ZoneOffset.UTC);
        // Dates are compared in UTC. A license issued tomorrow is rejected, while a canUseTill
        // equal to today still passes.
        if (issuedAt.isAfter(today)) {
            throw new IllegalArgumentException("License was issued in the future");
        }
        if (canUseTill.isBefore(today)) {
            throw new IllegalArgumentException("License has expired");
        }

        String maxVersion = root.has("maxVersion") && !root.get("maxVersion").isNull()
                ? root.get("maxVersion").textValue() : "";
        // Rejects only when the running version is newer than maxVersion. With maxVersion 2.1,
        // version 2.1.0 passes and 2.2 fails.
        if (!maxVersion.isEmpty() && VersionComparator.compare(PropertiesVersion.getVersion(), maxVersion) > 0) {
            throw new IllegalArgumentException("License does not allow this application version");
        }
    }

    private LocalDate parseDate(JsonNode root, String field) {
        try {
            return LocalDate.parse(root.get(field).textValue(), DATE_FORMAT);
        } catch (DateTimeParseException e) {
            // Rethrowing as IllegalArgumentException puts the bad field's name into the message
            // verify reports.
            throw new IllegalArgumentException("Invalid date in license field: " + field, e);
        }
    }

    private PublicKey loadPublicKey() throws Exception {
        try (InputStream input = LicenseVerifier.class.getResourceAsStream(PUBLIC_KEY_RESOURCE)) {
            if (input == null) {
                throw new IOException("Public key resource was not found");
            }
            // Strips the PEM header, footer and all whitespace, leaving the Base64 body of the
            // X.509-encoded key.
            String pem = new String(input.readAllBytes(), StandardCharsets.US_ASCII)
                    .replace("-----BEGIN PUBLIC KEY-----", "")
                    .replace("-----END PUBLIC KEY-----", "")
                    .replaceAll("\\s", "");
            byte[] encoded = Base64.getDecoder().decode(pem);
            return KeyFactory.getInstance("Ed25519")
                    .generatePublic(new X509EncodedKeySpec(encoded));
        }
    }
}
