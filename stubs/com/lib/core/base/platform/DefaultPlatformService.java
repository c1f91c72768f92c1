/*
 * Stand-in for the default platform service of the maker's own library, which no registry serves.
 */
package com.lib.core.base.platform;

public class DefaultPlatformService implements PlatformService {
}
