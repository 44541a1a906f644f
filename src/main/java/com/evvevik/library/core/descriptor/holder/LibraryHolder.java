/*
 * Base for holders that keep one validated descriptor. bind validates a descriptor and stores it
 * only if none is stored yet. getConfig reports a missing descriptor as a checked
 * LibraryNotLoadedException, while getDescriptor throws the same exception without declaring it.
 */
package com.evvevik.library.core.descriptor.holder;

import com.evvevik.library.core.descriptor.LibraryDescriptor;
import com.evvevik.library.core.descriptor.error.LibraryImportException;
import com.evvevik.library.core.descriptor.error.LibraryNotLoadedException;

public abstract class LibraryHolder {
	/**
	 * volatile so the unsynchronized getters see a descriptor stored by bind on another thread.
	 */
	protected volatile LibraryDescriptor descriptor = null;
	/**
	 * First bind wins: once a descriptor is stored, later calls return without calling validate,
	 * so a mismatched descriptor bound second raises no error.
	 */
	public final synchronized void bind(LibraryDescriptor lib, byte code, String name, int version) throws LibraryImportException {
		if (this.descriptor == null) {
			if (!lib.validate(code, name, version)) {
				LibraryImportException e = new LibraryImportException();
				throw e;
			}
			
			this.descriptor = lib;
		}
	}
	
	public final void init(LibraryDescriptor lib, byte code, String name, int version) throws LibraryImportException {
		bind(lib, code, name, version);
	}

	public final LibraryDescriptor getConfig() throws LibraryNotLoadedException {
		if (this.descriptor == null) {
			throw new LibraryNotLoadedException();
		}
		return this.descriptor;
	}

	public final LibraryDescriptor getDescriptor() {
		try {
			if (this.descriptor == null) {
				throw new LibraryNotLoadedException();
			}
			return this.descriptor;
		} catch (Throwable t) {
			// Only the exception thrown just above can land here, and it is rethrown unchanged, so
			// callers such as SocketConnection receive LibraryNotLoadedException without declaring
			// it.
			throw sneakyThrow(t);
		}
	}

	// Rethrows a checked exception without declaring it
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		throw (T) thrown;
	}

}
