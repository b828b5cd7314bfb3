/*
 * Declares an empty public class with no fields or methods.
 */
package com.zentarel.alarm.view;

public class NumRect {
}
