/*
 * An unprocessable-entity exception that also carries the server's copy of a conflicting entity.
 * The server copy is saved to and restored from an ErrorSummary under SERVER_ENTITY_KEY, after the
 * parent's own data. Callers get it back as a typed object through a JSON round trip.
 */
package com.garbenor.javax.ws.rs;

import com.fasterxml.jackson.core.type.TypeReference;

import services.common.ErrorSummary;
import services.common.ValidatedEntity;

import utils.JsonUtils2;

/**
 * Unprocessable entity exception that carries the server's copy of a
 * conflicting entity.
 *
 */
public class MergeConflictException extends UnprocessableEntityException {
	private static final long serialVersionUID = -4430479046418749207L;

	/**
	 * Key shared by saveErrorData and loadErrorData, so both sides must keep using the same name.
	 */
	public static final String SERVER_ENTITY_KEY = "serverEntity";

	private Object serverEntity;

	/**
	 * Leaves serverEntity null until loadErrorData fills it.
	 */
	public MergeConflictException() {
	}

	public MergeConflictException(String message, ValidatedEntity clientEntity, Object serverEntity) {
		super(message, null, clientEntity);
		this.serverEntity = serverEntity;
	}

	/**
	 * Serialises whatever object is held to JSON, then reads it back as cls. That way a value
	 * restored in a generic form still converts to the requested type.
	 */
	public <T> T convertServerEntity(Class<T> cls) {
		String json = JsonUtils2.convertToJson(serverEntity);
		return JsonUtils2.readFromJson(json, cls);
	}

	public <T> T convertServerEntity(TypeReference<T> typeRef) {
		String json = JsonUtils2.convertToJson(serverEntity);
		return JsonUtils2.readFromJson(json, typeRef);
	}

	@Override
	protected void loadErrorData(ErrorSummary summary) {
		super.loadErrorData(summary);
		// Overwrites the field even when the summary has no entry for the key.
		this.serverEntity = summary.getData(SERVER_ENTITY_KEY);
	}

	@Override
	protected void saveErrorData(ErrorSummary summary) {
		super.saveErrorData(summary);
		summary.setData(SERVER_ENTITY_KEY, serverEntity);
	}

}
