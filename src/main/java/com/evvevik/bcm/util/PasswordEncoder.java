/*
 * Encodes pwd character by character after checking that SessionConfig holds a session index of
 * zero or more and a non-empty default password; if either check fails, an Exception is thrown
 * before any encoding. Each character's position in DefaultTable, plus the session index, modulo
 * 64, selects the output character from Fullcharset. Characters missing from DefaultTable become
 * spaces.
 */
package com.evvevik.bcm.util;

import com.evvevik.bcm.session.core.SessionConfig;

public class PasswordEncoder
{

	public static String encodeForUser(final String pwd) throws Exception
	{
		String enc = "";	
		
		
		if(SessionConfig.getInstance().getSessionId() < 0){
		    throw new Exception("Invalid user index from middleware.");
		}
		
		if(SessionConfig.getInstance().getDefaultPassword() == null || "".equals(SessionConfig.getInstance().getDefaultPassword())){
		    throw new Exception("User pwd String is either null or empty.");
		}
		
		
		String DefaultTable    = "0123456789abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ-_";
		String Fullcharset     = "9aQRS8T7mnUVWEFGX_opdb6sYZ-tuvwxyzhNOAc5i2qrIJjkl01K3C4BDHLMefgP";
		
		// each table character is shifted by the user index within the substitution charset
		for (int i = 0; i < pwd.length(); i++) {
			int GetIndex = DefaultTable.indexOf(pwd.charAt(i));

			if (GetIndex == -1) {
				// characters outside the table become a space

				enc += " ";
			} else {
				// Example: table index 60 with session index 10 gives (60 + 10) % 64 = 6, so the
				// character at position 6 of Fullcharset is used.
				enc += Fullcharset.charAt((GetIndex + SessionConfig.getInstance().getSessionId()) % 64);
			}
		}
		

		return enc;
	}
}
