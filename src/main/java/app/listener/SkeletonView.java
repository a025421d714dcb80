/*
 * A loading placeholder. It fills the background, then draws rounded blocks laid out in dp: a
 * header bar, two title lines, and a card with up to four text rows, in light or dark colors. It
 * is clickable so it takes touches itself, saves no state, and announces loading as a polite live
 * region.
 */
package app.listener;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;

import com.syvirel.technician.R;

public final class SkeletonView extends View {
	public final boolean dark;
	public final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public SkeletonView(Context context, boolean dark) {
		super(context);
		this.dark = dark;
		setSaveEnabled(false);
		setSaveFromParentEnabled(false);
		setClickable(true);
		setContentDescription(context.getString(R.string.navigation_loading));
		setAccessibilityLiveRegion(View.ACCESSIBILITY_LIVE_REGION_POLITE);
	}

	public final void drawBlock(Canvas canvas, float x, float y, float width, float height) {
		// A negative width is clamped to 0, so a narrow view draws empty blocks instead of
		// reversed rectangles.
		canvas.drawRoundRect(x, y, x + Math.max(0f, width), y + height, 6, 6, paint);
	}

	@Override
	public final void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		canvas.drawColor(dark ? 0xff101827 : 0xfff5f7fb);
		float density = getResources().getDisplayMetrics().density;
		canvas.save();
		// Scaling by density lets all coordinates be in dp. For example, a 1080 px width at
		// density 3 becomes 360 dp.
		canvas.scale(density, density);
		float width = getWidth() / density, height = getHeight() / density;
		int card = dark ? 0xff182335 : 0xffffffff, line = dark ? 0xff2a3950 : 0xffe6ecf4;
		paint.setColor(card); canvas.drawRect(0, 0, width, 64, paint);
		paint.setColor(line);
		drawBlock(canvas, 20, 24, 24, 16);
		drawBlock(canvas, 62, 24, 100, 16);
		drawBlock(canvas, width - 48, 20, 28, 24);
		drawBlock(canvas, 20, 92, Math.min(164, width - 40), 24);
		drawBlock(canvas, 20, 130, Math.min(230, width - 40), 12);
		paint.setColor(card);
		drawBlock(canvas, 16, 170, width - 32, Math.max(80, Math.min(290, height - 190)));
		paint.setColor(line);
		// Rows stop once a row top would fall within 38 dp of the bottom. At height 400, tops 204,
		// 262 and 320 are below 362 but 378 is not, so three rows are drawn.
		for (int i = 0; i < 4 && 204 + i * 58 < height - 38; i++) {
			drawBlock(canvas, 32, 194 + i * 58, Math.max(24, (width - 64) * .56f), 12);
			drawBlock(canvas, 32, 214 + i * 58, Math.max(24, (width - 64) * .82f), 8);
		}
		canvas.restore();
	}
}
