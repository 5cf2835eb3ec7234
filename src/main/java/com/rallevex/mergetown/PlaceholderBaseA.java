/*
 * Declares an empty abstract class with no fields, methods or constructors.
 */
package com.rallevex.mergetown;

public abstract class PlaceholderBaseA {
}
