package com.alsavex.proevs.application.localization;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;

class LocalizationTest {
    @Test
    void knownKeysAreLocalisedAndMissingKeysGiveTheErrorMarker() {
        assertEquals("Error", Localization.ERROR_MESSAGE.get("Error"));
        assertEquals("ERR#", Localization.GUI.get("NO_SUCH_KEY"));
    }
}
