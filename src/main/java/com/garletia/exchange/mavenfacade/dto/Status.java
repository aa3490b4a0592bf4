package com.garletia.exchange.mavenfacade.dto;

/**
 * The publication's status, as read from its JSON file.
 */
public class Status {

  /**
   * Gson fills this from the "status" field; it stays null if that field is absent.
   */
  private String status;

  public String getStatus() {
    return status;
  }

}
