/*
 * Part of the backend stand-in (see BackendStandIn.java): the insight card service
 * (/v35/patients/{p}/insights/...). The cards themselves come from Braze on the device; this keeps
 * what patients post about them (likes and shares in cardReactions, survey answers in
 * surveyAnswers) and answers cardInfos for the cards asked, with their counts over all patients
 * and the asking patient's own like and survey form (each choice counted over all patients).
 */
package backend;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.JsonNodeFactory;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

final class Insights {

    private final JsonNodeFactory nodes = JsonNodeFactory.instance;
    /** cardId → userId → that user's like (reactionValue of the last LIKE). */
    private final Map<String, Map<Long, Boolean>> likes = new ConcurrentHashMap<>();
    /** cardId → number of shares. */
    private final Map<String, Integer> shares = new ConcurrentHashMap<>();
    /** cardId → userId → that user's last answer (InsightSurveyAnswerParameters). */
    private final Map<String, Map<Long, JsonNode>> answers = new ConcurrentHashMap<>();

    /** insights/{cardInfos, cardReactions, surveyAnswers}; null for another path. */
    JsonNode call(String what, JsonNode body, long userId) {
        switch (what) {
            case "cardInfos":
                return cardInfos(body, userId);
            case "cardReactions": {
                String cardId = body.path("cardId").asText();
                if ("SHARE".equals(body.path("reactionType").asText())) {
                    shares.merge(cardId, 1, Integer::sum);
                } else {
                    likes.computeIfAbsent(cardId, k -> new ConcurrentHashMap<>()).put(userId, body.path("reactionValue").asInt() > 0);
                }
                return nodes.nullNode();
            }
            case "surveyAnswers": {
                String cardId = body.path("cardId").asText();
                answers.computeIfAbsent(cardId, k -> new ConcurrentHashMap<>()).put(userId, body);
                return form(cardId, userId);
            }
            default:
                return null;
        }
    }

    private ObjectNode cardInfos(JsonNode body, long userId) {
        ObjectNode reply = nodes.objectNode();
        ArrayNode cards = reply.putArray("cards");
        for (JsonNode asked : body.path("cards")) {
            String cardId = asked.path("cardId").asText();
            ObjectNode info = cards.addObject();
            info.put("cardId", cardId);
            info.put("type", asked.path("type").asText(null));
            info.put("localCardType", asked.path("localCardType").asText(null));
            info.put("commentChannelUrl", asked.path("commentChannelUrl").asText(null));
            Map<Long, Boolean> cardLikes = likes.getOrDefault(cardId, Map.of());
            info.put("likeCount", cardLikes.values().stream().filter(b -> b).count());
            info.put("liked", cardLikes.getOrDefault(userId, false));
            info.put("shareCount", shares.getOrDefault(cardId, 0));
            info.put("commentCount", 0);
            ObjectNode form = form(cardId, userId);
            if (form != null) {
                info.set("userSurveyForm", form);
            }
        }
        return reply;
    }

    /**
     * The user's UserSurveyForm for the card, null before they answer: their picks, each choice
     * counted over every patient's answer to the same form.
     */
    private ObjectNode form(String cardId, long userId) {
        Map<Long, JsonNode> cardAnswers = answers.getOrDefault(cardId, Map.of());
        JsonNode mine = cardAnswers.get(userId);
        if (mine == null) {
            return null;
        }
        ObjectNode form = nodes.objectNode();
        form.put("userId", userId);
        form.put("formId", mine.path("formId").asText(null));
        ObjectNode result = form.putObject("surveyResult");
        result.put("formId", mine.path("formId").asText(null));
        ArrayNode questions = result.putArray("questions");
        for (JsonNode q : mine.path("questions")) {
            ObjectNode question = questions.addObject();
            question.put("questionId", q.path("questionId").asText(null));
            ArrayNode choices = question.putArray("choices");
            for (JsonNode c : q.path("choices")) {
                String choiceId = c.path("choiceId").asText();
                long count = cardAnswers.values().stream()
                        .filter(other -> other.path("formId").equals(mine.path("formId")) && chose(other, choiceId)).count();
                choices.addObject().put("choiceId", choiceId).put("selected", c.path("selected").asBoolean()).put("count", count);
            }
        }
        return form;
    }

    private static boolean chose(JsonNode answer, String choiceId) {
        for (JsonNode q : answer.path("questions")) {
            for (JsonNode c : q.path("choices")) {
                if (c.path("choiceId").asText().equals(choiceId) && c.path("selected").asBoolean()) {
                    return true;
                }
            }
        }
        return false;
    }
}
