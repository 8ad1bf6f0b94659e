/*
 * Exception for the unprocessable-entity status that can carry a validated entity along with its
 * attribute errors. saveErrorData stores the entity in the error summary under one key.
 * loadErrorData reads it back and, if the stored value is not already a ValidatedEntity, converts
 * it to one through JSON. It then rebuilds the inner entity as the class named by its entity type
 * and copies the attribute errors across. If the rebuild fails, the loaded entity is kept as read.
 */
package com.garbenor.javax.ws.rs;

import java.util.Map;

import services.common.ErrorSummary;
import services.common.ValidatedEntity;

import utils.JsonUtils2;

public class UnprocessableEntityException extends ClientErrorException {
	/**
	 * Save and load both use this key, so summaries written under any other key are not read back.
	 */
	public static final String VALIDATED_ENTITY_KEY = "ValidatedEntity";

	private static final long serialVersionUID = -6820866117511628388L;
	
	private ValidatedEntity validatedEntity;

	public UnprocessableEntityException() {
		super(Response.Status.UNPROCESSABLE_ENTITY);
	}

	public UnprocessableEntityException(String message) {
		super(message, Response.Status.UNPROCESSABLE_ENTITY);
	}

	public UnprocessableEntityException(Throwable cause) {
		super(Response.Status.UNPROCESSABLE_ENTITY, cause);
	}

	public UnprocessableEntityException(String message, Throwable cause) {
		super(message, Response.Status.UNPROCESSABLE_ENTITY, cause);
	}
	
	public UnprocessableEntityException(String message, Throwable cause, ValidatedEntity validatedEntity) {
		super(message, Response.Status.UNPROCESSABLE_ENTITY, cause);
		this.validatedEntity = validatedEntity;
	}
	
	public ValidatedEntity getValidatedEntity() {
		return validatedEntity;
	}
	
	@Override
	protected void loadErrorData(ErrorSummary summary) {
		super.loadErrorData(summary);
		// The stored value may be a ValidatedEntity or some other structure; the JSON round trip
		// below handles the second case.
		Object validatedEntity =summary.getData(VALIDATED_ENTITY_KEY);
		ValidatedEntity validatedEntityLoaded = null;
		if(validatedEntity instanceof ValidatedEntity) {
			validatedEntityLoaded = (ValidatedEntity) validatedEntity;
		} else {
			try {
				validatedEntityLoaded =  JsonUtils2.readFromJson(JsonUtils2.convertToJson(validatedEntity), ValidatedEntity.class);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
		// When nothing could be loaded, the existing validatedEntity field is kept.
		if(validatedEntityLoaded != null) {
			String type = validatedEntityLoaded.getEntityType();
			try {
				Object entity = validatedEntityLoaded.getEntity();
				// An unknown or null type name throws here; the catch below then keeps the loaded
				// entity as is.
				Class<?> clzz = Class.forName(type);
				// Entities deserialized as maps are converted back into their declared type
				if(Map.class.isInstance(entity)) {
					String entityJson = JsonUtils2.convertToJson(entity);
					this.validatedEntity = new ValidatedEntity(JsonUtils2.readFromJson(entityJson, clzz));
				} else {
					// The cast throws if the entity is not an instance of the declared class,
					// which also falls through to the catch.
					this.validatedEntity = new ValidatedEntity(clzz.cast(entity));
				}
				// The new ValidatedEntity is built from the entity alone, so the attribute errors
				// have to be copied over.
				this.validatedEntity.setAttributeErrors(validatedEntityLoaded.getAttributeErrors());
			} catch (Exception e) {
				this.validatedEntity = validatedEntityLoaded;
			}
		}
	}
	
	@Override
	protected void saveErrorData(ErrorSummary summary) {
		super.saveErrorData(summary);		
		// A null entity is stored as a null value under the key.
		summary.setData(VALIDATED_ENTITY_KEY, validatedEntity);
	}
}
