/*
 * Turns feed cards into request parameter objects and sends them through an InsightServiceClient.
 * Every call looks up the current user id from the migraine service at call time. getCardInfos
 * maps each card to card parameters and returns only the cards list of the client's response.
 * submitSurveyAnswer and submitReaction build their own parameter objects and pass the client's
 * result straight back. No state is kept beyond the client.
 */
package insight.service;

import com.garbenor.migraineapp.braze.BrazeFeedCard;
import com.garbenor.migraineapp.braze.SurveyQuestionModel;
import com.garbenor.service.migraine.MigraineServiceFactory;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import services.migraine.insight.CardType;
import services.migraine.insight.UserInsightCardReactionType;
import services.migraine.insight.UserSurveyForm;
import services.migraine.parameters.insight.GetCardInfoForm;
import services.migraine.parameters.insight.GetCardInfoParameters;
import services.migraine.parameters.insight.InsightCardParameters;
import services.migraine.parameters.insight.InsightReactionParameters;
import services.migraine.parameters.insight.InsightSurveyAnswerParameters;
import services.migraine.parameters.insight.SurveyQuestion;
import services.migraine.rest.client.insight.InsightServiceClient;

import utils.JsonUtils2;

import di.DependencyInjection;

public class InsightServiceImpl implements InsightService {
    private final InsightServiceClient client;

    public InsightServiceImpl() {
        this(null);
    }

    public InsightServiceImpl(InsightServiceClient client) {
        // A null client, including the one passed by the no-argument constructor, is replaced by
        // the instance from DependencyInjection.
        this.client = client == null ? DependencyInjection.get(InsightServiceClient.class) : client;
    }

    /**
     * Country is set once on the container. Cards are added in the collection's iteration order,
     * so an empty collection yields parameters with no cards.
     */
    private GetCardInfoParameters buildCardInfoParameters(Collection cards, String countryIso2Code) {
        GetCardInfoParameters cardParameters = new GetCardInfoParameters();
        cardParameters.setCountry(countryIso2Code);
        for (Object cardObj: cards) {
            BrazeFeedCard card = (BrazeFeedCard) cardObj;
            InsightCardParameters insightCard = new InsightCardParameters();
            insightCard.setCardId(card.getCardId());
            insightCard.setCommentChannelUrl(card.getCommentChannel());

            // A survey is optional: only cards with one get a form, holding the form id and each
            // question id in the survey's order.
            if (card.getSurvey() != null) {
                GetCardInfoForm surveyForm = new GetCardInfoForm();
                surveyForm.setFormId(card.getSurvey().getFormId());
                Collection questionList = card.getSurvey().getQuestions();
                for (Object questionObj: questionList) {
                    SurveyQuestionModel question = (SurveyQuestionModel) questionObj;
                    surveyForm.getQuestionIds().add(question.getQuestionId());
                }
                insightCard.setForm(surveyForm);
            }

            // Switching on a null card type throws NullPointerException. Types other than news and
            // survey leave the card's type unset.
            switch (card.getCardType()) {
                case "news":
                    insightCard.setType(CardType.NEWS.name());
                    break;
                case "survey":
                    insightCard.setType(CardType.SURVEY.name());
                    break;
            }

            // The local card type is set only when the switch mapped a type. For example, news
            // becomes NEWS and gets it, while any other string gets neither value.
            if (CardType.NEWS.name().equals(insightCard.getType()) || CardType.SURVEY.name().equals(insightCard.getType())) {
                insightCard.setLocalCardType("braze");
            }

            insightCard.setOrderTimestamp(card.getOrderTimestamp());
            insightCard.setIgnoreFrequencyCap(card.isIgnoreFrequencyCap());
            insightCard.setFrequencyCapType(card.getFrequencyCapType());
            insightCard.setContent(card.getContent());

            cardParameters.getCards().add(insightCard);
        }
        return cardParameters;
    }

    @Override
    public UserSurveyForm submitSurveyAnswer(BrazeFeedCard card, String country, String lang) {
        InsightSurveyAnswerParameters answerParameters = new InsightSurveyAnswerParameters();
        answerParameters.setCardId(card.getCardId());
        answerParameters.setCountry(country);
        answerParameters.setLang(lang);
        // The card must carry a survey, since both the form id and the questions are read from it
        // without a null check.
        answerParameters.setFormId(card.getSurvey().getFormId());

        List<SurveyQuestion> questions = new ArrayList<>();
        Collection questionList = card.getSurvey().getQuestions();
        for (Object questionObj : questionList) {
            SurveyQuestionModel questionModel = (SurveyQuestionModel) questionObj;
            // Each question model converts itself, keeping the survey's question order in the
            // submitted list.
            questions.add(questionModel.toSurveyQuestion());
        }
        answerParameters.setQuestions(questions);

        // The user id is looked up on each submission, not cached, so it reflects the current user
        // at call time.
        long userId = MigraineServiceFactory.getMigraineService().getUserId();
        return client.submitSurveyCardAnswer(userId, answerParameters);
    }

    @Override
    public void submitReaction(BrazeFeedCard insightCard, UserInsightCardReactionType reactionType, int reactionValue) throws InterruptedException {
        InsightReactionParameters reactionParameters = new InsightReactionParameters();
        reactionParameters.setCardId(insightCard.getCardId());
        // Type and value are passed through unchecked; what counts as a valid value per type is
        // left to the client.
        reactionParameters.setReactionType(reactionType);
        reactionParameters.setReactionValue(reactionValue);

        long userId = MigraineServiceFactory.getMigraineService().getUserId();
        Object[] logArgs = {userId, JsonUtils2.convertToJson(reactionParameters)};
        String.format("Calling to Migraine Service to submitCardReaction. UserId: %s, Parameters: %s", logArgs);

        // Results are not returned; failures surface only as exceptions from the client.
        client.submitCardReaction(userId, reactionParameters);
    }

    @Override
    public List getCardInfos(String country, Collection cards) {
        GetCardInfoParameters cardInfoParams = buildCardInfoParameters(cards, country);
        long userId = MigraineServiceFactory.getMigraineService().getUserId();
        Object[] logArgs = {userId, JsonUtils2.convertToJson(cardInfoParams)};
        String.format("Calling to Migraine Service to getCardInfos. UserId: %s, Parameters: %s", logArgs);

        // The response is unwrapped here, so callers receive the cards list alone and never see
        // other response fields.
        return client.getCardInfos(userId, cardInfoParams).getCards();
    }
}
