/*
 * Renders one ad response inside a template container and drives its life on screen. The
 * constructor builds an AdContainer through ContainerFactory, then bindAd fills its views with
 * images, web content, video, rating and text from the AdResponse. Once the view is attached and
 * visible, startAnimations records the first-show time, runs ready tracking and starts per-view
 * animations. Clicks and close requests arrive as messages to EventHandler, which acts on them
 * only while ready is true. A main-looper handler counts the container's countdown views down once
 * a second, sharing those view lists with showCountdown.
 */
package com.tnkfactory.ad.pub;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.CycleInterpolator;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tnkfactory.ad.AdListener;
import com.tnkfactory.ad.Logger;
import com.tnkfactory.ad.pub.internal.AdActionListener;
import com.tnkfactory.ad.pub.internal.AnimationFactory;
import com.tnkfactory.ad.pub.internal.AutoPlayCallback;
import com.tnkfactory.ad.pub.internal.ClickHandler;
import com.tnkfactory.ad.pub.internal.ContainerFactory;
import com.tnkfactory.ad.pub.internal.DelayedItem;
import com.tnkfactory.ad.pub.internal.DelayedRunnable;
import com.tnkfactory.ad.pub.internal.Helper;
import com.tnkfactory.ad.pub.internal.ImageHolder;
import com.tnkfactory.ad.pub.internal.LayoutChangeListener;
import com.tnkfactory.ad.pub.internal.RatingView;
import com.tnkfactory.ad.pub.internal.ScrollChangeListener;
import com.tnkfactory.ad.pub.internal.TargetingMatcher;
import com.tnkfactory.ad.pub.task.ActionDispatcher;
import com.tnkfactory.ad.pub.task.ReadyTracker;
import com.tnkfactory.ad.pub.net.UrlPinger;
import com.tnkfactory.ad.pub.tracking.TrackingClient;
import com.tnkfactory.ad.pub.model.EvtTrackUrls;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

public abstract class AdBaseView extends RelativeLayout {
   public Animation inAnimation = null;
   public Animation outAnimation = null;
   public AdActionListener listener = null;
   public AdResponse adData = null;
   public AdBaseView.EventHandler handler = null;
   public boolean autoPlay = false;
   /**
    * Zero until the first startAnimations call sets it to wall-clock millis. onAdClick ignores
    * clicks while it is zero and measures its pollInterval wait from this value.
    */
   public long startTime = 0L;
   public AdContainer container = null;
   public Map<String, Object> extraParams = null;
   /**
    * True only after the container was created; resetAnimations clears it, after which
    * EventHandler drops every message for this view.
    */
   public boolean ready = false;
   /**
    * When set, onAdClick casts this to PanelHolder and inserts a close-panel layout instead of
    * opening the click URL.
    */
   public AdBaseView.AdEventListener timerHolder = null;
   public LayoutChangeListener layoutListener = null;
   public ScrollChangeListener scrollListener = null;
   /**
    * Keeps creative-view tracking URLs from being sent more than once per view instance, even
    * across repeated attaches.
    */
   private boolean creativeViewSent = false;

   /**
    * Applies every holder in ad.bitmapMap to the container view with the same key: views that are
    * not ImageViews go through holder.applyTo, and ImageViews get the bitmap directly. Returns
    * true only when the holder under the looked-up palette key has a bitmap, whether or not a
    * matching view exists.
    */
   public final boolean applyImages(AdResponse ad) {
      boolean paletteImageSet = false;
      Set keys = ad.bitmapMap.keySet();
      Iterator iterator = keys.iterator();

      while(iterator.hasNext()) {
         String key = (String)iterator.next();
         ImageHolder holder = (ImageHolder)ad.bitmapMap.get(key);
         if (holder != null) {
            View view = this.container.findView(key);
            Bitmap bitmap = holder.bitmap;
            if (!(view instanceof ImageView)) {
               holder.applyTo(view);
            } else if (bitmap != null) {
               ImageView imageView = (ImageView)view;
               if (imageView.getScaleType() == ImageView.ScaleType.MATRIX) {
                  double imageRatio = (double)bitmap.getWidth() / (double)bitmap.getHeight();
                  double viewRatio = (double)imageView.getLayoutParams().width / (double)imageView.getLayoutParams().height;
                  // Crop when the image leans further the same way as the view, otherwise fit it
                  ImageView.ScaleType scaleType;
                  // Example: a 300x600 view (0.5) crops a 400x1000 image (0.4) and fits a 1000x500
                  // one (2.0); a 600x300 view (2.0) crops a 1600x600 image (2.67) and fits a
                  // square one (1.0).
                  if (viewRatio <= 1.0D ? !(imageRatio > viewRatio) : imageRatio > viewRatio) {
                     scaleType = ImageView.ScaleType.CENTER_CROP;
                  } else {
                     scaleType = ImageView.ScaleType.FIT_CENTER;
                  }

                  imageView.setScaleType(scaleType);
               }

               imageView.setImageBitmap(bitmap);
               // For the image under this looked-up key, palette colors are painted as backgrounds
               // on four target groups, each with its own paletteColor index (2, 3, 0, 1). Target
               // keys that resolve to no view are skipped.
               if (Helper.lookup("c77c089be85694").equals(key)) {
                  if (this.container.primaryTargets != null && this.container.primaryTargets.size() > 0) {
                     int color = ViewUtils.paletteColor(bitmap, 2);
                     Iterator targetIterator = this.container.primaryTargets.iterator();

                     while(targetIterator.hasNext()) {
                        View target = this.container.findView((String)targetIterator.next());
                        if (target != null) {
                           target.setBackgroundColor(color);
                        }
                     }
                  }

                  if (this.container.secondaryTargets != null && this.container.secondaryTargets.size() > 0) {
                     int color = ViewUtils.paletteColor(bitmap, 3);
                     Iterator targetIterator = this.container.secondaryTargets.iterator();

                     while(targetIterator.hasNext()) {
                        View target = this.container.findView((String)targetIterator.next());
                        if (target != null) {
                           target.setBackgroundColor(color);
                        }
                     }
                  }

                  if (this.container.accentTargets != null && this.container.accentTargets.size() > 0) {
                     int color = ViewUtils.paletteColor(bitmap, 0);
                     Iterator targetIterator = this.container.accentTargets.iterator();

                     while(targetIterator.hasNext()) {
                        View target = this.container.findView((String)targetIterator.next());
                        if (target != null) {
                           target.setBackgroundColor(color);
                        }
                     }
                  }

                  if (this.container.highlightTargets != null && this.container.highlightTargets.size() > 0) {
                     int color = ViewUtils.paletteColor(bitmap, 1);
                     Iterator targetIterator = this.container.highlightTargets.iterator();

                     while(targetIterator.hasNext()) {
                        View target = this.container.findView((String)targetIterator.next());
                        if (target != null) {
                           target.setBackgroundColor(color);
                        }
                     }
                  }
               }
            }
         }

         // Checked outside the ImageView branch, so the return value does not depend on what kind
         // of view, if any, holds this key.
         if (key.equals(Helper.lookup("c77c089be85694")) && holder != null && holder.bitmap != null) {
            paletteImageSet = true;
         }
      }

      return paletteImageSet;
   }

   /**
    * Stores the ad and picks in/out animations from refreshCount even when the container is
    * missing; all view binding below is skipped if the container is null.
    */
   public final void bindAd(AdResponse ad) {
      this.adData = ad;
      Animation[] animations = AnimationFactory.create(ad.refreshCount);
      this.inAnimation = animations[0];
      this.outAnimation = animations[1];
      if (this.container != null) {
         this.applyImages(ad);
         if (ad.listener != null) {
            View webViewParent;
            // Template types 4 and 5 host the ad's listener view under different keys; any other
            // type logs an error and leaves it unattached.
            if (ad.templateType == 4) {
               webViewParent = this.container.findView(Helper.lookup("c77c0982e45d"));
            } else if (ad.templateType == 5) {
               webViewParent = this.container.findView(Helper.lookup("c77c0c84e85895"));
            } else {
               Logger.e("can't find webview");
               webViewParent = null;
            }

            if (webViewParent instanceof ViewGroup) {
               FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
               ad.listener.setLayoutParams(params);
               ((ViewGroup)webViewParent).addView(ad.listener);
               // HTML is loaded here only for priority 3 or higher; for priority above 3,
               // startAnimations also waits on this page before running ready tracking.
               if (ad.priority >= 3) {
                  ad.listener.loadDataWithBaseURL(ad.baseUrl, ad.baseUrlOverride, "text/html", "utf-8", (String)null);
               }
            }
         }

         if (ad.resourcePath != null) {
            View videoCandidate = this.container.findView(Helper.lookup("c77c179fed549e"));
            if (!(videoCandidate instanceof AdVideoView)) {
               videoCandidate = null;
            }

            // Only an AdVideoView under the looked-up key is bound. networkCheck 1 turns on
            // auto-start, forceWifi 1 sets autoPlay on this view and wifiOnly on the video, and
            // frameType 1 starts it muted.
            AdVideoView videoView = (AdVideoView)videoCandidate;
            if (videoView != null) {
               videoView.setAdData(ad);
               if (ad.networkCheck == 1) {
                  videoView.setAutoStart(true);
               } else {
                  videoView.setAutoStart(false);
               }

               videoView.setMediaPath(ad.resourcePath);
               if (ad.forceWifi == 1) {
                  this.autoPlay = true;
                  videoView.wifiOnly = true;
               }

               if (ad.frameType == 1) {
                  videoView.setMuteOnStart(true);
               }
            }
         }

         if (ad.deepLink != null) {
            View youtubeCandidate = this.container.findView(Helper.lookup("c77c1899fc458469f6"));
            if (!(youtubeCandidate instanceof AdYoutubeView)) {
               youtubeCandidate = null;
            }

            // deepLink is passed as the YouTube id; auto-start follows the same networkCheck rule
            // as video.
            AdYoutubeView youtubeView = (AdYoutubeView)youtubeCandidate;
            if (youtubeView != null) {
               if (ad.networkCheck == 1) {
                  youtubeView.setAutoStart(true);
               } else {
                  youtubeView.setAutoStart(false);
               }

               youtubeView.setYoutubeId(ad.deepLink);
            }
         }

         // Rating is bound only when positive. Each of the two keys accepts either a RatingView or
         // a TextView, which shows the number as text, e.g. 4.5 becomes "4.5".
         if (ad.rating > 0.0F) {
            View ratingView = this.container.findView(Helper.lookup("c77c1397fd589f6c"));
            if (ratingView instanceof RatingView) {
               ((RatingView)ratingView).setRating(ad.rating);
            } else if (ratingView instanceof TextView) {
               ((TextView)ratingView).setText(String.valueOf(ad.rating));
            }

            ratingView = this.container.findView(Helper.lookup("c86d0c84e8459865f4"));
            if (ratingView instanceof TextView) {
               ((TextView)ratingView).setText(String.valueOf(ad.rating));
            } else if (ratingView instanceof RatingView) {
               ((RatingView)ratingView).setRating(ad.rating);
            }
         }

         // setTextFor skips null values, so a missing field leaves the template's own text in
         // place; moreUrl and creativeType each fill two keys.
         this.setTextFor(ad.moreUrl, Helper.lookup("c77c159ffd5d94"));
         this.setTextFor(ad.moreUrl, Helper.lookup("c77c159ffd5d9439"));
         this.setTextFor(ad.actionUrl, Helper.lookup("c77c0593fa52"));
         this.setTextFor(ad.shareText, Helper.lookup("c77c0593fa52c3"));
         this.setTextFor(ad.creativeType, Helper.lookup("c77c0282e8"));
         this.setTextFor(ad.creativeType, Helper.lookup("c77c0282e803"));
         if (ad.vdoSkipOffset != null) {
            // Skip offset comes as hh:mm:ss(.fff) or mm:ss
            String[] parts = ad.vdoSkipOffset.split(":");
            // Examples: "00:01:05.500" has its fraction dropped and gives 0*3600 + 1*60 + 5 = 65;
            // "01:30" gives 90. A single part, or any part that fails to parse, leaves 0, since
            // skipSeconds is assigned only after every part parses.
            long skipSeconds = 0L;
            if (parts.length != 0) {
               try {
                  if (parts.length == 3) {
                     int dotIndex = parts[2].indexOf(".");
                     if (dotIndex != -1) {
                        parts[2] = parts[2].substring(0, dotIndex);
                     }

                     skipSeconds = Integer.parseInt(parts[0]) * 3600 + 0L + Integer.parseInt(parts[1]) * 60 + Integer.parseInt(parts[2]);
                  } else if (parts.length == 2) {
                     skipSeconds = Integer.parseInt(parts[0]) * 60 + 0L + Integer.parseInt(parts[1]);
                  }
               } catch (NumberFormatException e) {
               }
            }

            // Called whenever a skip offset is present, including when it parsed to 0.
            this.container.startCountdown(skipSeconds);
         }

      }
   }

   public AdBaseView(Context context, int templateId, int layoutType, AdResponse ad, boolean fullScreen) {
      super(context);
      // message.what is the seconds left. A nonzero value redraws every countdown view through
      // showCountdown and re-posts what-1 one second later, so 3 shows 3, 2, 1 and then reaches 0.
      // At 0 each TextView gets its saved text back from its tag, other views lose their overlay
      // and become visible, and all become clickable again. An exception is printed and ends the
      // chain, since the re-post comes after the loops.
      Handler countdownHandler = new Handler(Looper.getMainLooper()) {
         @Override
         public final void handleMessage(Message message) {
            super.handleMessage(message);
            int what = message.what;

            try {
               AdContainer adContainer = AdBaseView.this.container;
               ArrayList countdownViews = adContainer.countdownViews;
               ArrayList extraViews = adContainer.extraCountdownViews;
               Iterator iterator;
               View view;
               if (what == 0) {
                  iterator = countdownViews.iterator();

                  while(iterator.hasNext()) {
                     view = (View)iterator.next();
                     if (view instanceof TextView) {
                        ((TextView)view).setText((CharSequence)view.getTag());
                     } else {
                        View overlay = (View)view.getTag();
                        overlay.setVisibility(View.GONE);
                        ((ViewGroup)overlay.getParent()).removeView(overlay);
                        view.setVisibility(View.VISIBLE);
                     }

                     view.setClickable(true);
                  }

                  iterator = extraViews.iterator();

                  while(iterator.hasNext()) {
                     view = (View)iterator.next();
                     if (view instanceof TextView) {
                        ((TextView)view).setText((CharSequence)view.getTag());
                     } else {
                        View overlay = (View)view.getTag();
                        overlay.setVisibility(View.GONE);
                        ((ViewGroup)overlay.getParent()).removeView(overlay);
                        view.setVisibility(View.VISIBLE);
                     }

                     view.setClickable(true);
                  }
               } else {
                  iterator = countdownViews.iterator();

                  while(iterator.hasNext()) {
                     view = (View)iterator.next();
                     AdBaseView.showCountdown(AdBaseView.this, view, what);
                  }

                  iterator = extraViews.iterator();

                  while(iterator.hasNext()) {
                     view = (View)iterator.next();
                     AdBaseView.showCountdown(AdBaseView.this, view, what);
                  }

                  this.sendEmptyMessageDelayed(message.what - 1, 1000L);
               }
            } catch (Exception e) {
               e.printStackTrace();
            }

         }
      };
      this.layoutListener = null;
      this.scrollListener = null;

      AdContainer created;
      try {
         // If creation returns null or throws, the constructor returns with ready false before
         // bindAd runs, so handler stays null and no ad data is bound.
         created = ContainerFactory.create(context, templateId, layoutType, ad.bodyObject, ad.configObject, ad.evtJsonArray, fullScreen, ad);
         this.container = created;
         if (created == null) {
            this.ready = false;
            return;
         }

         this.ready = true;
         // Attached before bindAd, which may call startCountdown.
         created.countdownHandler = countdownHandler;
         this.addView(created);
      } catch (Exception e) {
         e.printStackTrace();
         this.ready = false;
         return;
      }

      this.bindAd(ad);
      // EventHandler is created only after binding and becomes the container's event target.
      created.setEventHandler(this.handler = new AdBaseView.EventHandler(this));
   }

   /**
    * Stores desc as the ad's description, then acts only if the ad was already shown and at least
    * adData.pollInterval ms have passed since; earlier clicks are dropped with no feedback. E.g.
    * with pollInterval 1000 and startTime 5000, a click at 5600 is ignored and one at 6000 is
    * handled.
    */
   public final void onAdClick(String desc, int position) {
      if (desc == null) {
         Logger.e("error #2103");
      } else {
         this.adData.adDesc = desc;
         if (this.startTime != 0L) {
            long now = System.currentTimeMillis();
            AdResponse ad = this.adData;
            if (now - this.startTime >= ad.pollInterval) {
               if (this.timerHolder != null) {
                  TextView closeView = new TextView(this.getContext());
                  closeView.setOnClickListener(new ClickHandler(this, position));
                  // A new TextView carrying a ClickHandler for this position is wrapped by
                  // ClosePanel.createLayout and inserted into the panel's root layout at
                  // holder.index.
                  PanelHolder holder = (PanelHolder)this.timerHolder;
                  ClosePanel panel = holder.panel;
                  Context context = closeView.getContext();
                  RelativeLayout layout = ClosePanel.createLayout(panel, context, closeView);
                  holder.panel.rootLayout.addView(layout, holder.index);
               } else {
                  // Builds the click URL from placement, description, title, position and
                  // extraParams, opens it, pings any click tracking URLs, then notifies the
                  // listener.
                  String clickUrl = TargetingMatcher.buildClickUrl(ad.placementId, ad.adDesc, ad.adTitle, position, this.extraParams);
                  TargetingMatcher.openUrl(this.getContext(), clickUrl, true);
                  if (this.adData.clickUrls != null) {
                     UrlPinger.pingAll(this.adData.clickUrls);
                  }

                  if (this.listener != null) {
                     this.listener.onAdClicked();
                  }
               }
            }

         }
      }
   }

   /**
    * Shows count on one countdown view and disables clicks until the handler restores the view at
    * 0. A TextView saves its original text in its tag on the first call. Any other view gets one
    * overlay TextView added to its parent and kept in its tag, which is re-synced to the view's
    * position and size on every call.
    */
   public static void showCountdown(AdBaseView owner, View view, int count) {
      if (view instanceof TextView) {
         if (view.getTag() == null) {
            view.setTag(((TextView)view).getText());
         }

         ((TextView)view).setText(String.valueOf(count));
      } else {
         TextView countdownView;
         if (view.getTag() == null) {
            countdownView = new TextView(view.getContext());
            ((ViewGroup)view.getParent()).addView(countdownView);
            view.setTag(countdownView);
         } else {
            countdownView = (TextView)view.getTag();
         }

         countdownView.setX(view.getX());
         countdownView.setY(view.getY());
         countdownView.setWidth(view.getWidth());
         countdownView.setHeight(view.getHeight());
         countdownView.setTextColor(Color.WHITE);
         countdownView.setBackgroundResource(R.drawable.btn_close_timer);
         countdownView.setGravity(Gravity.CENTER);
         countdownView.setIncludeFontPadding(false);
         // Text size is half the view height in dp: e.g. 96 px at density 2.0 is 48 dp, giving 24.
         countdownView.setTextSize((float)view.getHeight() / Resources.getSystem().getDisplayMetrics().density / 2.0F);
         countdownView.setText(count + "");
         // INVISIBLE keeps the view's layout space, so the overlay sits exactly over it.
         view.setVisibility(View.INVISIBLE);
      }

      view.setClickable(false);
   }

   public final void setTextFor(String text, String viewKey) {
      if (text != null) {
         View view = this.container.findView(viewKey);
         if (view instanceof TextView) {
            ((TextView)view).setText(text);
         }
      }

   }

   /**
    * Only the first call sets startTime, starts ready tracking and reports onAdShown. Every call
    * reposts the container's delayed items and restarts animations on its visible animated views.
    */
   public final void startAnimations() {
      boolean firstShow = this.startTime == 0L;
      if (this.startTime == 0L) {
         this.startTime = System.currentTimeMillis();
         ReadyTracker tracker = new ReadyTracker(this.getContext(), this.adData);
         if (!TargetingMatcher.matches(this.adData.baseUrlOverride)) {
            AdResponse ad = this.adData;
            if (ad.listener != null) {
               // Tracking waits for the page listener only when baseUrlOverride does not match
               // TargetingMatcher, web content exists and priority is above 3; every other case
               // executes it at once.
               if (ad.priority >= 3 && ad.priority != 3) {
                  ad.listener.setPageListener(new PageReadyAdapter(tracker));
               } else {
                  tracker.execute();
               }
            } else {
               tracker.execute();
            }
         } else {
            tracker.execute();
         }
      }

      AdContainer adContainer = this.container;
      Iterator iterator = adContainer.delayedItems.iterator();

      while(iterator.hasNext()) {
         DelayedItem item = (DelayedItem)iterator.next();
         // Each DelayedItem is posted on the container after its own delay, again on every call.
         adContainer.postDelayed(new DelayedRunnable(adContainer, item), item.delay);
      }

      adContainer = this.container;
      iterator = adContainer.animationTypes.keySet().iterator();

      while(iterator.hasNext()) {
         String key = (String)iterator.next();
         View view = adContainer.findView(key);
         if (view != null && view.getVisibility() == View.VISIBLE) {
            String type = (String)adContainer.animationTypes.get(key);
            Animation animation = null;
            if (type != null) {
               // trim tolerates surrounding whitespace in the type name; any unknown name yields
               // no animation.
               switch(type.trim()) {
                  case "shrink":
                     // Scales to half size around the center over 1 s, then reverses, repeating
                     // forever with strong acceleration.
                     animation = new ScaleAnimation(1.0F, 0.5F, 1.0F, 0.5F, Animation.RELATIVE_TO_SELF, 0.5F, Animation.RELATIVE_TO_SELF, 0.5F);
                     animation.setDuration(1000L);
                     animation.setRepeatCount(Animation.INFINITE);
                     animation.setRepeatMode(Animation.REVERSE);
                     animation.setInterpolator(new AccelerateInterpolator(4.0F));
                     break;
                  case "blink":
                     // After a 2 s offset, fades fully out over 500 ms on each repeat.
                     animation = new AlphaAnimation(1.0F, 0.0F);
                     animation.setDuration(500L);
                     animation.setRepeatCount(Animation.INFINITE);
                     animation.setFillAfter(true);
                     animation.setStartOffset(2000L);
                     animation.setInterpolator(new AccelerateInterpolator(2.0F));
                     break;
                  case "shake":
                     // Moves up to 10 px sideways; CycleInterpolator(7) makes seven oscillations
                     // within each 700 ms pass, starting after 2 s.
                     animation = new TranslateAnimation(0.0F, 10.0F, 0.0F, 0.0F);
                     animation.setDuration(700L);
                     animation.setRepeatCount(Animation.INFINITE);
                     animation.setRepeatMode(Animation.REVERSE);
                     animation.setInterpolator(new CycleInterpolator(7.0F));
                     animation.setFillAfter(true);
                     animation.setStartOffset(2000L);
                     break;
                  default:
                     animation = null;
               }
            }

            if (animation != null) {
               view.startAnimation(animation);
            }
         }
      }

      // Reported only by the call that set startTime.
      if (firstShow && this.listener != null) {
         this.listener.onAdShown();
      }

   }

   @Override
   public final void onAttachedToWindow() {
      super.onAttachedToWindow();
      // The null checks keep repeated attaches from registering duplicate observers.
      if (this.layoutListener == null) {
         this.layoutListener = new LayoutChangeListener(this);
         this.getViewTreeObserver().addOnGlobalLayoutListener(this.layoutListener);
      }

      if (this.scrollListener == null) {
         this.scrollListener = new ScrollChangeListener(this);

         try {
            EvtTrackUrls trackUrls = this.adData.evtTrackUrls;
            // A failure here, such as adData being null, is printed and does not prevent the
            // scroll listener from being registered below.
            if (!this.creativeViewSent && trackUrls != null && !trackUrls.creativeView.isEmpty()) {
               this.creativeViewSent = true;
               TrackingClient.getInstance().sendUrls(this.adData.evtTrackUrls.creativeView);
            }
         } catch (Exception e) {
            e.printStackTrace();
         }

         this.getViewTreeObserver().addOnScrollChangedListener(this.scrollListener);
      }

      // After 100 ms, if the view is on screen and both listeners are still registered, it removes
      // them and starts animations. A detach or an earlier unregisterListeners nulls the fields
      // and makes this a no-op.
      this.postDelayed(new Runnable() {
         public void run() {
            if (ViewUtils.isShownOnScreen(AdBaseView.this, true) && AdBaseView.this.layoutListener != null && AdBaseView.this.scrollListener != null) {
               AdBaseView.this.unregisterListeners();
               AdBaseView.this.startAnimations();
            }

         }
      }, 100L);
   }

   public void onPageLoaded() {
   }

   /**
    * Clears the animation on every animated view and sets ready false, so EventHandler ignores all
    * later messages for this view. Subclasses may override it.
    */
   public void resetAnimations(int closeType, boolean animate) {
      AdContainer adContainer = this.container;
      Iterator iterator = adContainer.animationTypes.keySet().iterator();

      while(iterator.hasNext()) {
         String key = (String)iterator.next();
         View view = adContainer.findView(key);
         if (view != null) {
            view.clearAnimation();
         }
      }

      this.ready = false;
   }

   /**
    * Nulling the fields lets onAttachedToWindow register fresh observers on the next attach and
    * makes the pending delayed check skip its work.
    */
   public final void unregisterListeners() {
      if (this.layoutListener != null) {
         this.getViewTreeObserver().removeOnGlobalLayoutListener(this.layoutListener);
         this.layoutListener = null;
      }

      if (this.scrollListener != null) {
         this.getViewTreeObserver().removeOnScrollChangedListener(this.scrollListener);
         this.scrollListener = null;
      }

   }

   @Override
   public final void onDetachedFromWindow() {
      super.onDetachedFromWindow();
      this.unregisterListeners();
   }

   public interface AdEventListener {
   }

   /**
    * Handler() binds to the looper of the constructing thread. The weak reference keeps queued
    * messages from holding the view alive; messages are ignored once the view is collected or not
    * ready.
    */
   public static final class EventHandler extends Handler {
      public final WeakReference<AdBaseView> owner;

      public EventHandler(AdBaseView view) {
         this.owner = new WeakReference<>(view);
      }

      @Override
      public final void handleMessage(Message message) {
         AdBaseView view = this.owner.get();
         if (view != null && message != null && view.ready) {
            // 0 and 2 reset animations with different close types, 1 clicks with the stored
            // description and arg1 as position, 8 opens the video URL when present, and 9 clicks
            // with the description carried in obj.
            switch(message.what) {
               case 0:
                  view.resetAnimations(AdListener.CLOSE_SIMPLE, true);
                  break;
               case 1:
                  int position = message.arg1;
                  view.onAdClick(view.adData.adDesc, position);
                  break;
               case 2:
                  view.resetAnimations(AdListener.CLOSE_EXIT, true);
                  break;
               case 8:
                  if (view.adData.videoUrl != null) {
                     TargetingMatcher.openUrl(view.getContext(), view.adData.videoUrl, false);
                  }
                  break;
               case 9:
                  view.onAdClick((String)message.obj, message.arg1);
                  break;
               default:
                  // E.g. what 200 gives action 100, dispatched with an AutoPlayCallback and
                  // clearing autoPlay; 105 gives 5 with no callback. Codes 3 to 7 also land here
                  // and give negative actions.
                  int action = message.what - 100;
                  ActionDispatcher dispatcher = new ActionDispatcher(view.getContext(), view.adData);
                  if (action == 100) {
                     dispatcher.dispatch(action, view.extraParams, new AutoPlayCallback(view));
                     view.autoPlay = false;
                  } else {
                     dispatcher.dispatch(action, view.extraParams, null);
                  }
            }
         }

      }
   }
}
