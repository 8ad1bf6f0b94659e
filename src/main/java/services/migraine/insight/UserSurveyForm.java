/*
 * Ties a survey form id and its SurveyResult to one user and one insight card. The card is held
 * both as an object and as its numeric id. setCardInfo copies the card's id so the two stay in
 * step, while setInsightCardInfoId sets only the number. Equality and hashing combine the card id,
 * user id and formId with the inherited checks.
 */
package services.migraine.insight;

import com.fasterxml.jackson.annotation.JsonIgnore;

import services.common.AbstractTimeBaseIdentifiable;
import services.migraine.insight.surveyResult.SurveyResult;

public class UserSurveyForm extends AbstractTimeBaseIdentifiable<UserSurveyForm>
{
	private static final long serialVersionUID = -8928773947484123905L;

	// card reference
	private long insightCardInfoId;
	/**
	 * Kept out of JSON by the JsonIgnore on its getter, which leaves insightCardInfoId as the
	 * serialized link.
	 */
	private InsightCardInfo cardInfo;

	private long userId;

	private String formId;

	private SurveyResult surveyResult;

	public UserSurveyForm(final InsightCardInfo cardInfo, final long userId, final String formId)
	{
		this.userId = userId;
		this.formId = formId;
		// Routed through setCardInfo so that insightCardInfoId is filled from the card.
		setCardInfo(cardInfo);
	}

	@Override
	public boolean deepEquals(final UserSurveyForm that)
	{
		if (this == that)
		{
			return true;
		}
		if (!super.equals(that))
		{
			return false;
		}
		if (insightCardInfoId != that.insightCardInfoId)
		{
			return false;
		}
		if (userId != that.userId)
		{
			return false;
		}
		return formId != null ? formId.equals(that.formId) : that.formId == null;
	}

	public UserSurveyForm()
	{
		// Intentionally left empty
	}

	@Override
	public int deepHashCode()
	{
		int result = super.hashCode();
		result = 31 * result + (int) (insightCardInfoId ^ (insightCardInfoId >>> 32));
		result = 31 * result + (int) (userId ^ (userId >>> 32));
		result = 31 * result + (formId != null ? formId.hashCode() : 0);
		return result;
	}

	@JsonIgnore
	public InsightCardInfo getCardInfo()
	{
		return cardInfo;
	}

	public String getFormId()
	{
		return formId;
	}

	public long getInsightCardInfoId()
	{
		return insightCardInfoId;
	}

	public SurveyResult getSurveyResult()
	{
		return surveyResult;
	}

	public long getUserId()
	{
		return userId;
	}

	public void setCardInfo(final InsightCardInfo cardInfo)
	{
		this.cardInfo = cardInfo;
		// A null card leaves any earlier insightCardInfoId in place.
		if (cardInfo != null)
		{
			this.insightCardInfoId = cardInfo.getId();
		}
	}

	public void setFormId(final String formId)
	{
		this.formId = formId;
	}

	public void setInsightCardInfoId(final long insightCardInfoId)
	{
		// Does not touch cardInfo, so the object may then point at a different card than the id
		// does.
		this.insightCardInfoId = insightCardInfoId;
	}

	public void setSurveyResult(final SurveyResult surveyResult)
	{
		this.surveyResult = surveyResult;
	}

	public void setUserId(final long userId)
	{
		this.userId = userId;
	}


}
