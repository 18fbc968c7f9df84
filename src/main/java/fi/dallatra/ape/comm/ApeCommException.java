/*
 * Checked exception with an optional message and cause. The string constants are fixed codes
 * declared alongside it, and nothing here ties them to the constructors, which accept any message
 * text.
 */
package fi.dallatra.ape.comm;

public class ApeCommException extends Exception {
	public static final String APECOMM_UNKNOWN = "apecomm_unknown";
	public static final String APECOMM_SOCKETERR = "apecomm_socketerr";
	public static final String APECOMM_CONNTIMEOUT = "apecomm_conntimeout";
	public static final String APECOMM_NOTCONNECTED = "apecomm_notconnected";
	public static final String APECOMM_INVALIDDATA = "apecomm_invalid_data";
	public static final String APECOMM_UNKNOWNHOST = "apecomm_unknownhost";
	public static final String APECOMM_AUTHFAILURE = "apecomm_auth";
	
	public ApeCommException() {
	}

	public ApeCommException(String msg) {
		super(msg);
	}
	
	public ApeCommException(String msg, Throwable t) {
		super(msg,t);
	}
}
