package com.ixrovel.util;

import org.apache.commons.io.FilenameUtils;

public class ExcelUtil {

	/**
	 * Extension of an Excel file name in lower case, "xls" or "xlsx".
	 */
	public static String getExcelFileExtn(String fileName) {
		return FilenameUtils.getExtension(fileName).toLowerCase();
	}
}
