package com.alsavex.proevs.application.context;

import java.util.HashMap;
import java.util.Map;

public class ServiceLocator {
  private static ServiceLocator INSTANCE = new ServiceLocator();

  private final Map<Class<?>, Object> services = new HashMap<>();

  private ServiceLocator() {
  }

  public static synchronized void reset() {
    INSTANCE = new ServiceLocator();
  }

  public static synchronized ServiceLocator locate() {
    return INSTANCE;
  }

  public <T> void register(Class<T> type, T service) {
    services.put(type, service);
  }

  public <T> T resolve(Class<T> type) {
    return type.cast(services.get(type));
  }
}
