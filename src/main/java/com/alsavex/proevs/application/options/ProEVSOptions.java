package com.alsavex.proevs.application.options;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

public class ProEVSOptions {
  private static final String CONFIG_FILE_PATH = System.getProperty("user.dir")//get the project path
          + File.separator
          + "config"//the config folder path
          + File.separator
          + "ProEVS.properties";//the options file

  public String getLanguage() throws IOException {
    Properties properties = new Properties();
    try (InputStream input = new FileInputStream(CONFIG_FILE_PATH)) {
      properties.load(input);
    }
    return properties.getProperty("language");
  }
}
