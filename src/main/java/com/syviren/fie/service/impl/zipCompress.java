package com.syviren.fie.service.impl;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Zips one file, or a folder with all that is under it, into the target file.
 */
public class zipCompress {

	private String zipFileName;

	private String sourceFileName;

	public zipCompress(String zipFileName, String sourceFileName) {
		this.zipFileName = zipFileName;
		this.sourceFileName = sourceFileName;
	}

	public void zip() throws IOException {
		File source = new File(sourceFileName);
		if (!source.exists()) {
			throw new FileNotFoundException(sourceFileName);
		}
		try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zipFileName))) {
			zip(out, source, source.getName());
		}
	}

	private void zip(ZipOutputStream out, File file, String entryName) throws IOException {
		if (file.isDirectory()) {
			for (File child : file.listFiles()) {
				zip(out, child, entryName + "/" + child.getName());
			}
		} else {
			out.putNextEntry(new ZipEntry(entryName));
			Files.copy(file.toPath(), out);
			out.closeEntry();
		}
	}
}
