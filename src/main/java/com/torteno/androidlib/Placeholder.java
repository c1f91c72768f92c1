/*
 * Empty final class with no members or behaviour.
 */
package com.torteno.androidlib;

public final class Placeholder {
}
