/*
 * Plays a single video full screen as a promotion and reports how it ended back to the caller as
 * an activity result. onCreate reads string extras from the launching intent into fields. It then
 * either sets up the player view or finishes at once with UNABLE_TO_PLAY when no video id is
 * given. The player listener starts playback once the player is ready and, on ENDED, either
 * replays or finishes, while a custom UI controller supplies a close button that cancels. Every
 * result copies the launching intent, adds a "result" code and uses RESULT_OK, and mResult lets
 * onDestroy tell whether an outcome was already recorded.
 */
package com.galvivo.promotion

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import androidx.appcompat.app.AppCompatActivity
import com.gcp.androidyoutubeplayer.player.PlayerConstants
import com.gcp.androidyoutubeplayer.player.YouTubePlayer
import com.gcp.androidyoutubeplayer.player.listeners.AbstractYouTubePlayerListener
import com.gcp.androidyoutubeplayer.player.options.IFramePlayerOptions
import com.gcp.androidyoutubeplayer.player.views.YouTubePlayerView
import com.galvivo.logger.LoggerImpl
import com.galvivo.ui.Resource
import com.galvivo.ui.Util

class PromotionWebVideoActivity : AppCompatActivity() {

    companion object {
        private const val TAG : String = "PromotionWebVideoActivity"
        /**
         * These codes go into the "result" extra; the activity result code itself is RESULT_OK on
         * every path.
         */
        val UNDEFINED_RESULT: Int = -1
        val VIDEO_PLAY_FINISHED: Int = 0
        val VIDEO_PLAY_CANCELED: Int = 1
        val UNABLE_TO_PLAY: Int = 2
    }

    private lateinit var mIntent: Intent
    private var mYTVideoId: String? = null
    private var mQueryParameter: String? = null
    /**
     * Both delays are in milliseconds; a hide delay of -1 means no value was supplied, and it is
     * passed on to the controller unchanged.
     */
    private var mDelayToShowCloseButton: Long = -1
    private var mDelayToHideCloseButton: Long = -1
    private var mAutoPlay : Boolean = false
    private var mEnableUserInteraction : Boolean = false
    private var mLoop: Boolean = false
    private var mYTPlayerView : YouTubePlayerView? = null
    private var promotionWebVideoPlayerUiController: PromotionWebVideoPlayerUiController? = null
    private val mActivity: PromotionWebVideoActivity = this

    /**
     * Stays UNDEFINED_RESULT until a finishing path records an outcome; onDestroy relies on this
     * to add a fallback result.
     */
    private var mResult: Int = UNDEFINED_RESULT

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(Resource.getLayoutId(this, "promotion_webvideo_main"))

        mIntent = intent

        LoggerImpl.d("TAG", "call setSystemUiVisibility")
        Util.hideSystemUI(window)

        mYTVideoId = mIntent.getStringExtra("videoId")

        // "showAfter" is given in seconds, so "5" becomes 5000 ms; a missing or empty value falls
        // back to 3000 ms.
        var _showAfter = mIntent.getStringExtra("showAfter")
        if (!_showAfter.isNullOrEmpty()) {
            mDelayToShowCloseButton = _showAfter?.toLong()!! * 1000
        }
        else {
            mDelayToShowCloseButton = 3000
        }

        // Same seconds-to-milliseconds conversion as showAfter, but a missing value leaves -1
        // instead of a default.
        var _hideAfter = mIntent.getStringExtra("hideAfter")
        if (!_hideAfter.isNullOrEmpty()) {
            mDelayToHideCloseButton = _hideAfter?.toLong()!! * 1000
        }
        else {
            mDelayToHideCloseButton = -1
        }

        var queryParameter = mIntent.getStringExtra("queryParameter")
        if (!queryParameter.isNullOrEmpty()) {
            this.mQueryParameter = queryParameter
        }
        else {
            this.mQueryParameter = null
        }

        // For this and the next two flags, only the exact string "1" enables the option; "true",
        // "yes" or a missing value all give false.
        var autoplay = mIntent.getStringExtra("autoplay")
        if (!autoplay.isNullOrEmpty()) {
            this.mAutoPlay = ("1" == autoplay)
        }
        else {
            this.mAutoPlay = false
        }

        var enableUserInteraction = mIntent.getStringExtra("enableUserInteraction")
        if (!enableUserInteraction.isNullOrEmpty()) {
            this.mEnableUserInteraction = ("1" == enableUserInteraction)
        }
        else {
            this.mEnableUserInteraction = false
        }

        var loop = mIntent.getStringExtra("loop")
        if (!loop.isNullOrEmpty()) {
            this.mLoop = ("1" == loop)
        }
        else {
            this.mLoop = false
        }

        // Without a video id nothing is initialized, and the caller receives UNABLE_TO_PLAY with
        // errorMessage "invalid_parameter".
        if (!mYTVideoId.isNullOrEmpty()) {
            mYTPlayerView = findViewById(Resource.getViewId(this, "youtube_player_view"))
            initYouTubePlayerView()
        }
        else {
            val resultIntent = Intent(mIntent)
            mResult = UNABLE_TO_PLAY
            resultIntent.putExtra("result", UNABLE_TO_PLAY)
            resultIntent.putExtra("errorMessage", "invalid_parameter")
            mActivity.setResult(Activity.RESULT_OK, resultIntent)
            finish()
        }
    }

    private fun initYouTubePlayerView() {
        // Adds the player view as an observer of this activity's lifecycle.
        mYTPlayerView?.let { lifecycle.addObserver(it) }
        val playerOptions = IFramePlayerOptions.Builder()
        // The extra is treated as an already-encoded query string; for example
        // "controls=0&playlist=abc&rel=0" adds controls=0 and rel=0 as player options and drops
        // playlist. Android's Uri returns the decoded first value for a repeated name.
        if (!mQueryParameter.isNullOrEmpty()) {
            var builder: Uri.Builder = Uri.Builder()
            builder.encodedQuery(mQueryParameter)
            var uri = builder.build()
            var paramSet = uri.queryParameterNames
            for (param in paramSet) {
                var queryParameter = uri.getQueryParameter(param)
                if (param == "playlist") {
                    continue
                }
                playerOptions.addString(param, queryParameter)
            }
        }

        val youtubePlayerListener = (object : AbstractYouTubePlayerListener() {
            override fun onError(youTubePlayer: YouTubePlayer?, error: PlayerConstants.PlayerError?) {
                super.onError(youTubePlayer, error)
            }

            // Playback waits for the ready callback because play needs the YouTubePlayer instance
            // it provides.
            override fun onReady(youTubePlayer: YouTubePlayer) {
                play(youTubePlayer)
            }

            override fun onStateChange(youTubePlayer: YouTubePlayer, state: PlayerConstants.PlayerState?) {
                super.onStateChange(youTubePlayer, state)
                LoggerImpl.d("PromotionWebVideoActivity", "PlayerState : "+ state)
                // With loop set, the video restarts from 0 seconds through play, so onFinishVideo
                // is never reached; otherwise the activity finishes with VIDEO_PLAY_FINISHED.
                if (state == PlayerConstants.PlayerState.ENDED) {
                    if (!mLoop) {
                        onFinishVideo()
                    }
                    else {
                        play(youTubePlayer)
                    }
                }
            }

        })
        mYTPlayerView?.initializePlayer(youtubePlayerListener, true, playerOptions.build())
        // The library's default controls are hidden and replaced by the inflated custom layout.
        mYTPlayerView?.getPlayerUiController()?.showUi(false)
        val view = mYTPlayerView?.inflateCustomPlayerUi(Resource.getLayoutId(this, "promotion_video_control_dialog"))
        val _youTubePlayer: YouTubePlayer? = mYTPlayerView?.getYouTubePlayer()

        val uiListener = (object : PromotionWebVideoPlayerUiController.PlayerUiControllerListener {
            override fun onCloseButton() {
                onCancelVideo()
            }
        })
        // The controller is created only when both the inflated view and the player exist;
        // otherwise it stays null and every call made through it is skipped.
        view?.let {
            _youTubePlayer?.let {
                promotionWebVideoPlayerUiController = PromotionWebVideoPlayerUiController(this, view, _youTubePlayer, uiListener)
                promotionWebVideoPlayerUiController?.setDelayToHideCloseButton(mDelayToHideCloseButton)
                promotionWebVideoPlayerUiController?.setDelayToShowCloseButton(mDelayToShowCloseButton)
                promotionWebVideoPlayerUiController?.setEnableUserInteraction(mEnableUserInteraction)
            }
        }
        // The controller is registered for player events only after its delays and interaction
        // flag have been set.
        mYTPlayerView?.addYouTubePlayerListener(promotionWebVideoPlayerUiController)
        mYTPlayerView?.enterFullScreen()
    }

    /**
     * With autoplay, loadVideo starts playback and the close button appears after the show-delay
     * timer. Without it, cueVideo only prepares the video and the close button is shown right
     * away.
     */
    private fun play(youTubePlayer: YouTubePlayer) {
        val startSeconds : Float = 0.toFloat()

        if (mAutoPlay) {
            youTubePlayer.loadVideo(mYTVideoId, startSeconds)
            promotionWebVideoPlayerUiController?.setCloseButtonShowTimer()
        }
        else {
            youTubePlayer.cueVideo(mYTVideoId, startSeconds)
            promotionWebVideoPlayerUiController?.showCloseButton()
        }
    }

    override fun onBackPressed() {
        // Back navigation is ignored while the promotion video is shown.
    }

    /**
     * Posting to the main looper runs setResult and finish on the main thread, whichever thread
     * the close callback arrives on. Copying mIntent keeps the caller's original extras in the
     * result.
     */
    fun onCancelVideo() {
        Handler(mainLooper).post {
            val resultIntent = Intent(mIntent)
            mResult = VIDEO_PLAY_CANCELED
            resultIntent.putExtra("result", VIDEO_PLAY_CANCELED)
            mActivity.setResult(Activity.RESULT_OK, resultIntent)
            finish()
        }
    }

    /**
     * Mirrors onCancelVideo, but it records VIDEO_PLAY_FINISHED instead.
     */
    fun onFinishVideo() {
        Handler(mainLooper).post {
            val resultIntent = Intent(mIntent)
            mResult = VIDEO_PLAY_FINISHED
            resultIntent.putExtra("result", VIDEO_PLAY_FINISHED)
            mActivity.setResult(Activity.RESULT_OK, resultIntent)
            finish()
        }
    }

    /**
     * If no path recorded an outcome, the caller still gets a copy of its intent with result
     * UNDEFINED_RESULT.
     */
    override fun onDestroy() {
        LoggerImpl.d(TAG, "onDestroy()")
        if (mResult == UNDEFINED_RESULT) {
            val resultIntent = Intent(mIntent)
            resultIntent.putExtra("result", UNDEFINED_RESULT)
            mActivity.setResult(Activity.RESULT_OK, resultIntent)
        }
        super.onDestroy()
    }

}
