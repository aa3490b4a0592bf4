/*
 * Specializes the dynamic JSON file provider for pre-condition data, binding the "preConditions"
 * classifier to the Validation DTO type.
 */
package com.garletia.exchange.mavenfacade;

import com.garletia.exchange.mavenfacade.dto.Validation;
import com.garletia.exchange.mavenfacade.utils.ExchangeUriChecker;

import java.lang.reflect.Type;

public class PublicationPreConditionsProvider extends AbstractDynamicJSONFileProvider {

  public PublicationPreConditionsProvider(MavenPluginParameters params, ExchangeUriChecker checker) {
    super(params, checker);
  }

  @Override
  public String getClassifier() {
    // Only this value and the DTO type distinguish this class from the status provider.
    return "preConditions";
  }

  @Override
  public Type getDtoClass() {
    return Validation.class;
  }

}
