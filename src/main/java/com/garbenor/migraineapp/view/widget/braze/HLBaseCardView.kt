/*
 * Shows one feed card: bindCard copies a BrazeFeedCard's title, description, image or video, and
 * like, comment and share counts into views inflated from the layout that getLayoutResourceId
 * returns. Footer taps change the bound card in place, log analytics and send a reaction to the
 * insight service on a background task. The media area starts as an image with a play button; the
 * first play tap sets up an embedded YouTube player, and later taps pause, resume or load a
 * different video into it. View tags and shared preferences keyed by video id keep track of the
 * loaded video and its playback position when the same view is bound again.
 */
package com.garbenor.migraineapp.view.widget.braze

import android.animation.AnimatorInflater
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.widget.CheckBox
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.lifecycle.findViewTreeLifecycleOwner

import com.bumptech.glide.Glide
import com.garbenor.android.common.PreferenceUtils
import com.garbenor.migraineapp.braze.BrazeCardHelper
import com.garbenor.migraineapp.braze.BrazeFeedCard
import com.garbenor.migraineapp.braze.CardListStore
import com.garbenor.migraineapp.controller.MainApplication
import com.garbenor.migraineapp.util.AsapFont
import com.garbenor.migraineapp.util.NumberFormatter
import com.garbenor.migraineapp.util.ShareImageTask2
import com.garbenor.migraineapp.view.util.ProgressDialogTask
import com.garbenor.migraineapp.view.widget.ExpandableTextView
import com.garbenor.service.sendbird.SendBirdHelper
import com.garbenor.service.sendbird.SendBirdTaskListener
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.PlayerConstants
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.YouTubePlayer
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.listeners.AbstractYouTubePlayerListener
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.options.IFramePlayerOptions
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.views.YouTubePlayerView

import player.FullscreenListener

import analytics.Analytics
import analytics.EventKeys

import resources.R

import insight.service.InsightService
import insight.service.InsightServiceHolder

import services.migraine.insight.UserInsightCardReactionType

/**
 * Subclasses can supply a different layout through getLayoutResourceId, which the init block calls
 * while the base class is being constructed. That layout must contain every view id looked up
 * there, or findViewById leaves a lateinit field null.
 */
abstract class HLBaseCardView(context: Context) : LinearLayout(context) {

    private val mContext: Context = context

    lateinit var mImageViewMain: ImageView

    lateinit var textViewDescription: ExpandableTextView

    lateinit var youTubePlayerView: YouTubePlayerView

    private lateinit var titleTextView: TextView
    private lateinit var footerView: LinearLayout
    private lateinit var linearLayoutLike: LinearLayout
    private lateinit var linearLayoutComment: LinearLayout
    private lateinit var linearLayoutShare: LinearLayout
    private lateinit var imageViewPlay: ImageView
    private lateinit var linearLayoutTitle: LinearLayout
    private lateinit var textViewAlternateTitle: TextView
    private lateinit var textViewLikeCount: TextView
    private lateinit var textViewCommentCount: TextView
    private lateinit var mediaContainerView: ViewGroup
    private lateinit var imageViewPlayOverlay: ImageView
    private lateinit var dividerView: View
    private lateinit var imageViewShareAnchor: LinearLayout
    private lateinit var checkboxFavorite: CheckBox
    private var fullscreenView: View? = null
    private var youTubePlayer: YouTubePlayer? = null

    /**
     * Set only by bindCard. Every tap handler reads it, and handlers that see null return early,
     * so taps before the first bind do nothing.
     */
    var hlCard: BrazeFeedCard? = null
        private set
    /**
     * Receives player-ready and fullscreen callbacks. It is read when those events fire, so it can
     * be set before or after the player starts.
     */
    private var playerListener: FullscreenListener? = null

    /**
     * Height divided by width for the main image. It stays 4/3 until a card supplies its own
     * ratio, and it carries over to the next card bound to this view when that card's ratio is 0.
     */
    private var aspectRatio: Float = 0f
    /**
     * Last position reported by the player in seconds. The PAUSED handler saves it as the resume
     * point for the current video.
     */
    private var currentSecond: Float = 0F
    private var isVideoPlaying: Boolean = false
    /**
     * Guards youTubePlayerView.initialize so it runs once per view. After that, new videos go
     * through loadVideo.
     */
    private var isPlayerInitialized: Boolean = false

    init {
        // Attaching to this view means the layout's root children become children of the card, so
        // all the findViewById lookups below search this card only.
        val inflater = mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        inflater.inflate(getLayoutResourceId(), this)
        this.mImageViewMain = findViewById(R.id.image_view_main)
        this.titleTextView = findViewById(R.id.text_view_title)
        this.textViewDescription = findViewById(R.id.text_view_description)
        this.footerView = findViewById(R.id.layout_footer)
        this.dividerView = findViewById(R.id.view_divider)
        this.linearLayoutLike = findViewById(R.id.layout_like)
        this.checkboxFavorite = findViewById(R.id.checkbox_favorite)
        this.textViewLikeCount = findViewById(R.id.text_view_like_count)
        this.linearLayoutComment = findViewById(R.id.layout_comment)
        this.textViewCommentCount = findViewById(R.id.text_view_comment_count)
        this.linearLayoutShare = findViewById(R.id.layout_share)
        this.youTubePlayerView = findViewById(R.id.youtube_player_view)
        this.imageViewPlay = findViewById(R.id.image_view_play)
        this.linearLayoutTitle = findViewById(R.id.layout_title)
        this.textViewAlternateTitle = findViewById(R.id.text_view_alternate_title)
        this.mediaContainerView = findViewById(R.id.media_container)
        this.imageViewPlayOverlay = findViewById(R.id.image_view_play_overlay)
        this.imageViewShareAnchor = findViewById(R.id.layout_share_anchor)
        // Float division gives about 1.333, so an image 600 px wide is later sized to 450 px high.
        this.aspectRatio = 4 / 3F
        mImageViewMain.scaleType = ImageView.ScaleType.CENTER_CROP
        mImageViewMain.adjustViewBounds = true
        titleTextView.typeface = AsapFont.BOLD.typeFace
        textViewDescription.typeface = AsapFont.REGULAR.typeFace
        textViewLikeCount.typeface = AsapFont.REGULAR.typeFace
        textViewCommentCount.typeface = AsapFont.REGULAR.typeFace

        // A tap anywhere on the card that is not on a child with its own listener marks the card
        // highlighted and logs the click. Exceptions are caught here so a failing tap does not
        // crash the app.
        this.setOnClickListener {
            try {
                handleCardClick()
            } catch (npE: NullPointerException) {
                npE.printStackTrace()
            } catch (e: Exception) {
                MainApplication.logException(TAG, e)
            }
        }

        this.linearLayoutLike.setOnClickListener { toggleLike() }
        this.checkboxFavorite.setOnClickListener { toggleLike() }
        this.linearLayoutComment.setOnClickListener { openComments() }
        this.linearLayoutShare.setOnClickListener { shareCard() }
        this.imageViewPlay.setOnClickListener { playVideo() }
        checkboxFavorite.stateListAnimator = AnimatorInflater.loadStateListAnimator(
            mContext,
            R.animator.favorite_checkbox
        )
    }

    /**
     * Works on the card's underlying card object rather than on hlCard itself, so it does nothing
     * for a bound card whose card is null.
     */
    private fun handleCardClick() {
        if (this.hlCard?.card == null) {
            return
        }

        this.hlCard?.card?.isIndicatorHighlighted = true
        this.hlCard?.card?.logClick()
    }

    /**
     * Logs the comment tap twice, once as a plain event and once with card properties, then asks
     * the chat helper to open the card's comment channel. The screen opens asynchronously from the
     * callback.
     */
    private fun openComments() {
        if (this.hlCard == null) {
            return
        }
        Analytics.sendEventToAnalytics(mContext, "braze-card-click-social-comment")
        Analytics.logEventWithProperties(
            EventKeys.cardClickCommentEvent,
            BrazeCardHelper.cardLogProperties(this.hlCard!!)
        )
        SendBirdHelper.getInstance()
            .openChatScreen(mContext, this.hlCard!!.commentChannel, true, object : SendBirdTaskListener {
                // Only an Intent result opens a screen. A failed chat lookup is logged.
                override fun onSuccess(result: Any) {
                    if (result is Intent) {
                        mContext.startActivity(result)
                    }
                }

                override fun onFailure(e: Exception) {
                    MainApplication.logException(TAG, e)
                }
            })
    }

    /**
     * Updates the like state and count on the bound card and on screen first, then sends the
     * reaction in the background. The sent value follows the new state: 1 for a like, -1 for an
     * unlike.
     */
    private fun toggleLike() {
        if (this.hlCard == null) {
            return
        }
        if (this.hlCard!!.isLiked) {
            Analytics.sendEventToAnalytics(mContext, "braze-card-click-social-unlike")
            Analytics.logEventWithProperties(
                EventKeys.cardClickUnlikeEvent,
                BrazeCardHelper.cardLogProperties(this.hlCard!!)
            )
            this.hlCard!!.isLiked = false
            // Floors the count at zero: unliking a card whose count is already 0 gives max(0, -1)
            // = 0, not -1.
            this.hlCard!!.likeCount = Math.max(0, this.hlCard!!.likeCount - 1)
        } else {
            Analytics.sendEventToAnalytics(mContext, "braze-card-click-social-like")
            Analytics.logEventWithProperties(
                EventKeys.cardClickLikeEvent,
                BrazeCardHelper.cardLogProperties(this.hlCard!!)
            )
            this.hlCard!!.isLiked = true
            this.hlCard!!.likeCount = this.hlCard!!.likeCount + 1
        }

        // Refreshes the checkbox and count text straight away, so the display changes before the
        // server call finishes.
        setFavorite(this.hlCard!!.isLiked)
        setCountText(
            this.textViewLikeCount,
            this.hlCard!!.likeCount
        )

        // submitReaction runs on InsightService.executor. onSuccess runs only after that call
        // returns and writes the changed card into the shared card list store.
        val task = object : ProgressDialogTask<Void, Void?>(context) {
            @Throws(InterruptedException::class)
            override fun doInBackground2(vararg unused: Void): Void? {
                val insightService: InsightService = InsightServiceHolder.getInsightCardService()
                insightService.submitReaction(
                    this@HLBaseCardView.hlCard,
                    UserInsightCardReactionType.LIKE,
                    if (this@HLBaseCardView.hlCard!!.isLiked) 1 else -1
                )
                return null
            }

            override fun onSuccess(result: Void?) {
                CardListStore.instance.updateCard(this@HLBaseCardView.hlCard!!)
            }

            override fun onError(e: Exception) {
                super.onError(e)
            }
        }
        task.executeOnExecutor(InsightService.executor)
    }

    /**
     * Decides between three paths. If the ready player already holds this card's video, the tap
     * toggles pause or play. If the player exists with another video, the tap loads this card's
     * video at its saved position. On the first tap, the tap sets up the player.
     */
    private fun playVideo() {
        this.setMediaState(MediaContainerState.VIDEO_PLAY_CLICKED)

        // Registers the player view with the lifecycle of the view tree that holds this card, when
        // one is found.
        findViewTreeLifecycleOwner()?.lifecycle?.addObserver(youTubePlayerView)
        // This tag is what bindCard later compares with the card's video id to restore the
        // VIDEO_LOADED state instead of showing the play button again.
        this.mImageViewMain.setTag(mainImageTagKey, this.hlCard!!.videoId)

        // The player tag holds the video last loaded into the player. A match means the same video
        // is showing, so only its play state changes.
        if (this.youTubePlayer != null && this.hlCard!!.videoId == youTubePlayerView.getTag(
                playerTagKey
            )
        ) {
            if (this.isVideoPlaying) {
                Analytics.logEventWithProperties(
                    EventKeys.cardVideoPausedEvent,
                    buildLogProperties()
                )
                youTubePlayer?.pause()
            } else {
                Analytics.logEventWithProperties(
                    EventKeys.cardVideoPlayEvent,
                    buildLogProperties()
                )
                youTubePlayer?.play()
            }
            return
        }

        Analytics.sendEventToAnalytics(mContext, "braze-card-click-play-video-button")
        Analytics.logEventWithProperties(
            EventKeys.cardClickPlayVideoEvent,
            buildLogProperties()
        )

        // The view can be initialized only once. Later taps load the card's video into the ready
        // player, or wait for onReady, which loads the bound card's video.
        if (this.isPlayerInitialized) {
            val player = this.youTubePlayer
            val videoId = this.hlCard!!.videoId
            if (player != null && videoId != null) {
                youTubePlayerView.setTag(playerTagKey, videoId)
                val prefs = PreferenceUtils.getDefaultSharedPreferences(mContext)
                // Resumes from the saved position for this video, or from 0 when none was saved.
                // For example, pausing at 42.5 s stores 42.5 under the video id, and the next load
                // starts there.
                player.loadVideo(videoId, prefs.getFloat(videoId, 0F))
            }
            return
        }
        this.isPlayerInitialized = true

        // Listener giving us access to the various callbacks of the player
        val youTubePlayerListener = object : AbstractYouTubePlayerListener() {
            // On any player error the media area goes back to the image with the play overlay, so
            // the user can tap play again.
            override fun onError(youTubePlayer: YouTubePlayer, error: PlayerConstants.PlayerError) {
                this@HLBaseCardView.setMediaState(MediaContainerState.VIDEO_NOT_YET_PLAY)
            }

            override fun onStateChange(youTubePlayer: YouTubePlayer, state: PlayerConstants.PlayerState) {
                super.onStateChange(youTubePlayer, state)
                when (state) {
                    // Buffering counts as playing, so a tap during buffering pauses instead of
                    // calling play again.
                    PlayerConstants.PlayerState.PLAYING,
                    PlayerConstants.PlayerState.BUFFERING -> {
                        this@HLBaseCardView.isVideoPlaying = true
                        this@HLBaseCardView.setMediaState(MediaContainerState.VIDEO_PLAYING)
                    }
                    PlayerConstants.PlayerState.PAUSED -> {
                        this@HLBaseCardView.isVideoPlaying = false
                        // Remember the playback position of this video
                        PreferenceUtils.getDefaultSharedPreferences(mContext).edit()
                            .putFloat(hlCard!!.videoId, currentSecond).apply()
                    }
                    PlayerConstants.PlayerState.ENDED -> {
                        this@HLBaseCardView.isVideoPlaying = false
                        Analytics.logEventWithProperties(
                            EventKeys.cardVideoFinishedEvent,
                            buildLogProperties()
                        )
                    }
                    else -> {

                    }
                }
            }

            // Runs once the player is ready. It stores the player, which the toggle and load paths
            // need, notifies the outside listener, then loads the video of the card bound at that
            // moment. That card may differ from the one that was tapped if the view was rebound
            // while the player was loading.
            override fun onReady(youTubePlayer: YouTubePlayer) {
                this@HLBaseCardView.youTubePlayer = youTubePlayer

                if (playerListener != null) {
                    playerListener!!.onPlayerReady(this@HLBaseCardView.youTubePlayer)
                }

                // Records which video the player now holds so that a later tap on the same card
                // only toggles play or pause.
                youTubePlayerView.setTag(playerTagKey, hlCard!!.videoId)

                // Resume from the stored playback position, if any
                val prefs = PreferenceUtils.getDefaultSharedPreferences(mContext)
                val videoId = hlCard!!.videoId
                // contains is checked first so an unsaved video starts at 0 rather than at a
                // leftover default.
                val seekSecond = if (prefs.contains(videoId)) prefs.getFloat(videoId, 0F) else 0F

                if (videoId != null) youTubePlayer.loadVideo(videoId, seekSecond)
            }

            override fun onCurrentSecond(youTubePlayer: YouTubePlayer, second: Float) {
                super.onCurrentSecond(youTubePlayer, second)
                currentSecond = second
            }
        }

        // Fullscreen moves the player's fullscreen view into the activity's content frame. This
        // needs the context to be an Activity, because the cast throws otherwise.
        youTubePlayerView.addFullscreenListener(object : com.pierfrancescosoffritti.androidyoutubeplayer.core.player.listeners.FullscreenListener {
            override fun onExitFullscreen() {
                // On exit the player takes back the main image's layout height at full width, so
                // it covers the same area as the image beneath it.
                val params = mImageViewMain.layoutParams
                val lp = youTubePlayerView.layoutParams
                lp.height = params.height
                lp.width = ViewGroup.LayoutParams.MATCH_PARENT
                youTubePlayerView.layoutParams = lp

                if (playerListener != null) {
                    playerListener!!.onExitFullscreen()
                }

                val decorView: ViewGroup = (mContext as Activity).window.decorView.findViewById(android.R.id.content)
                // Removes the view that onEnterFullscreen added and clears the reference, so the
                // next fullscreen entry starts fresh.
                decorView.removeView(fullscreenView)
                fullscreenView = null
            }

            override fun onEnterFullscreen(fullscreenView: View, exitFullscreen: () -> Unit) {
                this@HLBaseCardView.fullscreenView = fullscreenView
                val decorView: ViewGroup = (mContext as Activity).window.decorView.findViewById(android.R.id.content)
                // Adding the view at full size over the activity content makes the video fill the
                // screen without leaving the list.
                decorView.addView(fullscreenView, FrameLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))

                if (playerListener != null) {
                    playerListener!!.onEnterFullscreen(this@HLBaseCardView.fullscreenView)
                }
            }
        })

        // The IFrame parameters show the player controls and the fullscreen button.
        val playerOptions = IFramePlayerOptions.Builder()
            .controls(1)
            .fullscreen(1)
            .build()
        // Automatic setup is turned off before the explicit initialize call below, because the
        // library does not allow both.
        youTubePlayerView.enableAutomaticInitialization = false
        // Initialize the player and add both the youTubePlayerListener and the playerOptions to it.
        youTubePlayerView.initialize(youTubePlayerListener, true, playerOptions)
    }

    /**
     * Expands a collapsed description, sends a share reaction in the background, then builds the
     * share image anchored on the share anchor view.
     */
    private fun shareCard() {
        if (this.hlCard == null) {
            return
        }

        // An expand state of 0 is treated as collapsed here. Toggling first lets the shared image
        // include the whole description.
        if (textViewDescription.getExpandState() == 0) {
            textViewDescription.toggle()
        }
        Analytics.sendEventToAnalytics(mContext, "braze-card-click-social-share")
        Analytics.logEventWithProperties(
            EventKeys.cardClickShareEvent,
            BrazeCardHelper.cardLogProperties(this.hlCard!!)
        )

        object : ProgressDialogTask<Void, Void?>(context) {
            @Throws(InterruptedException::class)
            override fun doInBackground2(vararg voids: Void): Void? {
                InsightServiceHolder.getInsightCardService().submitReaction(
                    this@HLBaseCardView.hlCard,
                    UserInsightCardReactionType.SHARE,
                    1
                )
                return null
            }

            // The share reaction needs no follow-up in the store, unlike a like.
            override fun onSuccess(unused: Void?) {}

            override fun onError(e: Exception) {
                super.onError(e)
            }
        }.executeOnExecutor(InsightService.executor)

        // Posting defers the share task to a later main-thread message, after the expand toggle
        // above has been applied to the layout.
        post {
            val shareTask = ShareImageTask2(context, hlCard, imageViewShareAnchor)
            shareTask.setShowProgressDialog(true)
            shareTask.executeOnExecutor(InsightService.executor)
        }
    }

    /**
     * Does nothing until the player is ready or when the card has no video id. Cueing only
     * prepares the video and does not start it.
     */
    private fun cueVideo(videoId: String?, startSeconds: Float) {
        val player = youTubePlayer
        if (player != null && videoId != null) {
            player.cueVideo(videoId, startSeconds)
        }
    }

    /**
     * Skips the reload when the URL matches the one recorded in the view's tag, so rebinding the
     * same card does not load the image again. A null URL clears the image and the tag. A zero
     * ratio leaves the current image in place.
     */
    private fun loadImage(imageView: ImageView, imageUrl: String?, aspectRatio: Float) {
        if (imageUrl == null || aspectRatio == 0F) {
            if (imageUrl == null) {
                Glide.with(mContext).clear(imageView)
                imageView.setTag(imageUrlTagKey, null)
            }
            return
        }
        val currentTag = imageView.getTag(imageUrlTagKey)
        if (imageUrl != currentTag) {
            val vto = imageView.viewTreeObserver
            if (vto.isAlive) {
                // The listener sets the height from the measured width after the next layout pass,
                // then removes itself.
                vto.addOnGlobalLayoutListener(AspectRatioLayoutListener(imageView, aspectRatio))
            }
            Glide.with(mContext).load(imageUrl).into(imageView)
            imageView.setTag(imageUrlTagKey, imageUrl)
        }
    }

    /**
     * Zero or negative counts show no text rather than "0". Positive counts go through the
     * human-readable formatter.
     */
    private fun setCountText(textView: TextView, count: Int) {
        if (count > 0) {
            textView.text = NumberFormatter.humanReadableStringFromNumber(count.toLong())
        } else {
            textView.text = ""
        }
    }

    open fun getLayoutResourceId(): Int {
        return R.layout.layout_hlcard_base
    }

    /**
     * The main image stays visible in every state, so it shows behind the player. The states
     * differ only in whether the play button, its overlay and the player view are shown.
     */
    private fun setMediaState(mediaState: MediaContainerState) {
        when (mediaState) {
            MediaContainerState.ONLY_IMAGE -> {
                mImageViewMain.visibility = View.VISIBLE
                imageViewPlay.visibility = View.INVISIBLE
                youTubePlayerView.visibility = View.INVISIBLE
                imageViewPlayOverlay.visibility = View.INVISIBLE
            }
            MediaContainerState.VIDEO_NOT_YET_PLAY -> {
                mImageViewMain.visibility = View.VISIBLE
                imageViewPlay.visibility = View.VISIBLE
                youTubePlayerView.visibility = View.INVISIBLE
                imageViewPlayOverlay.visibility = View.VISIBLE
            }
            // These four states look identical. A tap shows the player right away, before playback
            // has started.
            MediaContainerState.VIDEO_PLAY_CLICKED,
            MediaContainerState.VIDEO_PLAYING,
            MediaContainerState.VIDEO_PAUSED,
            MediaContainerState.VIDEO_LOADED -> {
                mImageViewMain.visibility = View.VISIBLE
                imageViewPlay.visibility = View.INVISIBLE
                youTubePlayerView.visibility = View.VISIBLE
                imageViewPlayOverlay.visibility = View.INVISIBLE
            }
        }
    }

    private fun setFavorite(favorite: Boolean) {
        checkboxFavorite.isChecked = favorite
    }

    /**
     * Rebinds this view to a card, for example when a list recycles it. Every visibility is set
     * again, and the media state is chosen from the card's image and video flags and from the
     * video tag left by an earlier play tap. width and pixelOffset are passed only to the
     * description view.
     */
    open fun bindCard(hlCard: BrazeFeedCard, width: Int, pixelOffset: Int) {
        this.hlCard = hlCard

        titleTextView.text = hlCard.title
        textViewDescription.updateText(hlCard.description ?: "", TextView.BufferType.SPANNABLE, pixelOffset, width)

        // The main title stays hidden for ad cards. Otherwise both title views are set again at
        // the end of this method according to isTitleHidden.
        if (hlCard.hasAds) {
            linearLayoutTitle.visibility = View.VISIBLE
            titleTextView.visibility = View.GONE
            textViewAlternateTitle.text = hlCard.title
        } else {
            linearLayoutTitle.visibility = View.GONE
            titleTextView.visibility = View.VISIBLE
            titleTextView.text = hlCard.title
        }

        if (hlCard.isImageHidden) {
            mediaContainerView.visibility = View.GONE
        } else {
            mediaContainerView.visibility = View.VISIBLE
            if (hlCard.hasVideo) {
                // if it is the same video then don't change the content
                val videoTag = mImageViewMain.getTag(mainImageTagKey)
                // When the card's video id matches the tag set by a play tap on this view, the
                // player view stays visible. Otherwise the play button and overlay are shown
                // again.
                if (videoTag != null && videoTag == hlCard.videoId) {
                    setMediaState(MediaContainerState.VIDEO_LOADED)
                } else {
                    setMediaState(MediaContainerState.VIDEO_NOT_YET_PLAY)
                }
            } else {
                setMediaState(MediaContainerState.ONLY_IMAGE)
            }
        }

        // A null ratio passes this check and falls back to 4/3. A ratio of exactly 0 keeps
        // whatever ratio this view had before.
        if (hlCard.aspectRatio != 0F) {
            this.aspectRatio = hlCard.aspectRatio ?: 4 / 3F
        }
        loadImage(mImageViewMain, hlCard.imageUrl, aspectRatio)

        // Each social control is shown only when the card enables it. Counts are written only for
        // visible controls, so a hidden control may still hold an older card's text.
        linearLayoutLike.visibility = if (hlCard.hasLike) View.VISIBLE else View.GONE
        linearLayoutComment.visibility = if (hlCard.hasComments()) View.VISIBLE else View.GONE
        linearLayoutShare.visibility = if (hlCard.hasShare) View.VISIBLE else View.GONE

        if (hlCard.hasLike) {
            setFavorite(hlCard.isLiked)
            setCountText(textViewLikeCount, hlCard.likeCount)
        }

        if (hlCard.hasComments()) {
            setCountText(textViewCommentCount, hlCard.commentCount)
        }

        dividerView.visibility = if (hlCard.hasSocial()) View.VISIBLE else View.GONE
        footerView.visibility = if (hlCard.hasSocial()) View.VISIBLE else View.GONE
        // These last lines override the title choices made above. An ad card never shows the main
        // title. The alternate title follows only isTitleHidden, although its row's visibility was
        // set earlier from hasAds.
        titleTextView.visibility = if (hlCard.isTitleHidden || hlCard.hasAds) View.GONE else View.VISIBLE
        textViewAlternateTitle.visibility = if (hlCard.isTitleHidden) View.GONE else View.VISIBLE
        textViewDescription.visibility = if (hlCard.isMessageHidden) View.GONE else View.VISIBLE
    }

    /**
     * Names which media views bindCard, playVideo and the player callbacks show. setMediaState
     * maps each value to visibilities.
     */
    private enum class MediaContainerState {
        ONLY_IMAGE,
        VIDEO_NOT_YET_PLAY,
        VIDEO_LOADED,
        VIDEO_PLAY_CLICKED,
        VIDEO_PLAYING,
        VIDEO_PAUSED
    }

    /**
     * Fields are null when no card is bound. Card id and title come from the underlying card,
     * while the video id comes from the feed card.
     */
    protected fun buildLogProperties(): Map<String, String?> {
        val logProperties = HashMap<String, String?>()
        logProperties[EventKeys.cardIdKey] = hlCard?.card?.id
        logProperties[EventKeys.cardTitleKey] = hlCard?.card?.title
        logProperties[EventKeys.videoSourceKey] = hlCard?.videoId
        return logProperties
    }

    /**
     * Set it before or after playing. Each callback reads the current value when it fires.
     */
    fun setYouTubePlayerListener(playerListener: FullscreenListener?) {
        this.playerListener = playerListener
    }

    companion object {
        private val TAG = HLBaseCardView::class.java.simpleName
        /**
         * View.setTag with a key needs a resource id, so string resource ids are used as the keys
         * for the three tags.
         */
        private val mainImageTagKey = R.string.tag_main_image_video
        private val imageUrlTagKey = R.string.tag_image_url
        private val playerTagKey = R.string.tag_player_video
    }

    // Resizes the image to the given aspect ratio once its width is known
    class AspectRatioLayoutListener internal constructor(private val view: ImageView, private val aspectRatio: Float) : ViewTreeObserver.OnGlobalLayoutListener {
        /**
         * Example: with width 600 and ratio 4/3, the height is (600 / 1.333).toInt() = 450. The
         * new FrameLayout parameters replace the old ones, so margins set earlier are dropped.
         */
        override fun onGlobalLayout() {
            val width: Int = view.width
            val layoutParams: ViewGroup.LayoutParams = FrameLayout.LayoutParams(width, (width / aspectRatio).toInt())
            view.layoutParams = layoutParams
            // Removing itself after the first layout means the size is set once per loadImage call
            // and is not redone on later layouts.
            view.viewTreeObserver.removeOnGlobalLayoutListener(this)
        }
    }
}
