/*
 * Declares an empty public class with no fields or methods.
 */
package com.lanleria.xquestbase.common;

public class AdsHelper {
}
