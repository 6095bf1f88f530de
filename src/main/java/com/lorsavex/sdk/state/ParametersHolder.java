/*
 * Wrapper around a camera Parameters object, exposed as a public mutable field.
 */
package com.lorsavex.sdk.state;

import android.hardware.Camera;

public class ParametersHolder {
	public Camera.Parameters parameters;
	
	public ParametersHolder(Camera.Parameters params) {
		this.parameters = params;
	}
}
