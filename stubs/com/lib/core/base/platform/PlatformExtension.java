/*
 * Stand-in for the platform extension type of the maker's own library, which no registry serves.
 * The game's files name the type only.
 */
package com.lib.core.base.platform;

public interface PlatformExtension {
}
