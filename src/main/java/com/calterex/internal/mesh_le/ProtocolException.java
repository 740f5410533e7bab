/*
 * Checked exception for protocol-level failures such as a failed AES step, so callers must catch
 * or declare it.
 */
package com.calterex.internal.mesh_le;

class ProtocolException extends Exception {

	private static final long serialVersionUID = 1L;

	/**
	 * @param message
	 */
	public ProtocolException(String message) {
		super(message);
	}

}
