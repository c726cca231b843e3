/*
 * Declares a utility class with no members.
 */
package com.ixvidex.essentialnz.library.parser;

public class ZipUtils {
}
