package com.alsavex.proevs.application.context;

public abstract class BaseContext {
  public void apply() {
    registerServices();
    applyFillers();
  }

  protected abstract void registerServices();

  protected abstract void applyFillers();
}
