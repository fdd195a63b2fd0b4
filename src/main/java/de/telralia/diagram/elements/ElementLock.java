package de.telralia.diagram.elements;

/**
 * Class that can only be used for locks to avoid multiple users editing the elements
 * at the same time.
 */
public abstract class ElementLock {

	/**
	 * An owner of 0 means unlocked, so 0 cannot serve as a user id.
	 */
	protected int owner;

	protected ElementLock() {
		owner = 0;
	}

	public abstract boolean requestLock(int userID);

	public abstract void releaseLock(int userID);

	public abstract int getOwner();

	public synchronized boolean isLocked() {
		return owner != 0;
	}
}
