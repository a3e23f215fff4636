/*
 * Declares an empty class with no fields or methods.
 */
package com.allenex.mainclient.update;

public class UpdateManager4phone {

}
