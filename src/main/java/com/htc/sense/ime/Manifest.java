package com.htc.sense.ime;

/**
 * Holds no members.
 */
public final class Manifest {
}
