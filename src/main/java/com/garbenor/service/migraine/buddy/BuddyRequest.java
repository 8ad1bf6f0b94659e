/*
 * Entity for a buddy request from one BuddySummary to another, with a status and creation and
 * modification dates. Content comparison uses only receiver, sender and status, so two requests
 * that differ only in their dates are deep-equal.
 */
package com.garbenor.service.migraine.buddy;

import com.garbenor.model.BaseEntity;

import java.util.Date;

public class BuddyRequest extends BaseEntity<BuddyRequest> {

	private static final long serialVersionUID = 7777742596539586248L;

	private BuddySummary sender;
	private BuddySummary receiver;
	private BuddyRequestStatus status;
	private Date creationDate;
	private Date lastModifiedDate;

	public BuddyRequest() {
	}

	/**
	 * Leaves both dates null; they are set only through their setters.
	 */
	public BuddyRequest(long id, BuddySummary sender, BuddySummary receiver, BuddyRequestStatus status) {
		super(id);
		this.sender = sender;
		this.receiver = receiver;
		this.status = status;
	}

	public BuddySummary getSender() {
		return sender;
	}

	public void setSender(BuddySummary sender) {
		this.sender = sender;
	}

	public BuddySummary getReceiver() {
		return receiver;
	}

	public void setReceiver(BuddySummary receiver) {
		this.receiver = receiver;
	}

	public BuddyRequestStatus getStatus() {
		return status;
	}

	public void setStatus(BuddyRequestStatus status) {
		this.status = status;
	}

	public Date getCreationDate() {
		return creationDate;
	}

	public void setCreationDate(Date creationDate) {
		this.creationDate = creationDate;
	}

	public Date getLastModifiedDate() {
		return lastModifiedDate;
	}

	public void setLastModifiedDate(Date lastModifiedDate) {
		this.lastModifiedDate = lastModifiedDate;
	}

	@Override
	public boolean deepEquals(BuddyRequest o) {
		// Direction matters: a request from A to B does not deep-equal one from B to A, even with
		// the same status. o must be non-null.
		return (receiver == null ? o.receiver == null : receiver.equals(o.receiver))
				&& (sender == null ? o.sender == null : sender.equals(o.sender))
				&& status == o.status;
	}

	@Override
	public int deepHashCode() {
		// Hashes the same three fields deepEquals compares, leaving out the dates, so deep-equal
		// requests hash alike.
		int hashCode = 31 + (receiver == null ? 0 : receiver.hashCode());
		hashCode = 31 * hashCode + (sender == null ? 0 : sender.hashCode());
		hashCode = 31 * hashCode + (status == null ? 0 : status.hashCode());
		return hashCode;
	}
}
