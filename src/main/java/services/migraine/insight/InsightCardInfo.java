/*
 * Holds the shared definition of an insight card: identity, type strings, free-form content,
 * social counters, frequency-cap settings, priority and an optional attached survey form. Beyond
 * the inherited checks, deepEquals and deepHashCode look only at cardId, so two cards that differ
 * just in counters or content still compare equal. isValidSurvey works out from the attached form
 * whether a usable survey is present. UserInsightCard copies read, liked, priority and the
 * frequency-cap flag from this object into per-user cards.
 */
package services.migraine.insight;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.google.common.base.Strings;

import java.util.List;
import java.util.Map;
import java.util.Objects;

import services.common.AbstractTimeBaseIdentifiable;

public class InsightCardInfo extends AbstractTimeBaseIdentifiable<InsightCardInfo>
{

	private static final long serialVersionUID = -8928773947484123903L;

	private String cardId;
	private String type;
	private String localCardType;
	private String frequencyCapType;
	/**
	 * Raw Map and List types leave entries untyped here, and the setters keep the caller's
	 * reference rather than a copy.
	 */
	private Map content;
	private List lastComments;
	private int likeCount;
	private int shareCount;
	private String commentChannelUrl;
	private int commentCount;
	private boolean ignoreFrequencyCap;
	private int priority;

	/**
	 * Boxed so it can stay unset; UserInsightCard treats null as false.
	 */
	private Boolean read;
	private boolean liked;

	private UserSurveyForm userSurveyForm;


	public InsightCardInfo(final String cardId)
	{
		this.cardId = cardId;
	}

	public InsightCardInfo()
	{
		// Intentionally left empty
	}

	@Override
	public boolean deepEquals(final InsightCardInfo that)
	{
		if (this == that)
		{
			return true;
		}
		if (that == null || getClass() != that.getClass())
		{
			return false;
		}
		if (!super.deepEquals(that))
		{
			return false;
		}
		// Only cardId is compared here; counters, content and flags are left out, which matches
		// deepHashCode.
		return Objects.equals(cardId, that.cardId);
	}

	@Override
	public int deepHashCode()
	{
		// Mixes the inherited hash with cardId, so cards that are equal under deepEquals also hash
		// alike.
		return Objects.hash(super.deepHashCode(), cardId);
	}

	public String getCardId()
	{
		return cardId;
	}

	public String getCommentChannelUrl()
	{
		return commentChannelUrl;
	}

	public int getCommentCount()
	{
		return commentCount;
	}

	public Map getContent()
	{
		return content;
	}

	public String getFrequencyCapType()
	{
		return frequencyCapType;
	}

	public List getLastComments()
	{
		return lastComments;
	}

	public int getLikeCount()
	{
		return likeCount;
	}

	public String getLocalCardType()
	{
		return localCardType;
	}

	public int getPriority()
	{
		return priority;
	}

	public int getShareCount()
	{
		return shareCount;
	}

	public String getType()
	{
		return type;
	}

	public UserSurveyForm getUserSurveyForm()
	{
		return userSurveyForm;
	}

	public boolean isIgnoreFrequencyCap()
	{
		return ignoreFrequencyCap;
	}

	public boolean isLiked()
	{
		return liked;
	}

	/**
	 * May return null when read was never set.
	 */
	public Boolean isRead()
	{
		return read;
	}

	/**
	 * JsonIgnore keeps this derived check out of Jackson serialization.
	 */
	@JsonIgnore
	public boolean isValidSurvey()
	{
		// True only when a form exists with a non-empty formId and a survey result whose question
		// list is non-null and non-empty; an empty question list gives false. The checks run left
		// to right, so each getter is only called on a non-null object.
		return getUserSurveyForm() != null && !Strings.isNullOrEmpty(getUserSurveyForm().getFormId())
				&& getUserSurveyForm().getSurveyResult() != null && getUserSurveyForm().getSurveyResult().getQuestions() != null
				&& getUserSurveyForm().getSurveyResult().getQuestions().size() > 0;
	}

	public void setCardId(final String cardId)
	{
		this.cardId = cardId;
	}

	public void setCommentChannelUrl(final String commentChannelUrl)
	{
		this.commentChannelUrl = commentChannelUrl;
	}

	public void setCommentCount(final int commentCount)
	{
		this.commentCount = commentCount;
	}

	public void setContent(final Map content)
	{
		this.content = content;
	}

	public void setFrequencyCapType(final String frequencyCapType)
	{
		this.frequencyCapType = frequencyCapType;
	}

	public void setIgnoreFrequencyCap(final boolean ignoreFrequencyCap)
	{
		this.ignoreFrequencyCap = ignoreFrequencyCap;
	}

	public void setLastComments(final List lastComments)
	{
		this.lastComments = lastComments;
	}

	public void setLikeCount(final int likeCount)
	{
		this.likeCount = likeCount;
	}

	public void setLiked(final boolean liked)
	{
		this.liked = liked;
	}

	public void setLocalCardType(final String localCardType)
	{
		this.localCardType = localCardType;
	}

	public void setPriority(final int priority)
	{
		this.priority = priority;
	}

	public void setRead(final Boolean read)
	{
		this.read = read;
	}

	public void setShareCount(final int shareCount)
	{
		this.shareCount = shareCount;
	}

	public void setType(final String type)
	{
		this.type = type;
	}

	public void setUserSurveyForm(final UserSurveyForm userSurveyForm)
	{
		this.userSurveyForm = userSurveyForm;
	}


}
