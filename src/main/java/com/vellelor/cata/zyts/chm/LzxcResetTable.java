/*
 * Decodes a reset table. A 40-byte header holds seven fields at fixed offsets, followed by 8-byte
 * entries. read fills a buffer from the file's current position and hands it to parse, and both
 * report failure through ErrorLog and by returning false.
 */
package com.vellelor.cata.zyts.chm;

import java.io.IOException;
import java.io.RandomAccessFile;

public class LzxcResetTable {
	public static final int MIN_LENGTH = 40;
	public int version = 0;
	public int resetInterval = 0;
	public int windowSize = 0;
	public int windowsPerReset = 0;
	public long uncompressedLength = 0;
	public long compressedLength = 0;
	public long tableOffset = 0;

	public long[] resetTable = null;

	public boolean read(RandomAccessFile raf, int size)
	{
		// Raising size to at least 40 keeps every header read inside the buffer.
		if(size < MIN_LENGTH) size = MIN_LENGTH;
		byte[] buffer = new byte[size];
		try {
			// Bytes that read does not fill keep their zero value.
			raf.read(buffer, 0, buffer.length);
		} catch (IOException e) {
			ErrorLog.getInstance().set(ErrorLog.CODE_ERROR, "LZXCResetTable", "read",  e.getLocalizedMessage());
			return false;
		}

		return parse(buffer);
	}


	public boolean parse(byte[] buffer)
	{
		version = ByteReader.readInt(buffer, 0);
		// Only version 2 is accepted. On failure, resetTable keeps its earlier value.
		if(version != 2){
			ErrorLog.getInstance().set(ErrorLog.CODE_ERROR, "LZXCResetTable", "read",  "version error:" + version);
			return false;
		}
		resetInterval = ByteReader.readInt(buffer, 4);
		windowSize = ByteReader.readInt(buffer, 8);
		windowsPerReset = ByteReader.readInt(buffer, 12);
		uncompressedLength = ByteReader.readLong(buffer, 16);
		compressedLength = ByteReader.readLong(buffer, 24);
		tableOffset = ByteReader.readLong(buffer, 32);

		// the remaining bytes are 8-byte table entries
		int count = (buffer.length - MIN_LENGTH) / 8;
		int offset = MIN_LENGTH;

		resetTable = new long[count];
		for(int i = 0; i < count; i++){
			resetTable[i] = ByteReader.readLong(buffer, offset);
			offset += 8;
		}
		return true;
	}
}
