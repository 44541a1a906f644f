/*
 * Base for descriptors that check, when bound to a LibraryHolder, that a caller's code, name and
 * version match the values given to the constructor. validationMode chooses which fields are
 * compared, and the constants at the bottom are the only values validate accepts.
 */
package com.evvevik.library.core.descriptor;

public abstract class LibraryDescriptor {
	private final String expectedName;
	private final byte expectedCode;
	private final int expectedVersion;
	private final byte validationMode;
	
	protected LibraryDescriptor(final byte validationMode, final byte code, final String name) {
		this.expectedCode = code;
		this.validationMode = validationMode;
		this.expectedName = name;
		
		// With this constructor the version-checking modes pass only for a caller version of -1.
		this.expectedVersion = -1;
	}
	
	protected LibraryDescriptor(final byte validationMode, final byte code, final String name, final int version) {
		this.expectedCode = code;
		this.validationMode = validationMode;
		this.expectedName = name;
		this.expectedVersion = version;
	}
	
	private final boolean matchesCode(final byte toMatch) {
		return this.expectedCode == toMatch;
	}
	
	private final boolean matchesVersion(final int toMatch) {
		return this.expectedVersion == toMatch;
	}
	
	private final boolean matchesName(final String toMatch) {
		return this.expectedName.equals(toMatch);
	}
	
	public final boolean validate(final byte code, final String name, final int version) {
		boolean valid = true;
		
		switch (validationMode) {
		// Modes 2 and 6 behave the same. With AppConfig's values (mode 2, code 2, version 248),
		// code 2 with version 248 passes, and version 247 fails.
		case EXACT_VERSION_AND_CODE:
		case ALT_VERSION_AND_CODE:
			valid = matchesVersion(version) && matchesCode(code);
			break;
		case MATCH_CODE_ONLY:
			valid = matchesCode(code);
			break;
		// Mode 4 accepts any input and leaves valid true.
		case VALIDATION_MODE_SIMPLE:
			break;
		case MATCH_NAME_AND_CODE:
			// In this mode a null caller name throws instead of returning false, and expectedName
			// must also be non-null for equals to run.
			if (name == null) {
				throw new IllegalArgumentException();
			}
			valid = matchesName(name) && matchesCode(code);
			break;
		// Any other mode, such as 0 or 1, is rejected here at validate time, not when the
		// descriptor is constructed.
		default:
			throw new IllegalArgumentException();
		}
		
		return valid;
	}
	
	private static final byte EXACT_VERSION_AND_CODE = 2;
	private static final byte MATCH_CODE_ONLY = 3;
	private static final byte VALIDATION_MODE_SIMPLE = 4;
	private static final byte MATCH_NAME_AND_CODE = 5;
	private static final byte ALT_VERSION_AND_CODE = 6;
}
