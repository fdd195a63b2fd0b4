package de.telralia.diagram.elements;

import java.util.concurrent.locks.ReentrantLock;

/**
 *  Local lock instance to be used in a diagram of the client user.
 *  
 *  Stores the user ID of the current lock owner in
 *  {@link ElementLock#owner}.
 *
 */
public class MasterLock extends ElementLock {
	/** Java lock instance to handle synchronization */
	ReentrantLock lock = new ReentrantLock();

	/**
	 * {@inheritDoc}
	 */
	@Override
	public synchronized boolean requestLock(int userID) {
		boolean result = false;
		
		// Request lock for same user again if one has already been acquired before
		if(getOwner() == userID) {
			// Repeated requests by the owner do not call tryLock again, so the hold count stays at
			// one. A single releaseLock frees the lock.
			result = true;
		}
		// If no lock is active, try to acquire the lock
		else if(owner == 0 && (result = lock.tryLock())) {
			owner = userID;
		}
		
		return result;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public synchronized void releaseLock(int userID) {
		if(owner == userID) {
			// ReentrantLock.unlock must run on the thread whose tryLock succeeded. Any other
			// thread gets an IllegalMonitorStateException.
			lock.unlock();
			owner = 0;
		}
	}

	/**
	 * In case of a MasterLock, the owning User's ID is returned.
	 * 
	 * @return the User ID of the lock owner or 0 if there is no owner
	 */
	@Override
	public int getOwner() {
		return owner;
	}

}
