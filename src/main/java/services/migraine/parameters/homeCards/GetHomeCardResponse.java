/*
 * Collects home cards into a list for a response.
 */
package services.migraine.parameters.homeCards;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import services.migraine.card.HomeCard;

public class GetHomeCardResponse {
    private List<HomeCard> cards = new ArrayList<>();

    public GetHomeCardResponse() {
    }

    /**
     * Copies the varargs into the ArrayList made at the field, so the list stays modifiable;
     * passing no cards leaves it empty.
     */
    public GetHomeCardResponse(HomeCard... cards) {
        this();
        this.cards.addAll(Arrays.asList(cards));
    }

    public List<HomeCard> getCards() {
        return cards;
    }

    /**
     * Replaces the list outright rather than copying into it.
     */
    public void setCards(List<HomeCard> cards) {
        this.cards = cards;
    }
}
