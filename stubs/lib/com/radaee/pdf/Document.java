/*
 * Stand-in for the PDF renderer library's Document. It renders nothing: OpenStream only checks
 * that the stream's file starts with "%PDF-". Codes as the library's: 0 opened, -10 the file
 * cannot be opened, -3 damaged or not a PDF.
 */
package com.radaee.pdf;

import com.radaee.util.PDFFileStream;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

public class Document {
	private String path;

	public int OpenStream(PDFFileStream stream, String password) {
		path = null;
		if (stream.getPath() == null) {
			return -10;
		}
		byte[] header = new byte[5];
		int read = 0;
		try {
			InputStream in = new FileInputStream(stream.getPath());
			try {
				int n;
				while (read < header.length && (n = in.read(header, read, header.length - read)) != -1) {
					read += n;
				}
			} finally {
				in.close();
			}
		} catch (IOException e) {
			return -10;
		}
		if (read < header.length || !new String(header, 0, read).equals("%PDF-")) {
			return -3;
		}
		path = stream.getPath();
		return 0;
	}

	public void Close() {
		path = null;
	}

	/**
	 * The open file's path, or null when nothing is open.
	 */
	public String getPath() {
		return path;
	}
}
