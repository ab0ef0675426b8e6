package com.dravalia.buheji.util;

import java.io.File;

public final class helper {

	/**
	 * @return true when a file is there at path
	 */
	public static boolean fileExists(String path) {
		return new File(path).exists();
	}
}
