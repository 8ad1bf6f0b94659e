/*
 * Records one user's reaction to an insight card as a reaction type string and an integer value,
 * tied to a card id and a user id. deepEquals and deepHashCode extend the inherited checks with
 * all four fields, so two reactions match only when card, user, type and value all agree.
 */
package services.migraine.insight;

import services.common.AbstractTimeBaseIdentifiable;

public class UserInsightCardReaction extends AbstractTimeBaseIdentifiable<UserInsightCardReaction>
{
	private static final long serialVersionUID = -8928773947484123904L;

	private long insightCardInfoId;
	private long userId;
	/**
	 * A plain String, not tied to UserInsightCardReactionType within this class.
	 */
	private String reactionType;
	private int reactionValue;

	public UserInsightCardReaction(final long insightCardInfoId, final long userId, final String reactionType,
			final int reactionValue)
	{
		this.insightCardInfoId = insightCardInfoId;
		this.userId = userId;
		this.reactionType = reactionType;
		this.reactionValue = reactionValue;
	}

	@Override
	public boolean deepEquals(final UserInsightCardReaction that)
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
		if (insightCardInfoId != that.insightCardInfoId)
		{
			return false;
		}
		if (userId != that.userId)
		{
			return false;
		}
		if (reactionValue != that.reactionValue)
		{
			return false;
		}
		// A null reactionType equals only another null reactionType.
		return reactionType != null ? reactionType.equals(that.reactionType) : that.reactionType == null;
	}

	public UserInsightCardReaction()
	{
		// Intentionally left empty
	}

	@Override
	public int deepHashCode()
	{
		int result = super.deepHashCode();
		// Folds the 64-bit id into 32 bits by xoring its high and low halves, as Long.hashCode
		// does; an id of 1 contributes 1.
		result = 31 * result + (int) (insightCardInfoId ^ (insightCardInfoId >>> 32));
		result = 31 * result + (int) (userId ^ (userId >>> 32));
		// A null type contributes 0, in line with deepEquals treating two nulls as equal.
		result = 31 * result + (reactionType != null ? reactionType.hashCode() : 0);
		result = 31 * result + reactionValue;
		return result;
	}

	public long getInsightCardInfoId()
	{
		return insightCardInfoId;
	}

	public String getReactionType()
	{
		return reactionType;
	}

	public int getReactionValue()
	{
		return reactionValue;
	}

	public long getUserId()
	{
		return userId;
	}

	public void setInsightCardInfoId(final long insightCardInfoId)
	{
		this.insightCardInfoId = insightCardInfoId;
	}

	public void setReactionType(final String reactionType)
	{
		this.reactionType = reactionType;
	}

	public void setReactionValue(final int reactionValue)
	{
		this.reactionValue = reactionValue;
	}

	public void setUserId(final long userId)
	{
		this.userId = userId;
	}

}
