/*
 * Holds one shared integer constant, MIN_SPACE, with value 200.
 */
package com.allenex.mainclient.common;

public class Constant {
    public static final int MIN_SPACE = 200;
}
