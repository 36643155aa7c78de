/*
 * Decodes one directory entry from a byte buffer. It reads a variable-length name length, then the
 * UTF-8 path, then the section, offset and length, each as a 7-bit variable-length integer. Kind
 * flags are derived from the path text. The remaining methods split the path or test those flags.
 */
package com.vellelor.cata.zyts.chm;

import java.io.UnsupportedEncodingException;

public final class DirEntry {
	public static final byte FLAG_NONE = 0;

	public static final byte FLAG_ABSOLUTE = 1;
	public static final byte FLAG_RELATIVE = 2;
	public static final byte FLAG_SPECIAL  = 4;

	public static final byte FLAG_FILE      =  0x08;
	public static final byte FLAG_DIRECTORY =  0x10;
	public static final byte MASK_KIND = 0x1F;
	public static final byte FLAG_HTML = 0x20;
	public static final byte FLAG_HHC = 0x40;
	public static final byte MASK_FILE = FLAG_ABSOLUTE | FLAG_FILE;
	public static final byte FLAG_ROOT = 0x01;

	public String path;
	public int length;
	public byte flags;
	public byte section;
	public int offset;

	public String getDirectory()
	{

		if (path != null) {
			int i = path.lastIndexOf('/');

			if (-1 != i) {
				return path.substring(0, i);
			}
		}

		// A path with no '/' gives an empty directory here, while getName returns null for the
		// same path.
		return "";
	}

	public String getName()
	{
		if (path != null) {
			int i = path.lastIndexOf('/');
		
			if (-1 != i) {
				return path.substring(i+1);
			}
		}

		return null;
	}

	public boolean matches(String name)
	{
		if (path != null && name != null)
		{
			// When name is exactly one character longer than path, its first character is dropped,
			// whatever it is, before a case-insensitive compare. For example, path "a.htm" and
			// name "/a.htm" match.
			if(name.length() - path.length() == 1){
				name = name.substring(1);
			}
			return path.equalsIgnoreCase(name);
		}
		
		return false;
	}

	public boolean isSpecial()
	{
		return ((this.flags & FLAG_SPECIAL) == FLAG_SPECIAL);
	}

	public int parse(byte[] buffer, int offset, String encoding) throws UnsupportedEncodingException
	{
		// name length, stored as a 7-bit variable-length integer
		long temp = 0;
		// Each byte adds its low 7 bits and a set high bit means another byte follows. For
		// example, bytes 0x81 0x05 give (1<<7)|5 = 133.
		while(true){
			checkOffset(buffer, offset);
			temp = temp << 7;
			temp = temp|(buffer[offset]&0x7F);
			offset++;
			if((buffer[offset-1] & 0x80) != 0x80){
				break;
			}
		}

		// Zero lengths and lengths that run past the end of the buffer are rejected, so the String
		// constructor below stays in bounds.
		if (temp <= 0 || temp > buffer.length - offset) {
			throw new IllegalArgumentException("invalid entry name length: " + temp);
		}

		path = new String(buffer, offset, (int)temp, "utf8");
		offset += (int)temp;
		flags = FLAG_NONE;

		// offset now points just past the name, so offset-1 is its last byte, and a trailing '/'
		// marks a directory.
		if (buffer[offset-1] == '/')
		{
			flags |= FLAG_DIRECTORY;
		}
		else
		{
			flags |= FLAG_FILE;

			// These are substring tests anywhere in the path, so ".html" also sets FLAG_HTML. Only
			// the all-lower and all-upper spellings are checked.
			if (path.lastIndexOf(".htm") != -1 || path.lastIndexOf(".HTM") != -1)
			{
				this.flags |= FLAG_HTML;
			}
			else if (path.lastIndexOf(".hhc") != -1 || path.lastIndexOf(".HHC") != -1){
				this.flags |= FLAG_HHC;
			}
		}

		if (path.length() > 0 && path.charAt(0) == '/')
		{
			// A path beginning "/#" or "/$" is special instead of absolute, so isFile is false for
			// it.
			if (path.length() > 1 && (path.charAt(1) == '#' || path.charAt(1) == '$')){
				flags |= FLAG_SPECIAL;
			}else{
				flags |= FLAG_ABSOLUTE;
			}
		}
		else
		{
			flags |= FLAG_RELATIVE;
		}

		temp = 0;
		while(true){
			checkOffset(buffer, offset);
			temp = temp << 7;
			temp = temp|(buffer[offset]&0x7F);
			offset++;
			if((buffer[offset-1] & 0x80) != 0x80) break;
		}
		// The section is cut to a byte, and the offset and length below are cut to int.
		section = (byte)temp;

		temp = 0;
		while(true){
			checkOffset(buffer, offset);
			temp = temp << 7;
			temp = temp|(buffer[offset]&0x7F);
			offset++;
			if((buffer[offset-1] & 0x80) != 0x80) break;
		}
		this.offset = (int)temp;

		temp = 0;
		while(true){
			checkOffset(buffer, offset);
			temp = temp << 7;
			temp = temp|(buffer[offset]&0x7F);
			offset++;
			if((buffer[offset-1] & 0x80) != 0x80) break;
		}
		length = (int)temp;

		return offset;
	}

	/**
	 * Called before every byte read, so a truncated entry ends in IllegalArgumentException rather
	 * than an array index error.
	 */
	private static void checkOffset(byte[] buffer, int offset)
	{
		if (offset < 0 || offset >= buffer.length) {
			throw new IllegalArgumentException("entry exceeds buffer at offset " + offset);
		}
	}

	public boolean isRelative()
	{
		return ((this.flags & FLAG_RELATIVE) == FLAG_RELATIVE);
	}

	public boolean isHtml()
	{
		return ((this.flags & FLAG_HTML) == FLAG_HTML);
	}

	public boolean isFile()
	{
		// Both FLAG_ABSOLUTE and FLAG_FILE must be set, so relative and special files do not
		// count.
		return ((this.flags & MASK_FILE) == MASK_FILE);
	}

	public boolean isHhc()
	{
		return ((this.flags & FLAG_HHC) == FLAG_HHC);
	}
	
	public boolean isRootDirectory()
	{
		// FLAG_ROOT has the same value as FLAG_ABSOLUTE, so every absolute, non-special directory
		// from parse has flags exactly 0x11 and matches here.
		return this.flags ==  (FLAG_DIRECTORY | FLAG_ROOT);
	}
}
