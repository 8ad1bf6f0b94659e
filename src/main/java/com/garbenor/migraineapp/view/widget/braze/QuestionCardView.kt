/*
 * Shows a Braze feed card's survey as a question stack and submits the answers once the user
 * finishes it. Each bindCard call stores a new listener for that card, then binds the survey's
 * first question with it. When the stack completes, the listener logs two analytics events and
 * runs a progress-dialog task that submits the card's survey answer on the insight service
 * executor. On success the stack is rebound to the first question, but only if that listener still
 * belongs to the view. On failure an error is shown and the stack is reset.
 */
package com.garbenor.migraineapp.view.widget.braze

import android.content.Context
import analytics.Analytics
import analytics.EventKeys
import com.garbenor.android.common.analytics.AnalyticsTrackingType
import com.garbenor.migraineapp.R
import com.garbenor.migraineapp.braze.BrazeCardHelper
import com.garbenor.migraineapp.braze.BrazeFeedCard
import com.garbenor.migraineapp.braze.SurveyQuestionModel
import com.garbenor.migraineapp.util.ErrorHandler
import com.garbenor.migraineapp.view.braze.QuestionStackListener
import com.garbenor.migraineapp.view.braze.QuestionStackView
import com.garbenor.migraineapp.view.util.ProgressDialogTask
import insight.service.InsightService
import insight.service.InsightServiceHolder
import app.locale.LocaleUtils

class QuestionCardView(context: Context) : HLBaseCardView(context) {
    override fun getLayoutResourceId(): Int {
        return R.layout.braze_card_question_content
    }

    /**
     * The listener is replaced before binding, so a submit task still running for an earlier card
     * sees that its listener is no longer current.
     */
    override fun bindCard(hlCard: BrazeFeedCard, position: Int, cardCount: Int) {
        super.bindCard(hlCard, position, cardCount)
        listener = createListener(hlCard)
        questionStack.bind(getFirstQuestion(hlCard), listener)
    }

    /**
     * This is looked up once, when the view is built, and later binds reuse it; the non-null type
     * means a layout without this id fails at construction.
     */
    private val questionStack: QuestionStackView = findViewById(R.id.questionStack)

    /**
     * This must be set by bindCard before anything reads it, or access throws; onSuccess compares
     * against it by identity.
     */
    private lateinit var listener: QuestionStackListener

    private fun createListener(hlCard: BrazeFeedCard): QuestionStackListener {
        return object : QuestionStackListener {
            override fun onStackCompleted(question: SurveyQuestionModel) {
                Analytics.sendEventToAnalytics(context, "braze-card-click-submit-survey")
                val properties = BrazeCardHelper.cardLogProperties(hlCard)
                Analytics.logEventWithProperties(
                    EventKeys.surveyResultSubmitEvent,
                    properties,
                    AnalyticsTrackingType.BRAZE
                )

                // This keeps the listener that started the submit, so the result can be checked
                // against the view's current listener.
                val stackListener = this
                val task = object : ProgressDialogTask<Void, Void>(context) {
                    // This runs off the main thread and sends the whole card along with the
                    // current locale's country and language; nothing is returned.
                    override fun doInBackground2(vararg voids: Void): Void? {
                        InsightServiceHolder.getInsightCardService()
                            .submitSurveyAnswer(
                                hlCard,
                                LocaleUtils.getCurrentLocaleCountry(),
                                LocaleUtils.getCurrentLocaleLang()
                            )
                        return null
                    }

                    override fun onSuccess(result: Void?) {
                        // After a successful submit the stack is rebound to the first question
                        // with the same listener, so the survey starts over, unless the view now
                        // shows another card.
                        if (listener === stackListener) {
                            questionStack.bind(getFirstQuestion(hlCard), listener)
                        }
                    }

                    // On failure the generic error text is shown and the stack is reset instead of
                    // rebound.
                    override fun onError(e: Exception) {
                        ErrorHandler.handleError(context, e, context.getString(R.string.error_generic))
                        questionStack.resetStack()
                    }
                }
                // A progress dialog is shown during the submit, and the task runs on the insight
                // service's own executor.
                task.setShowProgressDialog(true)
                task.executeOnExecutor(InsightService.executor)
            }
        }
    }

    /**
     * This throws if the card has no survey or no question list, and if the list is empty.
     */
    private fun getFirstQuestion(hlCard: BrazeFeedCard): SurveyQuestionModel =
        hlCard.survey!!.questions!![0]

    companion object {
        private val TAG = QuestionCardView::class.java.simpleName
    }
}
