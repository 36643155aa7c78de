/*
 * One header, given as a name and value pair.
 */
package com.vellelor.cata.zyts.network2;

public interface Header {
	public String getName();
	public String getValue();
}
