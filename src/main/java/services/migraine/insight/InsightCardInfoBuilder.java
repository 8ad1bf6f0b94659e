/*
 * Fluent builder for InsightCardInfo. Each with method stores one value and returns the builder so
 * calls can chain, and build copies the stored values onto a fresh card through its setters. Unset
 * fields keep Java defaults: counts and priority are 0, flags are false, read is null and
 * references are null. The builder keeps its values after build, so calling build again gives
 * another card that shares the same content Map, comment List and survey form references.
 */
package services.migraine.insight;

import java.util.Date;
import java.util.List;
import java.util.Map;

public final class InsightCardInfoBuilder
{
	private String cardId;
	private String type;
	private String localCardType;
	private String frequencyCapType;
	private Map content;
	private List lastComments;
	private int likeCount;
	private int shareCount;
	private String commentChannelUrl;
	private int commentCount;
	private boolean ignoreFrequencyCap;
	private int priority;
	private Boolean read;
	private boolean liked;
	private UserSurveyForm userSurveyForm;

	/**
	 * The id and the timestamps are passed to the setters that InsightCardInfo inherits from
	 * AbstractTimeBaseIdentifiable.
	 */
	protected long id;
	protected Date createdTime;
	protected Date lastModifiedTime;
	private Map userContent;

	/**
	 * Private, so instances come only from anInsightCardInfo.
	 */
	private InsightCardInfoBuilder()
	{
	}

	/**
	 * Entry point for a chain such as
	 * anInsightCardInfo().withCardId("c1").withPriority(2).build(), which gives a card with cardId
	 * c1 and priority 2.
	 */
	public static InsightCardInfoBuilder anInsightCardInfo()
	{
		return new InsightCardInfoBuilder();
	}

	public InsightCardInfo build()
	{
		// The no-argument constructor is used, so cardId, like every other field, comes from a
		// setter.
		final InsightCardInfo insightCardInfo = new InsightCardInfo();
		insightCardInfo.setCreatedTime(createdTime);
		insightCardInfo.setLastModifiedTime(lastModifiedTime);
		insightCardInfo.setCardId(cardId);
		insightCardInfo.setLikeCount(likeCount);
		insightCardInfo.setShareCount(shareCount);
		insightCardInfo.setCommentChannelUrl(commentChannelUrl);
		insightCardInfo.setCommentCount(commentCount);
		insightCardInfo.setLastComments(lastComments);
		insightCardInfo.setIgnoreFrequencyCap(ignoreFrequencyCap);
		insightCardInfo.setPriority(priority);
		insightCardInfo.setContent(content);
		insightCardInfo.setType(type);
		insightCardInfo.setId(id);
		insightCardInfo.setLocalCardType(localCardType);
		insightCardInfo.setFrequencyCapType(frequencyCapType);
		insightCardInfo.setUserSurveyForm(userSurveyForm);

		insightCardInfo.setLiked(liked);
		// read is passed as a Boolean, so a builder without withRead leaves the card's read null,
		// which UserInsightCard later reads as false.
		insightCardInfo.setRead(read);
		return insightCardInfo;
	}

	public InsightCardInfoBuilder withCardId(final String cardId)
	{
		this.cardId = cardId;
		return this;
	}

	public InsightCardInfoBuilder withCommentChannelUrl(final String commentChannelUrl)
	{
		this.commentChannelUrl = commentChannelUrl;
		return this;
	}

	public InsightCardInfoBuilder withCommentCount(final int commentCount)
	{
		this.commentCount = commentCount;
		return this;
	}

	public InsightCardInfoBuilder withContent(final Map content)
	{
		this.content = content;
		return this;
	}

	public InsightCardInfoBuilder withCreatedTime(final Date createdTime)
	{
		this.createdTime = createdTime;
		return this;
	}

	public InsightCardInfoBuilder withFrequencyCapType(final String frequencyCapType)
	{
		this.frequencyCapType = frequencyCapType;
		return this;
	}

	/**
	 * A primitive long, so an id that is never set stays 0.
	 */
	public InsightCardInfoBuilder withId(final long id)
	{
		this.id = id;
		return this;
	}

	public InsightCardInfoBuilder withIgnoreFrequencyCap(final boolean ignoreFrequencyCap)
	{
		this.ignoreFrequencyCap = ignoreFrequencyCap;
		return this;
	}

	/**
	 * Stores the given List reference itself, so later changes to that list show through in built
	 * cards.
	 */
	public InsightCardInfoBuilder withLastComments(final List lastComments)
	{
		this.lastComments = lastComments;
		return this;
	}

	public InsightCardInfoBuilder withLastModifiedTime(final Date lastModifiedTime)
	{
		this.lastModifiedTime = lastModifiedTime;
		return this;
	}

	public InsightCardInfoBuilder withLikeCount(final int likeCount)
	{
		this.likeCount = likeCount;
		return this;
	}

	public InsightCardInfoBuilder withLiked(final boolean liked)
	{
		this.liked = liked;
		return this;
	}

	public InsightCardInfoBuilder withLocalCardType(final String localCardType)
	{
		this.localCardType = localCardType;
		return this;
	}

	public InsightCardInfoBuilder withPriority(final int priority)
	{
		this.priority = priority;
		return this;
	}

	/**
	 * Accepts null to leave the read state unset.
	 */
	public InsightCardInfoBuilder withRead(final Boolean read)
	{
		this.read = read;
		return this;
	}

	public InsightCardInfoBuilder withShareCount(final int shareCount)
	{
		this.shareCount = shareCount;
		return this;
	}

	public InsightCardInfoBuilder withType(final String type)
	{
		this.type = type;
		return this;
	}

	public InsightCardInfoBuilder withUserContent(final Map userContent)
	{
		this.userContent = userContent;
		return this;
	}

	public InsightCardInfoBuilder withUserSurveyForm(final UserSurveyForm userSurveyForm)
	{
		this.userSurveyForm = userSurveyForm;
		return this;
	}

}
