/*
 * Records a buddy request from one user to another, with its status and its creation and
 * modification dates, identified by the id kept in AbstractIdentifiable. deepEquals and
 * deepHashCode cover receiver, sender, status and both dates in the same order; a null matches
 * only a null and hashes to 0. Sender and receiver are compared with their plain equals and
 * hashCode, not their deep versions.
 */
package services.migraine.buddy;

import java.util.Date;

import services.common.AbstractIdentifiable;

public class BuddyRequest extends AbstractIdentifiable<BuddyRequest> {
	
	private static final long serialVersionUID = 7777742596539586248L;

	/**
	 * Raw BuddySummary type, so either a plain summary or a Buddy can be held here.
	 */
	private BuddySummary sender;
	
	private BuddySummary receiver;
	
	private BuddyRequestStatus status;

	private Date creationDate;
	
	private Date lastModifiedDate;
	
	public BuddyRequest() {
	}

	/**
	 * Leaves creationDate and lastModifiedDate null; they are set separately.
	 */
	public BuddyRequest(long requestId, BuddySummary sender, BuddySummary receiver, BuddyRequestStatus status) {
		super(requestId);
		this.sender = sender;
		this.receiver = receiver;
		this.status = status;
	}

	@Override
	public boolean deepEquals(BuddyRequest other) {
		if (receiver == null) {
			if (other.receiver != null) {
				return false;
			}
		} else if (!receiver.equals(other.receiver)) {
			return false;
		}
		if (sender == null) {
			if (other.sender != null) {
				return false;
			}
		} else if (!sender.equals(other.sender)) {
			return false;
		}
		// Status is an enum constant, so a reference comparison is enough.
		if (status != other.status)
			return false;
		if (creationDate == null) {
			if (other.creationDate != null)
				return false;
		} else if (!creationDate.equals(other.creationDate))
			return false;
		if (lastModifiedDate == null) {
			if (other.lastModifiedDate != null)
				return false;
		} else if (!lastModifiedDate.equals(other.lastModifiedDate))
			return false;
		return true;
	}

    @Override
    public int deepHashCode() {
        final int prime = 31;
        int result = 1;
        result = prime * result + ((receiver == null) ? 0 : receiver.hashCode());
        result = prime * result + ((sender == null) ? 0 : sender.hashCode());
        result = prime * result + ((status == null) ? 0 : status.hashCode());
        result = prime * result + ((creationDate == null) ? 0 : creationDate.hashCode());
        result = prime * result + ((lastModifiedDate == null) ? 0 : lastModifiedDate.hashCode());
        return result;
	}

    public Date getCreationDate() {
		return creationDate;
	}

	public Date getLastModifiedDate() {
		return lastModifiedDate;
	}

	public BuddySummary getReceiver() {
		return receiver;
	}

	public BuddySummary getSender() {
		return sender;
	}

	public BuddyRequestStatus getStatus() {
		return status;
	}

    public void setCreationDate(Date creationDate) {
        this.creationDate = creationDate;
    }

    public void setLastModifiedDate(Date lastModifiedDate) {
		this.lastModifiedDate = lastModifiedDate;
	}

	public void setReceiver(BuddySummary receiver) {
		this.receiver = receiver;
	}

	public void setSender(BuddySummary sender) {
		this.sender = sender;
	}

	public void setStatus(BuddyRequestStatus status) {
		this.status = status;
	}

    @Override
    public String toString() {
        // The base class's toString is appended after the closing brace, so the inherited text
        // follows this object's fields.
        return "BuddyRequest{" +
                "sender=" + sender +
                ", receiver=" + receiver +
                ", status=" + status +
                ", creationDate=" + creationDate +
                ", lastModifiedDate=" + lastModifiedDate +
                "} " + super.toString();
    }
}
