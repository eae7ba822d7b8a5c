/*
 * Replaces the embedded YouTube player's standard controls with a touch-capturing overlay that
 * holds a single close button. The constructor wires the button to the listener and the overlay's
 * touch handler. Callers set the delays and the interaction mode, then call
 * setCloseButtonShowTimer to reveal the button after the show delay. Each reveal may start a
 * one-shot hide timer, and hiding cancels and clears that timer so the next reveal can start a
 * fresh one. Player events are received but ignored, and the menu only stores items.
 */
package com.galvivo.promotion

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Color
import android.os.CountDownTimer
import android.os.Handler
import android.os.Looper
import android.view.MenuItem
import android.view.MotionEvent
import android.view.View
import android.widget.ImageView
import com.gcp.androidyoutubeplayer.player.PlayerConstants
import com.gcp.androidyoutubeplayer.player.YouTubePlayer
import com.gcp.androidyoutubeplayer.player.listeners.YouTubePlayerListener
import com.gcp.androidyoutubeplayer.ui.PlayerUiController
import com.gcp.androidyoutubeplayer.ui.menu.YouTubePlayerMenu
import com.galvivo.ui.Resource
import com.galvivo.ui.effect.setTouchEffect
import java.util.ArrayList

class PromotionWebVideoPlayerUiController(
    context: Context,
    view: View,
    youTubePlayer: YouTubePlayer,
    private val playerUiControllerListener: PlayerUiControllerListener
) : PlayerUiController, YouTubePlayerListener {
    private val youTubePlayerMenu = PromotionWebVideoPlayerMenu(context)
    private val closeButton: ImageView
    private val rootView: View
    /**
     * Null means no hide countdown is pending; showCloseButton and hideCloseButton use it as the
     * guard.
     */
    private var timerCloseButtonHide : CountDownTimer? = null
    /**
     * Once created, this is never cleared, so the show countdown runs at most once per controller.
     */
    private var timerCloseButtonShow : CountDownTimer? = null

    private var enableUserInteraction = false
    /**
     * -1 means unset. A negative hide delay disables auto-hide; the show delay is passed to the
     * timer unchanged.
     */
    private var delayToShowCloseButton = -1L
    private var delayToHideCloseButton = -1L

    init {
        closeButton = view.findViewById(Resource.getViewId(context, "iv_close_button"))
        BitmapFactory.decodeResource(context.resources,
            Resource.getDrawableId(context, "hive_promotion_btn_native_x"))
            .let {
                // Scales the bitmap to its own width and height with filtering enabled.
                closeButton.setImageBitmap(
                    Bitmap.createScaledBitmap(it, it.width, it.height, true)
                )
                // Tapping the button shows a translucent white touch effect and reports the tap to
                // the listener.
                closeButton.setTouchEffect(Color.argb(117, 255, 255, 255)) {
                    playerUiControllerListener.onCloseButton()
                }
            }

        // Stays hidden until the show timer fires or the overlay is touched.
        closeButton.visibility = View.GONE
        rootView = view.findViewById(Resource.getViewId(context, "youtube_control_dialog"))
        // Any touch reveals the close button; touches pass through only when user interaction is enabled.
        rootView.setOnTouchListener { _, event ->
            when(event.action) {
                MotionEvent.ACTION_DOWN -> {
                    showCloseButton()
                }
            }
            !enableUserInteraction
        }
    }

    /**
     * Toggles the whole overlay, close button included, and returns this so calls can be chained.
     */
    override fun showUi(b: Boolean): PlayerUiController {
        rootView.visibility = if (b) View.VISIBLE else View.GONE
        return this
    }

    fun showCloseButton() {
        closeButton.visibility = View.VISIBLE

        // The null check stops repeated touches from restarting or extending a pending countdown.
        // For example, with a delay of 3000, touches at 0 ms and 2000 ms still hide the button at
        // about 3000 ms.
        if (timerCloseButtonHide == null && delayToHideCloseButton >= 0) {
            // The 1000 ms tick interval has no effect, because onTick does nothing.
            timerCloseButtonHide = object : CountDownTimer(delayToHideCloseButton, 1000) {
                override fun onTick(millisUntilFinished: Long) {
                    // do nothing
                }

                override fun onFinish() {
                    // Posting to the main looper makes the view change run on the UI thread.
                    Handler(Looper.getMainLooper()).post { hideCloseButton() }
                }
            }.start()
        }
    }

    fun setCloseButtonShowTimer() {
        if (timerCloseButtonShow == null) {
            timerCloseButtonShow = object : CountDownTimer(delayToShowCloseButton, 1000) {
                override fun onTick(millisUntilFinished: Long) {
                    // do nothing
                }

                override fun onFinish() {
                    Handler(Looper.getMainLooper()).post { showCloseButton() }
                }
            }.start()
        }
    }

    /**
     * Clearing the field lets the next showCloseButton start a new hide countdown.
     */
    private fun hideCloseButton() {
        closeButton.visibility = View.GONE
        timerCloseButtonHide?.cancel()
        timerCloseButtonHide = null
    }

    /**
     * Applies only to timers created later; a countdown already running keeps its old delay.
     */
    fun setDelayToHideCloseButton(mDelayToHideCloseButton: Long) {
        delayToHideCloseButton = mDelayToHideCloseButton
    }

    fun setDelayToShowCloseButton(mDelayToShowCloseButton: Long) {
        delayToShowCloseButton = mDelayToShowCloseButton
    }

    /**
     * Read by the overlay's touch listener on every event, so changes apply immediately.
     */
    fun setEnableUserInteraction(mEnableUserInteraction: Boolean) {
        enableUserInteraction = mEnableUserInteraction
    }

    /**
     * The player callbacks below are empty; the player's state does not affect this UI.
     */
    override fun onReady(youTubePlayer: YouTubePlayer) {
    }

    override fun onStateChange(
        youTubePlayer: YouTubePlayer,
        playerState: PlayerConstants.PlayerState
    ) {
    }

    override fun onCurrentSecond(
        youTubePlayer: YouTubePlayer,
        second: Float
    ) {
    }

    override fun onVideoId(
        youTubePlayer: YouTubePlayer,
        s: String
    ) {
    }

    override fun onVideoLoadedFraction(
        youTubePlayer: YouTubePlayer,
        loadedFraction: Float
    ) {
    }

    override fun onError(
        youTubePlayer: YouTubePlayer,
        playerError: PlayerConstants.PlayerError
    ) {
    }

    interface PlayerUiControllerListener {
        fun onCloseButton()
    }

    /**
     * Keeps menu items in a list only. show and dismiss do nothing, so no menu is ever displayed.
     */
    inner class PromotionWebVideoPlayerMenu(context: Context) : YouTubePlayerMenu {
        private val menuItems: ArrayList<MenuItem>
        override fun addItem(menuItem: MenuItem): YouTubePlayerMenu {
            menuItems.add(menuItem)
            return this
        }

        override fun removeItem(menuItem: MenuItem): YouTubePlayerMenu {
            menuItems.remove(menuItem)
            return this
        }

        /**
         * Throws IndexOutOfBoundsException for an index outside the list.
         */
        override fun removeItem(i: Int): YouTubePlayerMenu {
            menuItems.removeAt(i)
            return this
        }

        override fun dismiss() {
        }

        override fun show(view: View) {
        }

        init {
            menuItems = ArrayList()
        }
    }
}
