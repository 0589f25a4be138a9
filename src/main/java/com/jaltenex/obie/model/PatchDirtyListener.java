/*
 * Callback that Patch calls with the new dirty flag each time it sets it.
 */
package com.jaltenex.obie.model;

public interface PatchDirtyListener {

	void dirtyChange(boolean aDirty);
}
