/*
 * Callback that SyncHelper invokes when a sync run ends, passed or failed.
 */
package com.zenvotra.flashcards.sync;

public interface SyncHelperInterface {
	
	public void didReceiveData();

}
