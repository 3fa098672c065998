package com.alsavex.prodevcologger;

import java.io.File;
import java.io.PrintWriter;
import java.io.StringWriter;

import org.apache.log4j.Logger;
import org.apache.log4j.PropertyConfigurator;

public class ProdevcoLogger {
    private static final String CONFIG_FILE_PATH = System.getProperty("user.dir")//get the project path
            + File.separator
            + "config"//the log4j folder path
            + File.separator
            + "log4j.properties";//the log4j config file

    //the rootlogger in log4j
    private Logger mLogger;

    //holds the Active instance
    private static ProdevcoLogger INSTANCE = null;

    //for singleton pattern implementation
    public static synchronized ProdevcoLogger getInstance() {
        if (INSTANCE == null) {
            INSTANCE = new ProdevcoLogger();
        }
        return INSTANCE;
    }

    //to prevent instantiation by another methode
    private ProdevcoLogger() {
        //load the log4j configuration
        PropertyConfigurator.configure(CONFIG_FILE_PATH);

        //get the root logger
        mLogger = Logger.getRootLogger();
    }

    public void logConnection(String ip, String file, String info) {
        mLogger.info("Connection, ip : " + ip + ", file : " + file + ", info : " + info);
    }

    public void logDebug(String className, String info) {
        final String methodeName = Thread.currentThread().getStackTrace()[2].getMethodName();
        logDebug(className, methodeName, info);
    }

    public void logDebug(String className, String methodeName, String info) {
        mLogger.debug("Debug, class name : " + className + ", methode name : " + methodeName + ", info : " + info);
    }

    public void logDebug(String className, Exception ex) {
        final String methodeName = Thread.currentThread().getStackTrace()[2].getMethodName();

        //handle the stack detail (get exception stack trace as string)
        StringWriter sw = new StringWriter();
        PrintWriter pw = new PrintWriter(sw);
        ex.printStackTrace(pw);

        //log the Debug
        logDebug(className, methodeName, sw.toString());
    }

    public void logDebug(String className, String methodeName, Exception ex) {
        //handle the stack detail
        StringWriter sw = new StringWriter();
        PrintWriter pw = new PrintWriter(sw);
        ex.printStackTrace(pw);

        logDebug(className, methodeName, sw.toString());
    }

    public void logError(String className, String info) {
        final String methodeName = Thread.currentThread().getStackTrace()[2].getMethodName();
        logError(className, methodeName, info);
    }

    public void logError(String className, String methodeName, String info) {
        mLogger.error("Error, class name : " + className + ", methode name : " + methodeName + ", info : " + info);
    }

    public void logError(String className, Exception ex) {
        final String methodeName = Thread.currentThread().getStackTrace()[2].getMethodName();

        //handle the StackTrace
        final StringWriter sw = new StringWriter();
        final PrintWriter pw = new PrintWriter(sw);
        ex.printStackTrace(pw);

        //log the error
        logError(className, methodeName, sw.toString());
    }

    public void logError(String className, String methodeName, Exception ex) {
        //handle the StackTrace
        StringWriter sw = new StringWriter();
        PrintWriter pw = new PrintWriter(sw);
        ex.printStackTrace(pw);

        //log the error
        logError(className, methodeName, sw.toString());
    }
}
