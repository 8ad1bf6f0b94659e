/*
 * Names the card kinds and resolves a kind from text, ignoring case, so "news" gives NEWS.
 */
package services.migraine.insight;

public enum CardType
{
	SURVEY, NEWS, SYMPTOM_SURVEY, MESSAGE;

	public static CardType getByName(final String name)
	{
		for (final CardType cardType : CardType.values())
		{
			if (cardType.name().equalsIgnoreCase(name))
			{
				return cardType;
			}
		}

		// Reached for an unknown name and for null, since equalsIgnoreCase returns false for null.
		return null;
	}

}
