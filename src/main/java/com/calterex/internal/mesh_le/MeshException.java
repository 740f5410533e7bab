package com.calterex.internal.mesh_le;

/**
 * Standard exception class.
 */
public class MeshException extends RuntimeException {
	/**
	 * Unchecked, unlike ProtocolException, so callers need not declare it.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * Constructor for MeshException
	 * @param message Message specific to the exception
	 */
	public MeshException(String message) {
		super(message);
	}

}
