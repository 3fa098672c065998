package com.alsavex.proevs.application.license;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Base64;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

// No test signs a license: every file here must be rejected
class LicenseVerifierTest {
    private final ObjectMapper mapper = new ObjectMapper();
    private final LicenseVerifier verifier = new LicenseVerifier();

    @TempDir
    Path directory;

    private ObjectNode wellFormedLicense() {
        ObjectNode license = mapper.createObjectNode()
                .put("schemaVersion", 1)
                .put("customerId", "8b0e2b6c-3f4d-4c52-9a3e-0c6f0f6f1a11")
                .put("licenseId", "1f7a1c7e-2d3b-4b8e-9a55-7a1c2e3d4f50")
                .put("canUseTill", "2099-01-01")
                .put("entitledUpgradesTillDate", "2099-01-01")
                .put("entitledUpgradesTillVersion", "9.0")
                .put("issuedAt", "2026-01-01")
                .put("signature", Base64.getEncoder().encodeToString(new byte[64]));
        license.putArray("features").add("core");
        return license;
    }

    private String rejection(String content) throws Exception {
        Path file = Files.writeString(directory.resolve("license.json"), content);
        LicenseVerificationResult result = verifier.verify(file);
        assertFalse(result.valid());
        return result.reason();
    }

    private String rejection(ObjectNode license) throws Exception {
        return rejection(mapper.writeValueAsString(license));
    }

    @Test
    void rejectsAMissingFileAndOneThatIsNotJson() throws Exception {
        assertEquals("License file was not found", verifier.verify(directory.resolve("none.json")).reason());
        assertTrue(rejection("not a license").startsWith("License is invalid: "));
    }

    @Test
    void rejectsFilesThatBreakTheShapeRules() throws Exception {
        assertEquals("License is invalid: Unknown license field: owner",
                rejection(wellFormedLicense().put("owner", "someone")));
        ObjectNode missingField = wellFormedLicense();
        missingField.remove("issuedAt");
        assertEquals("License is invalid: Missing license field: issuedAt", rejection(missingField));
        assertEquals("License is invalid: Invalid UUID string: 42",
                rejection(wellFormedLicense().put("licenseId", "42")));
        ObjectNode repeatedFeature = wellFormedLicense();
        repeatedFeature.putArray("features").add("core").add("core");
        assertEquals("License is invalid: License features must contain unique strings", rejection(repeatedFeature));
        assertEquals("License is invalid: Unsupported license schema version",
                rejection(wellFormedLicense().put("schemaVersion", 2)));
        assertTrue(rejection(wellFormedLicense().put("signature", "not*base64"))
                .startsWith("License is invalid: Illegal base64 character"));
    }

    @Test
    void rejectsAWellFormedLicenseWhoseSignatureIsWrong() throws Exception {
        assertEquals("License signature is invalid", rejection(wellFormedLicense()));
    }
}
