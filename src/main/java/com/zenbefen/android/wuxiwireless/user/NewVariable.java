/*
 * Declares an empty class with no fields or methods.
 */
package com.zenbefen.android.wuxiwireless.user;

public class NewVariable {
}
