/*
 * Unchecked exception that carries only a message and no cause.
 */
package com.garletia.exchange.mavenfacade.exceptions;

public class InvalidIconExtensionException extends RuntimeException {
    public InvalidIconExtensionException(String message) {
        super(message);
    }

}
