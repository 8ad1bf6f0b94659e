/*
 * Fluent builder for UserSurveyForm that stores values through chained with calls and copies them
 * onto a new form in build. It links the card only by insightCardInfoId, so built forms have a
 * null cardInfo. An id or card id that is never set stays 0.
 */
package services.migraine.insight;

import java.util.Date;

import services.migraine.insight.surveyResult.SurveyResult;

public final class UserSurveyFormBuilder
{
	protected long id;
	protected Date createdTime;
	protected Date lastModifiedTime;

	private long insightCardInfoId;
	private long userId;
	private String formId;
	/**
	 * Stored by reference, so repeated builds share the same SurveyResult.
	 */
	private SurveyResult surveyResult;

	/**
	 * Private, so instances come only from anUserSurveyForm.
	 */
	private UserSurveyFormBuilder()
	{
	}

	public static UserSurveyFormBuilder anUserSurveyForm()
	{
		return new UserSurveyFormBuilder();
	}

	public UserSurveyForm build()
	{
		// The no-argument constructor is used, so setCardInfo never runs and the card object stays
		// unset.
		final UserSurveyForm userSurveyForm = new UserSurveyForm();
		userSurveyForm.setCreatedTime(createdTime);
		userSurveyForm.setLastModifiedTime(lastModifiedTime);
		userSurveyForm.setInsightCardInfoId(insightCardInfoId);
		userSurveyForm.setUserId(userId);
		userSurveyForm.setFormId(formId);
		userSurveyForm.setSurveyResult(surveyResult);
		userSurveyForm.setId(id);
		return userSurveyForm;
	}

	public UserSurveyFormBuilder withCreatedTime(final Date createdTime)
	{
		this.createdTime = createdTime;
		return this;
	}

	public UserSurveyFormBuilder withFormId(final String formId)
	{
		this.formId = formId;
		return this;
	}

	public UserSurveyFormBuilder withId(final long id)
	{
		this.id = id;
		return this;
	}

	public UserSurveyFormBuilder withInsightCardInfoId(final long insightCardInfoId)
	{
		this.insightCardInfoId = insightCardInfoId;
		return this;
	}

	public UserSurveyFormBuilder withLastModifiedTime(final Date lastModifiedTime)
	{
		this.lastModifiedTime = lastModifiedTime;
		return this;
	}

	public UserSurveyFormBuilder withSurveyResult(final SurveyResult surveyResult)
	{
		this.surveyResult = surveyResult;
		return this;
	}

	public UserSurveyFormBuilder withUserId(final long userId)
	{
		this.userId = userId;
		return this;
	}
}
