/*
 * Treats a null list the same as one with no elements.
 */
package com.allenex.mainclient.util;

import java.util.List;

public class CollectionUtils {

	public static boolean isEmpty(List list) {
		return list == null || list.isEmpty();
	}
}
