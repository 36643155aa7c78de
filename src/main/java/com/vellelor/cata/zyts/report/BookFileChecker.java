/*
 * Accepts a book path only if it is non-null, names an existing non-empty file, and has one of
 * four listed extensions, compared case-sensitively.
 */
package com.vellelor.cata.zyts.report;

import com.torbedor.iReader.tools.FILE;

public class BookFileChecker {

	public static boolean isValidBook(String path) {
		if (path == null || !FILE.isExist(path) || FILE.getSize(path) <= 0) {
			return false;
		}
		String ext = FILE.getExt(path);
		boolean isEbk3 = "ebk3".equals(ext);
		boolean isEbk2 = "ebk2".equals(ext);
		boolean isEpub = "epub".equals(ext);
		boolean isZyepub = "zyepub".equals(ext);
		if (isEbk3 || isEbk2 || isEpub || isZyepub) {
			return true;
		}
		return false;
	}


}
