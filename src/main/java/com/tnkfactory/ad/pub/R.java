package com.tnkfactory.ad.pub;

public final class R {
   private R() {
   }

   public static final class attr {
      public static final int placement_id = 2130969480;

      private attr() {
      }
   }

   public static final class drawable {
      public static final int btn_close_shape;
      public static final int btn_close_timer;
      public static final int btn_pause = 2131231024;
      public static final int btn_play = 2131231025;
      public static final int btn_video_play;
      public static final int btn_video_volume;
      public static final int btn_vol_off = 2131231032;
      public static final int btn_vol_on = 2131231033;

      static {
         btn_close_shape = 2131231019;
         btn_close_timer = 2131231020;
         btn_video_play = 2131231030;
         btn_video_volume = 2131231031;
      }

      private drawable() {
      }
   }

   public static final class string {
      public static final int app_name = 2131886620;

      private string() {
      }
   }

   public static final class styleable {
      public static final int[] AdView;
      public static final int AdView_placement_id;

      static {
         AdView_placement_id = 0;
         AdView = new int[]{2130969480};
      }

      private styleable() {
      }
   }
}
