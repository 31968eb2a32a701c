/*
 * Throws ClassCastException when given any non-null object; null passes.
 */
package com.adsdk.core;

public abstract class NullCheck {

	public static void assertNull(Object o){
		if (null != o) throw new ClassCastException();
	}

}
