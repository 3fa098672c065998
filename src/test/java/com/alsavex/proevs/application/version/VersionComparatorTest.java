package com.alsavex.proevs.application.version;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

class VersionComparatorTest {
    @Test
    void comparesNumericPartsCountingMissingPartsAsZero() {
        assertEquals(0, VersionComparator.compare("1.2", "1.2.0"));
        assertEquals(1, VersionComparator.compare("1.10", "1.9"));
        assertEquals(-1, VersionComparator.compare("1.2", "1.2.1"));
        assertThrows(NumberFormatException.class, () -> VersionComparator.compare("1.0-beta", "1.0"));
    }
}
