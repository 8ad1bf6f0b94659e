/*
 * Fluent builder for UserInsightCard that assembles a card through the no-argument constructor and
 * setters, so nothing is derived from cardInfo: read, liked, priority and visibility come only
 * from the with calls. Each with method stores a value and returns the builder for chaining.
 */
package services.migraine.insight;

import java.util.Date;
import java.util.Map;

public final class UserInsightCardBuilder
{

	protected long id;
	protected Date createdTime;
	protected Date lastModifiedTime;

	private long userId;
	/**
	 * Boxed and null by default; build always passes it to setOrderTimestamp, so without
	 * withOrderTimestamp the built card's ordering timestamp is null rather than its construction
	 * time.
	 */
	private Long orderTimestamp;
	private Date visibleFromDate;
	private boolean read;
	private boolean visible;
	private boolean liked;
	private int priority;
	private Map userContent;

	private InsightCardInfo cardInfo;

	private UserInsightCardBuilder()
	{
	}

	public static UserInsightCardBuilder anUserInsightCard()
	{
		return new UserInsightCardBuilder();
	}

	public UserInsightCard build()
	{
		// The plain constructor skips the seeding that the two-argument constructor performs, so a
		// card built with only withCardInfo stays unread, unliked, invisible and at priority 0.
		final UserInsightCard userInsightCard = new UserInsightCard();
		userInsightCard.setCreatedTime(createdTime);
		userInsightCard.setLastModifiedTime(lastModifiedTime);
		userInsightCard.setId(id);

		userInsightCard.setCardInfo(cardInfo);
		userInsightCard.setUserId(userId);
		userInsightCard.setPriority(priority);
		userInsightCard.setOrderTimestamp(orderTimestamp);
		// visible and visibleFromDate are set independently; nothing here ensures that only
		// visible cards carry a date.
		userInsightCard.setVisible(visible);
		userInsightCard.setVisibleFromDate(visibleFromDate);
		userInsightCard.setUserContent(userContent);
		userInsightCard.setRead(read);
		userInsightCard.setLiked(liked);

		return userInsightCard;
	}

	public UserInsightCardBuilder withCardInfo(final InsightCardInfo cardInfo)
	{
		this.cardInfo = cardInfo;
		return this;
	}

	public UserInsightCardBuilder withCreatedTime(final Date createdTime)
	{
		this.createdTime = createdTime;
		return this;
	}

	public UserInsightCardBuilder withId(final long id)
	{
		this.id = id;
		return this;
	}

	public UserInsightCardBuilder withLastModifiedTime(final Date lastModifiedTime)
	{
		this.lastModifiedTime = lastModifiedTime;
		return this;
	}

	public UserInsightCardBuilder withLiked(final boolean liked)
	{
		this.liked = liked;
		return this;
	}

	public UserInsightCardBuilder withOrderTimestamp(final Long orderTimestamp)
	{
		this.orderTimestamp = orderTimestamp;
		return this;
	}

	public UserInsightCardBuilder withPriority(final int priority)
	{
		this.priority = priority;
		return this;
	}

	public UserInsightCardBuilder withRead(final boolean read)
	{
		this.read = read;
		return this;
	}

	public UserInsightCardBuilder withUserContent(final Map userContent)
	{
		this.userContent = userContent;
		return this;
	}

	public UserInsightCardBuilder withUserId(final long userId)
	{
		this.userId = userId;
		return this;
	}

	public UserInsightCardBuilder withVisible(final boolean visible)
	{
		this.visible = visible;
		return this;
	}

	public UserInsightCardBuilder withVisibleFromDate(final Date visibleFromDate)
	{
		this.visibleFromDate = visibleFromDate;
		return this;
	}
}
