package com.alsavex.proevs.application.context;

import com.alsavex.proevs.application.options.ProEVSOptions;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;

class ProEVSContextTest {
    @Test
    void applyRegistersTheOptionsWithTheConfiguredLanguage() throws Exception {
        new ProEVSContext().apply();

        assertEquals("en", ServiceLocator.locate().resolve(ProEVSOptions.class).getLanguage());
    }
}
