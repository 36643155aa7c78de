/*
 * Reads four int fields of a listing-chunk header from wherever the file pointer stands, taking 16
 * bytes. The signature is preset to "PMGL" and is not read here. HEADER_LENGTH counts 4 bytes
 * beyond the 16 that readHeader consumes.
 */
package com.vellelor.cata.zyts.chm;

import java.io.IOException;
import java.io.RandomAccessFile;

public class PmglHeader {
	public static final int SECTION_LENGTH = 16;
	public static final int HEADER_LENGTH = SECTION_LENGTH + 4;
	public static final String SIGNATURE = "PMGL";
	public String signature = new String(SIGNATURE);
	public int freeSpace = 0;
	public int reserved = 0;
	public int blockPrev = 0;
	public int blockNext = 0;


	public boolean readHeader(RandomAccessFile raf)
	{
		byte[] buffer = new byte[SECTION_LENGTH];
		try {
			raf.read(buffer, 0, buffer.length);
			// The fields are consecutive 4-byte values at offsets 0, 4, 8 and 12.
			freeSpace = ByteReader.readInt(buffer, 0);
			reserved = ByteReader.readInt(buffer, 4);
			blockPrev = ByteReader.readInt(buffer, 8);
			blockNext = ByteReader.readInt(buffer, 12);
		} catch (IOException e) {
			// Errors are recorded under the SIGNATURE constant as their class name.
			ErrorLog.getInstance().set(ErrorLog.CODE_ERROR, SIGNATURE, "read",  e.getLocalizedMessage());
			return false;
		}
		return true;
	}

}
