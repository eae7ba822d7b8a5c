/*
 * Bridges ad web view page events to a ReadyTracker, running its task once a page finishes
 * loading.
 */
package com.tnkfactory.ad.pub;

import com.tnkfactory.ad.pub.task.ReadyTracker;

public final class PageReadyAdapter implements AdWebView.PageListener {
   public final ReadyTracker task;

   public PageReadyAdapter(ReadyTracker task) {
      this.task = task;
   }

   @Override
   public final void onPageFinished2() {
      this.task.execute();
   }

   /**
    * Page starts are deliberately ignored.
    */
   @Override
   public final void onPageStarted2() {
   }
}
