package de.telralia.diagram.elements;

import de.telralia.networking.xmlcommunication.ReleaseLock;
import de.telralia.networking.xmlcommunication.RequestLock;
import de.telralia.networking.xmlcommunication.RequestLockOwner;

import java.util.concurrent.SynchronousQueue;

/**
 * Provides a remote lock for elements in a diagram of the client user.
 * <br>
 * This class does not implement any protocol of its own for the actual locking.
 * Instead, lock requests are sent via the update mechanism of an
 * {@link AbstractElement} instance to its observers.<br>
 * The answers are delivered back through {@link #handleResponse(boolean)} and
 * {@link #handleGetOwnerResponse(int)}.
 *
 */
public class SlaveLock extends ElementLock {
	/** Corresponding element */
	private AbstractElement element;
	/** id of the element */
	private int elementID;
	/** Queue for locking responses */
	private SynchronousQueue<Boolean> requestQ;
	/** Queue for owner ids */
	private SynchronousQueue<Integer> ownerQ;

	/**
	 * Constructs a SlaveLock instance.<br>
	 * The associated element which owns the controlled lock is given; lock
	 * requests are sent through its observers.
	 * 
	 * @param element
	 *            the element to be controlled
	 */
	public SlaveLock(AbstractElement element) {
		this.element = element;
		// The ID is captured once. Request and release use this copy, while getOwner reads
		// element.getId() on each call.
		elementID = this.element.getId();
		requestQ = new SynchronousQueue<Boolean>();
		// Both queues have no capacity. A put blocks until a taker is waiting, and a take blocks
		// until a put arrives. Responses must therefore be delivered from a different thread than
		// the one waiting.
		ownerQ = new SynchronousQueue<Integer>();
	}

	/**
	 * {@inheritDoc}
	 * 
	 * TODO Replace by call to controller object which handles lock registration for each element.
	 */
	@Override
	public boolean isLocked() {
		// This always reports false, whatever the remote state.
		return false;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void releaseLock(int userID) {
		// Release is sent without waiting for any answer.
		element.notifyObservers(new ReleaseLock(elementID, userID));
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public boolean requestLock(int userID) {
		boolean result = false;
		
		RequestLock rql = new RequestLock(elementID, userID);
		
		// Send lock request to the observers
		element.notifyObservers(rql);
		
		// Wait for response
		try {
			System.out.println("     SlaveLock.requestQ.take() before");
			// This blocks with no timeout until handleResponse is called from another thread.
			result = requestQ.take();
			System.out.println("     SlaveLock.requestQ.take() after");
		} catch (InterruptedException e) {
			// An interrupt while waiting reaches the caller as an unchecked RuntimeException.
			throw new RuntimeException("Queue interrupted", e);
		}
		return result;
	}

	/**
	 * Used by communication part to give answers to lock requests.
	 * 
	 * @param answer
	 *            whether lease has been granted for this lock
	 */
	public void handleResponse(boolean answer) {
		try {
			// This blocks until requestLock is waiting in take(). An answer that arrives when
			// nobody waits holds this thread.
			requestQ.put(answer);
		} catch (InterruptedException e) {
			throw new RuntimeException("Queue interrupted", e);
		}
	}

	/**
	 * Used by communication part to give answers to lock owner requests.
	 * 
	 * @param answer
	 *            id of the lock owner
	 */
	public void handleGetOwnerResponse(int answer) {
		try {
			ownerQ.put(answer);
		} catch (InterruptedException e) {
			throw new RuntimeException("Queue interrupted", e);
		}
	}

	/**
	 * {@inheritDoc}
	 * 
	 * This method waits for the owner information to be delivered via
	 * {@link #handleGetOwnerResponse(int)}.
	 * The waiting is implemented using a SynchronousQueue.
	 */
	@Override
	public int getOwner() {
		// Either take() supplies the value or an exception is thrown, so -1 never reaches the
		// caller.
		int result = -1;
		
		// Send owner request to the observers
		element.notifyObservers(new RequestLockOwner(element.getId()));
		
		// Wait for response
		try {
			System.out.println("     SlaveLock.ownerQ.take() before");
			result = ownerQ.take();
			System.out.println("     SlaveLock.ownerQ.take() after");
		} catch (InterruptedException e) {
			throw new RuntimeException("Queue interrupted", e);
		}
		return result;
	}
}
