/*
 * A process-wide instance, made once by init from the display density and an asset font, lays text
 * out with StaticLayout at a given size and width and cuts each laid-out line into its own bitmap.
 * getInstance returns null until init has run.
 */
package com.evrivo.german_russian.deluxe;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Typeface;
import android.text.Layout;
import android.text.SpannableStringBuilder;
import android.text.StaticLayout;
import android.text.TextPaint;

import java.util.ArrayList;
import java.util.List;

/**
 * Draws phonetic text into images, one per line, for devices whose WebView lacks the phonetic font
 */
public class PhoneticRenderer {
	private static PhoneticRenderer instance;

	float density;
	private Typeface typeface;

	private PhoneticRenderer(Context context) {
		density = context.getResources().getDisplayMetrics().density;
		typeface = Typeface.createFromAsset(context.getAssets(), "fonts/DejaVuSans.ttf");
	}

	public static synchronized void init(Context context) {
		// Later calls keep the first instance, so a context passed afterwards is ignored.
		if (instance == null) {
			instance = new PhoneticRenderer(context);
		}
	}

	public static PhoneticRenderer getInstance() {
		return instance;
	}

	public final float getScale() {
		return density;
	}

	public final List<Bitmap> render(SpannableStringBuilder text, float textSize, int maxWidth) {
		TextPaint paint = new TextPaint(TextPaint.ANTI_ALIAS_FLAG);
		paint.setTypeface(typeface);
		paint.setTextSize(textSize);
		// Lines wrap at maxWidth pixels with single spacing and no extra padding.
		StaticLayout layout = new StaticLayout(text, paint, maxWidth, Layout.Alignment.ALIGN_NORMAL, 1f, 0f, false);
		List<Bitmap> lines = new ArrayList<Bitmap>();
		for (int line = 0; line < layout.getLineCount(); line++) {
			int top = layout.getLineTop(line);
			// Width is the line's width rounded up and at least 1, as createBitmap rejects zero;
			// e.g. 40.2 gives 41.
			int width = Math.max(1, (int) Math.ceil(layout.getLineWidth(line)));
			int height = Math.max(1, layout.getLineBottom(line) - top);
			Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
			Canvas canvas = new Canvas(bitmap);
			// Shifting by the line's left edge and top puts just this line at the bitmap's origin;
			// the other lines fall outside and are clipped.
			canvas.translate(-layout.getLineLeft(line), -top);
			layout.draw(canvas);
			lines.add(bitmap);
		}
		return lines;
	}
}
