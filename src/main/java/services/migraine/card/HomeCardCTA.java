package services.migraine.card;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;

/**
 * The call to action of a home card, as the backend sends it. Nothing in the app reads its
 * details, so none are kept.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class HomeCardCTA implements Serializable {

    private static final long serialVersionUID = 1L;
}
