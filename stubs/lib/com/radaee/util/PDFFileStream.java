/*
 * Stand-in for the PDF renderer library's file stream. It renders nothing: it only remembers the
 * path of a readable file for the stand-in Document.
 */
package com.radaee.util;

import java.io.File;

public class PDFFileStream {
	private String path;

	/**
	 * @return false (and no path kept) when the file cannot be read
	 */
	public boolean open(String path) {
		this.path = new File(path).canRead() ? path : null;
		return this.path != null;
	}

	public void close() {
		path = null;
	}

	public String getPath() {
		return path;
	}
}
