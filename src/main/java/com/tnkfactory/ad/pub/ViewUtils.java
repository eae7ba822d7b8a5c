/*
 * Static helpers that turn layout strings into pixel values, sample a bitmap edge color, parse
 * decimal or "0x" hex numbers into color ints, read screen dimensions, find views by type and test
 * whether a view is visible on screen. toPixels does the unit conversion for parseMargins, and
 * parseLong does the number parsing for createColorStateList. The two screen queries wrap their
 * result in the nested Size, which derives orientation once in its constructor. ViewUtils keeps no
 * state of its own.
 */
package com.tnkfactory.ad.pub;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.Rect;
import android.util.TypedValue;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.tnkfactory.ad.Logger;

import java.util.ArrayList;

public final class ViewUtils {

    public ViewUtils() {}

    /**
     * view 크기 및 폰트 크기 설정시 단위 처리
     * sz = "dp | px | 단위 없음(%)" <br>
     * ex) "30", "10px", "10dp" <br>
     * 단위가 없는 경우 '%'로 처리하며 기준이 되는 pSize 값 필요
     *
     * @param pSize '%'의 기준이 되는 픽셀 값.
     */
    public static float toPixels(Context ctx, int pSize, String sz) {
        // Any exception, such as a null sz failing at trim or text that is not a number, makes the
        // result 0. For example, "10dp" at density 2.0 gives 20, "10px" gives 10, and "50" with
        // pSize 300 gives 150.
        try {
            sz = sz.trim();
            if (sz.length() == 0) {
                return 0;
            }

            if (sz.endsWith("dp")) {
                String szPixel = sz.substring(0, sz.length() - 2);

                return TypedValue.applyDimension(
                        TypedValue.COMPLEX_UNIT_DIP,
                        Float.parseFloat(szPixel),
                        ctx.getResources().getDisplayMetrics());

            }
            if (sz.endsWith("px")) {
                String szPixel = sz.substring(0, sz.length() - 2);
                return Float.parseFloat(szPixel);
            }

            float firstData = Float.parseFloat(sz);
            // A negative unitless value such as "-2" is returned as it is, without being scaled by
            // pSize.
            if (firstData < 0) {
                return firstData;
            }

            return (pSize * firstData) / 100;
        } catch (Exception e) {
            return 0f;
        }
    }

    public static int paletteColor(Bitmap bt, int hBound) {
        int left = 0;
        int top = 0;
        int width = bt.getWidth();
        int height = bt.getHeight();

        // Values 0, 1 and 2 pick the top row, bottom row and left column; any other value picks
        // the right column.
        switch (hBound) {
            case 0: // top
                height = 1;
                break;
            case 1: // bottom
                top = height - 1;
                height = 1;
                break;
            case 2: // left
                width = 1;
                break;
            default: // right
                left = width - 1;
                width = 1;
                break;
        }

        Bitmap temp = Bitmap.createBitmap(bt, left, top, width, height);
        // Filtered scaling of the one-pixel strip down to 1x1 blends its pixels into the single
        // color that is returned.
        Bitmap bm = Bitmap.createScaledBitmap(temp, 1, 1, true);

        int rgb = bm.getPixel(0, 0);

        bm.recycle();
        temp.recycle();

        return rgb;
    }

    public static long parseLong(String sz) {
        if (sz == null) {
            return 0;
        }

        sz = sz.trim();
        if (sz.length() == 0) {
            return 0;
        }

        // Only a lowercase "0x" prefix is taken as hex. "0xFF00FF00" gives 4278255360, which the
        // int cast in createColorStateList turns back into the ARGB color. Text that cannot be
        // parsed throws NumberFormatException to the caller.
        if (sz.startsWith("0x")) { // hexadecimal
            return Long.parseLong(sz.substring(2), 16);
        }

        return Long.parseLong(sz);
    }

    public static ColorStateList createColorStateList(String whiteColor, String grayColor) {
        // ColorStateList uses the first state set that matches, so the empty set must come last to
        // act as the fallback for every other state.
        int[][] states = new int[][] {
                new int[] { android.R.attr.state_pressed}, // pressed
                new int[] {}
        };

        int[] colors = new int[] {
                (int)parseLong(grayColor),  // pressed
                (int)parseLong(whiteColor)  // default
        };

        return new ColorStateList(states, colors);
    }

    public static Size getScreenSize(Context context) {
        int width = 0;
        int height = 0;

        try {
            WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
            Display display = wm.getDefaultDisplay();
            Point size = new Point();
            display.getSize(size);
            width = size.x;
            height = size.y;
        } catch (Exception e) {
            // On failure the returned Size is 0 by 0.
            Logger.e("error #f004 : " + e.toString());
        }

        return new Size(width, height);
    }

    public static Size getRealScreenSize(Context context) {
        int width = 0;
        int height = 0;

        try {
            WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
            Display display = wm.getDefaultDisplay();
            Point size = new Point();
            // getRealSize includes areas taken by system decorations, which getSize leaves out.
            display.getRealSize(size);
            width = size.x;
            height = size.y;
        } catch (Exception e) {
            Logger.e("error #f004 : " + e.toString());
        }

        return new Size(width, height);
    }

    // 현재 화면의 가로, 세로 사이즈.
    public static final class Size {
        public final int width;
        public final int height;
        // 0: 가로가 더 긴 경우, 1: 그 외
        public final int orientation;

        public Size(int width, int height) {
            this.width = width;
            this.height = height;
            // Equal sides give orientation 1, so for a square screen getLongSide and getShortSide
            // both come from the height and width fields the same way.
            this.orientation = (width > height) ? 0 : 1;
        }

        /**
         * 큰 쪽의 길이 반환.
         */
        public final int getLongSide() {
            return this.orientation == 0 ? this.width : this.height;
        }

        /**
         * 짧은 쪽의 길이 반환.
         */
        public final int getShortSide() {
            return this.orientation == 0 ? this.height : this.width;
        }

        public final int getHeight() {
            return this.height;
        }

        public final int getOrientation() {
            return this.orientation;
        }

        public final int getWidth() {
            return this.width;
        }
    }

    public static ArrayList findViewsByClass(ViewGroup root, Class clazz) {
        final ArrayList result = new ArrayList();
        for (int i = 0; i < root.getChildCount(); i++) {
            final View outView = root.getChildAt(i);
            // A matching view is added and its own children are not searched; a non-matching group
            // is searched depth-first. The root itself is never tested.
            if (clazz.isInstance(outView)) {
                result.add(outView);
            } else if (outView instanceof ViewGroup) {
                result.addAll(findViewsByClass((ViewGroup) outView, clazz));
            }
        }

        return result;
    }

    public static boolean isShownOnScreen(View mView, boolean checkPer) {
        if (mView == null
                || mView.getVisibility() != View.VISIBLE
                || mView.getParent() == null) {
            return false;
        }

        if (mView.getWindowVisibility() != View.VISIBLE) {
            return false;
        }

        final Rect rect = new Rect();
        final boolean mIsVisible = mView.getGlobalVisibleRect(rect);
        final boolean visible;
        final boolean totalViewVisible;

        if (mIsVisible) {
            if (checkPer) {
                // With checkPer, more than half of the view's area must lie inside its global
                // visible rectangle. For example, a 100x200 view with 100x90 visible gives 0.45,
                // so the result is false.
                final long totalViewArea = mView.getWidth() * mView.getHeight();
                final long mVisibleViewArea = rect.width() * rect.height();
                final int mVisibleBoundaryAareaPer = 50;
                final double mPercentArea = ((double) mVisibleViewArea) / (totalViewArea);
                totalViewVisible = (mPercentArea > ((double) mVisibleBoundaryAareaPer / 100));
            } else {
                totalViewVisible = true;
            }
        } else {
            totalViewVisible = false;
        }

        visible = totalViewVisible;

        return visible;
    }

    public static int[] parseMargins(Context context, int width, int height, String szMargins) {
        // Entries 0 and 2 use width as the percent base, and entries 1 and 3 use height. Entries
        // past the fourth are ignored, missing ones stay 0, and each value is truncated to int.
        // For example, "10,20" with width 400 and height 300 gives [40, 60, 0, 0].
        String[] margins = szMargins.split(",");
        int[] realMargins = new int[4];

        realMargins[0] = 0;
        realMargins[1] = 0;
        realMargins[2] = 0;
        realMargins[3] = 0;

        int count = 0;
        for (String sz : margins) {
            if (count == 0 || count == 2) {
                realMargins[count] = (int) toPixels(context, width, sz);
            } else {
                realMargins[count] = (int) toPixels(context, height, sz);
            }

            count++;
            if (count >= 4) {
                break;
            }
        }

        return realMargins;
    }
}
