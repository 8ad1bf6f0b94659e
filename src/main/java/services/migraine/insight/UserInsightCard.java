/*
 * Links one user to a shared InsightCardInfo and keeps that user's own state for the card:
 * priority, read and liked flags, visibility with the date it began, an ordering timestamp and
 * per-user content. The two-argument constructor seeds this state from the card. update later
 * re-syncs priority and visibility from a card that may have changed, and reports whether anything
 * changed.
 */
package services.migraine.insight;

import java.util.Date;
import java.util.Map;

import services.common.AbstractTimeBaseIdentifiable;

import utils.DateUtils2;

public class UserInsightCard extends AbstractTimeBaseIdentifiable<UserInsightCard>
{

	private static final long serialVersionUID = -8928773947484123910L;

	private long userId;
	private int priority = 0;
	/**
	 * Set to the construction time in milliseconds; builders that call setOrderTimestamp can
	 * overwrite it, including with null.
	 */
	private Long orderTimestamp = System.currentTimeMillis();
	private boolean visible = false;
	private Date visibleFromDate;
	private boolean read = false;
	private Map userContent;
	private boolean liked = false;
	private InsightCardInfo cardInfo;

	public UserInsightCard()
	{
	}

	public UserInsightCard(final long userId, final InsightCardInfo cardInfo)
	{
		this();
		this.userId = userId;

		this.cardInfo = cardInfo;
		if (cardInfo != null)
		{
			// A null read on the card counts as unread.
			read = (cardInfo.isRead() == null) ? false : cardInfo.isRead();
			liked = cardInfo.isLiked();
			priority = cardInfo.getPriority();

			// Cards that ignore the frequency cap are visible right away
			if (!visible)
			{
				visible = cardInfo.isIgnoreFrequencyCap();
				// visibleFromDate is filled only when the card has just become visible; otherwise
				// it stays null.
				visibleFromDate = visible ? DateUtils2.getDayParOfUTCDateForCurrentTimeZone() : null;
			}
		}
	}

	public InsightCardInfo getCardInfo()
	{
		return cardInfo;
	}

	public Long getOrderTimestamp()
	{
		return orderTimestamp;
	}

	public int getPriority()
	{
		return priority;
	}

	public Map getUserContent()
	{
		return userContent;
	}

	public long getUserId()
	{
		return userId;
	}

	public Date getVisibleFromDate()
	{
		return visibleFromDate;
	}

	public boolean isLiked()
	{
		return liked;
	}

	public boolean isRead()
	{
		return read;
	}

	public boolean isVisible()
	{
		return visible;
	}

	public void setCardInfo(final InsightCardInfo cardInfo)
	{
		this.cardInfo = cardInfo;
	}

	public void setLiked(final boolean liked)
	{
		this.liked = liked;
	}

	public void setOrderTimestamp(final Long orderTimestamp)
	{
		this.orderTimestamp = orderTimestamp;
	}

	public void setPriority(final int priority)
	{
		this.priority = priority;
	}

	public void setRead(final boolean read)
	{
		this.read = read;
	}

	public void setUserContent(final Map userContent)
	{
		this.userContent = userContent;
	}

	public void setUserId(final long userId)
	{
		this.userId = userId;
	}

	public void setVisible(final boolean visible)
	{
		this.visible = visible;
	}

	public void setVisibleFromDate(final Date visibleFromDate)
	{
		this.visibleFromDate = visibleFromDate;
	}

	/**
	 * Update the priority and set card visible.
	 * 
	 * @return <code>true</code> if the card is set to visible or changed priority, <code>false</code> otherwise
	 */
	public boolean update(final InsightCardInfo insightCardInfo)
	{
		// A null insightCardInfo fails with a NullPointerException at the first priority read.
		boolean modified = false;

		// The boxed card priority is compared by value: for example, card priority 5 against a
		// stored 3 sets priority to 5 and marks the card modified.
		if (!Integer.valueOf(insightCardInfo.getPriority()).equals(this.getPriority()))
		{
			this.priority = insightCardInfo.getPriority();
			modified = true;
		}

		// Set card as visible (ignored frequency cap)
		if (!this.visible && insightCardInfo.isIgnoreFrequencyCap())
		{
			// Visibility only ever turns on here; a card that is already visible keeps its
			// original visibleFromDate even if the cap flag is later cleared.
			this.visible = true;
			this.visibleFromDate = DateUtils2.getDayParOfUTCDateForCurrentTimeZone();
			modified = true;
		}

		return modified;
	}


}
