package com.moloco.sdk.internal.publisher.nativead.ui

import android.app.Activity
import android.net.Uri
import android.os.Looper
import android.view.View
import android.widget.ImageView
import com.moloco.sdk.xenoss.sdkdevkit.android.adrenderer.Watermark
import com.moloco.sdk.xenoss.sdkdevkit.android.adrenderer.internal.HttpAdapterImpl
import com.moloco.sdk.xenoss.sdkdevkit.android.adrenderer.internal.ui.ButtonTracker
import com.moloco.sdk.xenoss.sdkdevkit.android.adrenderer.internal.ui.LinkButton
import com.moloco.sdk.xenoss.sdkdevkit.android.core.services.tracking.button.ButtonInfo
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** The native ad's part: it builds the view with its image, watermark and click callback, and attaches it. */
@RunWith(RobolectricTestRunner::class)
class NativeAdViewExampleTest {
    @Test
    fun attachedViewShowsTheImageMarksItAndTracksTheLinkButton() {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        val image = Uri.parse("android.resource://android/${android.R.drawable.star_on}")
        val marked = mutableListOf<View>()
        val tracked = mutableListOf<ButtonInfo>()
        var clicks = 0
        // The watermark records each view it is attached to and runs the content at once.
        val watermark = object : Watermark {
            override fun attachTo(view: View) { marked += view }
            override fun renderContent(content: () -> Unit) = content()
        }
        val tracker = object : ButtonTracker { override fun track(button: ButtonInfo) { tracked += button } }

        val adView = NativeAdView(activity, image, watermark, { clicks++ }, buttonTracker = tracker)
        activity.setContentView(adView)
        // Idling runs the work the view posted when it was attached.
        shadowOf(Looper.getMainLooper()).idle()
        // The image is the first child and the link button the second. The indexes below rely on
        // this order.
        val imageView = adView.getChildAt(0) as ImageView
        imageView.performClick()

        println("native ad: clicks $clicks, tracked buttons ${tracked.map { it.rect }}")
        assertEquals(listOf<View>(imageView), marked)
        assertEquals(1, clicks)
        assertEquals(1, tracked.size)
        // With no handler passed, the link button opens links through HttpAdapterImpl.
        assertSame(HttpAdapterImpl::class.java, (adView.getChildAt(1) as LinkButton).externalLinkHandler.javaClass)
    }
}
