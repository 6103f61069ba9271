/*
 * Declares an empty class in the shake util package, with no members.
 */
package com.zenbefen.android.wuxiwireless.shake.util;

public class ShakeConfig {
}
