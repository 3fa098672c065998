/*
 * Registers a new ProEVSOptions in a freshly reset ServiceLocator, and adds no fillers.
 */
package com.alsavex.proevs.application.context;

import com.alsavex.proevs.application.options.ProEVSOptions;

public class ProEVSContext extends BaseContext {
  @Override
  protected void registerServices() {
    ServiceLocator.reset();

    ServiceLocator.locate().register(ProEVSOptions.class,new ProEVSOptions());
  }

  @Override
  protected void applyFillers() {}
}
