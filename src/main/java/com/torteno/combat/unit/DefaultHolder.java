/*
 * Declares an empty, package-private class with no fields or methods.
 */
package com.torteno.combat.unit;

class DefaultHolder {
}
