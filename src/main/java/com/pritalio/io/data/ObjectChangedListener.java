/*
 * Callback interface that receives the pk_id of an object that changed.
 */
package com.pritalio.io.data;

public interface ObjectChangedListener {
	public void objectChenged(String pk_id);
}
