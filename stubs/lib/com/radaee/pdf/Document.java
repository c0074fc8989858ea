/*
 * Stand-in for the PDF renderer library's Document. It renders nothing: OpenStream only checks
 * that the stream's file starts with "%PDF-". Codes as the library's: 0 opened, -10 the file
 * cannot be opened, -3 damaged or not a PDF.
 */
package com.radaee.pdf;

import com.radaee.util.PDFFileStream;

import java.io.DataInputStream;
import java.io.FileInputStream;
import java.io.IOException;

public class Document {

	/**
	 * The password is ignored here; the library uses it to open encrypted documents.
	 */
	public int OpenStream(PDFFileStream stream, String password) {
		if (stream.getPath() == null)
			return -10;
		byte[] header = new byte[5];
		try {
			DataInputStream in = new DataInputStream(new FileInputStream(stream.getPath()));
			try {
				in.readFully(header);
			} finally {
				in.close();
			}
		} catch (IOException e) {
			return -3;
		}
		return new String(header).equals("%PDF-") ? 0 : -3;
	}

	public void Close() {
	}
}
