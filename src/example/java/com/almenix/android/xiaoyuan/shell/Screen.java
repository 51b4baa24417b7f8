/*
 * Renders an activity's window to a PNG the size of the display and prints every visible,
 * non-empty text in its view tree. show() prints the decor view's texts with printTexts, then
 * measures, lays out and draws that view with draw. If Robolectric's latest dialog is still
 * showing, its texts follow under a dialog header, and it is drawn over a dimmed copy of the
 * screen before the bitmap is written.
 */
package com.almenix.android.xiaoyuan.shell;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;

/**
 * What a person would see: prints the texts on the screen (an open dialog's too) and writes a PNG
 * of it. Used by the app's start and by the SDK example.
 */
public final class Screen {

    private Screen() {
    }

    public static void show(Activity activity, File png) throws Exception {
        View decor = activity.getWindow().getDecorView();
        int width = decor.getResources().getDisplayMetrics().widthPixels;
        int height = decor.getResources().getDisplayMetrics().heightPixels;
        System.out.println("== " + activity.getClass().getName());
        printTexts(decor);
        // Sized in display pixels; under the w360dp-h640dp-mdpi qualifiers used here, density is 1
        // and the bitmap is 360x640.
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // The activity's window fills the bitmap exactly in both directions.
        draw(decor, canvas, width, View.MeasureSpec.EXACTLY, height);
        // The latest dialog may since have been dismissed, hence the isShowing check.
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            View dialogDecor = dialog.getWindow().getDecorView();
            System.out.println("== dialog");
            printTexts(dialogDecor);
            // A translucent black wash over the drawn activity sets the dialog apart.
            canvas.drawColor(0x99000000);
            int dialogWidth = dialog.getWindow().getAttributes().width;
            // MATCH_PARENT (-1) and WRAP_CONTENT (-2) are not positive, so they fall back to four
            // fifths of the screen: a width of 360 gives 288.
            dialogWidth = dialogWidth > 0 ? dialogWidth : width * 4 / 5;
            canvas.save();
            // Centred horizontally, a sixth of the way down: with 360x640 and 288 wide, the
            // dialog's origin is (36, 106.67); restore later undoes this shift.
            canvas.translate((width - dialogWidth) / 2f, height / 6f);
            // AT_MOST gives the dialog only the height its content needs, up to the screen's
            // height.
            draw(dialogDecor, canvas, dialogWidth, View.MeasureSpec.AT_MOST, height);
            canvas.restore();
        }
        // The path is made absolute first, because a bare file name has no parent and its
        // getParentFile would be null.
        png.getAbsoluteFile().getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(png)) {
            // The quality value is ignored for PNG, which is lossless.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screenshot: " + png.getAbsolutePath());
    }

    /**
     * Measures the view exactly width wide and height under heightMode, lays it out at the canvas
     * origin, then draws it; the caller's translation decides where it lands.
     */
    private static void draw(View view, Canvas canvas, int width, int heightMode, int height) {
        view.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(height, heightMode));
        view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
        // A view without a background of its own gets the canvas painted white first.
        if (view.getBackground() == null) {
            canvas.drawColor(Color.WHITE);
        }
        view.draw(canvas);
    }

    private static void printTexts(View view) {
        // A hidden or gone view is skipped together with all its children.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Empty texts are left out.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            // Children in index order, so the texts print depth-first in layout order.
            for (int i = 0; i < group.getChildCount(); i++) {
                printTexts(group.getChildAt(i));
            }
        }
    }
}
