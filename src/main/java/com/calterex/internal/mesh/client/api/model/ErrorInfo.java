package com.calterex.internal.mesh.client.api.model;

import com.wordnik.swagger.annotations.ApiModel;

/**
 * Error code with its message, as reported for a failed association; nothing reads its fields, so
 * none are mapped.
 */
@ApiModel(description = "Error code with its message, as reported for a failed association.")
public class ErrorInfo {

	/**
	 * Fixed text, because the class maps no fields.
	 */
	@Override
	public String toString() {
		return "class ErrorInfo {\n}\n";
	}
}
