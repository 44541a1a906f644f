package com.evvevik.library.core.descriptor.error;

/**
 * Checked exception raised when a LibraryHolder is read before any descriptor is bound.
 */
public class LibraryNotLoadedException extends Exception {
	public LibraryNotLoadedException() {
		super("The related library is not loaded.");
	}
}
