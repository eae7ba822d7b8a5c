/*
 * Holds process-wide string settings for ad UI labels and flags in one shared map reached through
 * instance(). set stores a value under the key Helper.lookup returns for the given name, while the
 * getters read the map with the key exactly as passed. Booleans are stored as "Y" or "N".
 */
package com.tnkfactory.ad.pub;

import com.tnkfactory.ad.pub.internal.Helper;

import java.util.HashMap;
import java.util.Map;

public class StyleConfig {
   protected static String ENC_ACTION_BUTTON_LABEL = "c76c0399f1579473fa";
   protected static String ENC_CLOSE_BUTTON_LABEL = "c27e0490ed49c27cff";
   protected static String ENC_EXIT_BUTTON_LABEL = "cf6004c5ef5d956de0";
   protected static String ENC_FRAME_TITLE = "c875119afe54976fe0";
   protected static String ENC_USE_WINDOW_MODE = "de7c0393ef50906ff5";
   private static String KEY_ACTION_BUTTON_LABEL = "atboxfexi";
   private static String KEY_CLOSE_BUTTON_LABEL = "dfefdx3wl";
   private static String KEY_EXIT_BUTTON_LABEL = "ixe3fldfs";
   private static String KEY_FRAME_TITLE = "nmplwefds";
   static String KEY_USE_TEST_MODE = "xdbefaadf";
   protected static StyleConfig adStyle = new StyleConfig();
   /**
    * Shared through the single static adStyle, so every caller of instance() reads and writes the
    * same entries; later set calls overwrite earlier ones.
    */
   protected Map<String, String> map = new HashMap();

   public static StyleConfig instance() {
      return adStyle;
   }

   public String getActionButtonLabel() {
      return this.getString(KEY_ACTION_BUTTON_LABEL);
   }

   public boolean getBoolean(String key) {
      // A missing key or any value other than "Y" yields false.
      return "Y".equals(this.map.get(key));
   }

   public String getCloseButtonLabel() {
      return this.getString(KEY_CLOSE_BUTTON_LABEL);
   }

   public String getExitButtonLabel() {
      return this.getString(KEY_EXIT_BUTTON_LABEL);
   }

   public String getFrameTitle() {
      return this.getString(KEY_FRAME_TITLE);
   }

   public String getString(String key) {
      return this.map.get(key);
   }

   public String getTestCode() {
      return this.getString(KEY_USE_TEST_MODE);
   }

   public void set(String key, String value) {
      this.map.put(Helper.lookup(key), value);
   }

   public void set(String key, boolean value) {
      StringBuilder builder = new StringBuilder();
      char flag;
      if (value) {
         flag = 89;
      } else {
         flag = 78;
      }

      // 89 and 78 are the char codes of 'Y' and 'N', matching the value getBoolean tests for.
      builder.append(flag);
      builder.append("");
      this.set(key, builder.toString());
   }
}
