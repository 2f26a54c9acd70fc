/*
 * Extends OrtcParams with a master flag, false by default, whose setter returns this for chaining.
 */
package com.oplus.ortc.assistance;

import com.oplus.ortc.engine.def.OrtcParams;

public class AssistanceParams extends OrtcParams {
	private boolean mMaster = false;

	public boolean getMaster() {
		return mMaster;
	}

	public AssistanceParams setMaster(boolean master) {
		this.mMaster = master;
		return this;
	}
}
