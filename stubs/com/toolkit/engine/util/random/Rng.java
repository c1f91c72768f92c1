/*
 * Stand-in for the maker's own random-number class, which no registry serves.
 * A java.util.Random, so the same seed gives the same sequence on every device.
 */
package com.toolkit.engine.util.random;

import java.util.Random;

public class Rng extends Random {
}
