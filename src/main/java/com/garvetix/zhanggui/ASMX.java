/*
 * Declares an empty public class with no fields or methods.
 */
package com.garvetix.zhanggui;

public class ASMX {}
