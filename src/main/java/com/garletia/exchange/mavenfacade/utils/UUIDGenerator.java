package com.garletia.exchange.mavenfacade.utils;

import java.util.UUID;

/**
 * Single static source of run ids; each call gives a new id.
 */
public class UUIDGenerator {

    /**
     * Generates a new random id, used as the run id of a publication.
     *
     * @return a random (version 4) UUID
     */
    public static UUID generate() {
        return UUID.randomUUID();
    }
}
