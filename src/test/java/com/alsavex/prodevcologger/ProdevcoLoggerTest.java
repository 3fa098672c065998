package com.alsavex.prodevcologger;

import java.io.StringWriter;

import org.apache.log4j.Logger;
import org.apache.log4j.SimpleLayout;
import org.apache.log4j.WriterAppender;
import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertTrue;

class ProdevcoLoggerTest {
    @Test
    void logsDebugAndErrorLinesWithTheCallingMethod() {
        ProdevcoLogger logger = ProdevcoLogger.getInstance();
        StringWriter output = new StringWriter();
        Logger.getRootLogger().addAppender(new WriterAppender(new SimpleLayout(), output));

        logger.logDebug("Caller", "started");
        logger.logError("Caller", new IllegalStateException("broken"));

        assertTrue(output.toString().contains("DEBUG - Debug, class name : Caller, methode name : "
                + "logsDebugAndErrorLinesWithTheCallingMethod, info : started"));
        assertTrue(output.toString().contains("ERROR - Error, class name : Caller, methode name : "
                + "logsDebugAndErrorLinesWithTheCallingMethod, info : java.lang.IllegalStateException: broken"));
    }
}
