package com.garletia.exchange.mavenfacade.dto;

import java.util.List;

/**
 * The publication's pre-conditions, as read from its JSON file.
 */
public class Validation {

  /**
   * Gson fills these by field name; a missing "errors" field leaves the list null.
   */
  private boolean valid;
  private List<String> errors;

  public boolean isValid() {
    return valid;
  }

  public List<String> getErrors() {
    return errors;
  }

}
