/*
 * Declares the calls that fetch card details and submit survey answers and reactions for feed
 * cards. The executor field is an interface constant, so it is static and final. It is one cached
 * thread pool shared by everything that uses this interface.
 */
package insight.service;

import com.garbenor.migraineapp.braze.BrazeFeedCard;

import java.util.Collection;
import java.util.List;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

import services.migraine.insight.UserInsightCardReactionType;
import services.migraine.insight.UserSurveyForm;

public interface InsightService {

    Executor executor = Executors.newCachedThreadPool();

    List getCardInfos(String country, Collection cards);

    UserSurveyForm submitSurveyAnswer(BrazeFeedCard card, String country, String lang);

    void submitReaction(BrazeFeedCard insightCard, UserInsightCardReactionType reactionType, int reactionValue) throws InterruptedException;
}
