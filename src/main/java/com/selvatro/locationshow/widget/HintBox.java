/*
 * Declares the public class HintBox, which has no members.
 */
package com.selvatro.locationshow.widget;

public class HintBox{
}
