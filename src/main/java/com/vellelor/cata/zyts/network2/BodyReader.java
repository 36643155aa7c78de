/*
 * Lets a caller pull body bytes into a buffer and ask whether reading is complete.
 */
package com.vellelor.cata.zyts.network2;

public interface BodyReader {
	
	public int read(byte[] buffer);
	public boolean isCompleted();

}
