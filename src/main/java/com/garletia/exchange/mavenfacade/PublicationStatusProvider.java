/*
 * Specializes the dynamic JSON file provider for publication status, binding the "status"
 * classifier to the Status DTO type.
 */
package com.garletia.exchange.mavenfacade;

import com.garletia.exchange.mavenfacade.dto.Status;
import com.garletia.exchange.mavenfacade.utils.ExchangeUriChecker;

import java.lang.reflect.Type;

public class PublicationStatusProvider extends AbstractDynamicJSONFileProvider {

  /**
   * Passes both arguments unchanged to the base class; no state is kept here.
   */
  public PublicationStatusProvider(MavenPluginParameters params, ExchangeUriChecker checker) {
    super(params, checker);
  }

  @Override
  public String getClassifier() {
    return "status";
  }

  @Override
  public Type getDtoClass() {
    return Status.class;
  }

}
