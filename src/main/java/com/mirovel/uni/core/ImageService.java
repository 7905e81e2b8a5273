/*
 * Caches each image under one file name. The first call for a name downloads it, and later calls
 * return the existing file without any network access.
 */
package com.mirovel.uni.core;

import android.net.Uri;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;

/**
 * Downloads images into a cache folder.
 */
public class ImageService {

	/**
	 * Returns the Uri of the image's file in cache, downloading it unless the file is already there.
	 * The file is named name, or, when name is null, after the url.
	 */
	public static Uri getImageURI(String path, File cache, String name) throws IOException {

		// With no name, the file is named after the url's String.hashCode in hex, so one url
		// always maps to one file.
		File file = new File(cache, name != null ? name : Integer.toHexString(path.hashCode()));

		if (!file.exists()) {
			try (InputStream in = new URL(path).openStream()) {
				Files.copy(in, file.toPath());
			} catch (IOException e) {
				// Deleting the partial file lets a later call download again, instead of finding a
				// broken file that exists.
				file.delete();
				throw e;
			}
		}

		return Uri.fromFile(file);
	}
}
