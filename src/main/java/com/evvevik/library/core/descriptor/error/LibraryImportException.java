package com.evvevik.library.core.descriptor.error;

/**
 * Checked exception that LibraryHolder.bind throws when descriptor validation fails.
 */
public class LibraryImportException extends Exception {
	public LibraryImportException() {
		super("The Library import is not correct !!");
	}
}
