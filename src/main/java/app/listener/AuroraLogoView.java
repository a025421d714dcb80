/*
 * Draws an animated logo: a pulsing radial glow, a thin ring with a rotating sweep highlight, two
 * marks that fade and slide into place, and a brief sheen across them. All drawing happens in a
 * fixed 192-unit square that onDraw scales to the view's smaller side and centers. The public
 * progress field drives every stage; its initial 2.0 shows the finished state, with both marks in
 * place and no sheen.
 */
package app.listener;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RadialGradient;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.SweepGradient;
import android.graphics.drawable.Drawable;
import android.view.View;

import com.syvirel.technician.R;

public final class AuroraLogoView extends View {
    public final RectF ring;
    public final Drawable mainMark;
    public final Drawable sideMark;
    public final RadialGradient glowShader;
    public final SweepGradient ringShader;
    public final LinearGradient sheenShader;
    public final Paint paint;
    public float progress;
    /**
     * SRC_ATOP keeps the sheen only where the marks have already drawn inside the saved layer.
     */
    public final PorterDuffXfermode xfermode = new PorterDuffXfermode(PorterDuff.Mode.SRC_ATOP);

    public AuroraLogoView(Context context) {
        super(context);
        this.paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        this.ring = new RectF(7.0f, 7.0f, 185.0f, 185.0f);
        this.progress = 2.0f;
        
        int[] glowColors = {0x304771ED, 0x102D3C85, 0};
        this.glowShader =
                new RadialGradient(96.0f, 96.0f, 96.0f, glowColors, null, Shader.TileMode.CLAMP);
        int[] ringColors = {0, 0, 0x779BBAFF, 0};
        this.ringShader =
                new SweepGradient(96.0f, 96.0f, ringColors, new float[] {0.0f, 0.72f, 0.9f, 1.0f});
        int[] sheenColors = {0, 0x88FFFFFF, 0};
        this.sheenShader =
                new LinearGradient(0.0f, 0.0f, 45.0f, 0.0f, sheenColors, null, Shader.TileMode.CLAMP);
        // mutate() gives these drawables their own state, so the alpha changes made in onDraw do
        // not reach other users of the same resources.
        this.mainMark = context.getDrawable(R.drawable.aurora_mark_main).mutate();
        this.sideMark = context.getDrawable(R.drawable.aurora_mark_side).mutate();
        mainMark.setBounds(57, 40, 134, 151);
        sideMark.setBounds(57, 40, 134, 151);
        setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
    }

    public static float easeOutCubic(float f) {
        // Clamps to 0..1, then eases out: 0.5 gives 1 - 0.5^3 = 0.875, and anything at or below 0
        // gives 0.
        float clamped = Math.max(0.0f, Math.min(1.0f, f));
        return 1.0f - ((float) Math.pow(1.0f - clamped, 3.0d));
    }

    @Override
    public final void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int saveCount = canvas.save();
        // For a 384 by 288 view the scale is 288 / 192 = 1.5, and the 288-unit square is shifted
        // (384 - 288) / 2 = 48 units right to center it.
        float scale = Math.min(getWidth(), getHeight()) / 192.0f;
        canvas.translate(
                (getWidth() - (192.0f * scale)) / 2.0f, (getHeight() - (192.0f * scale)) / 2.0f);
        canvas.scale(scale, scale);
        this.paint.setStyle(Paint.Style.FILL);
        this.paint.setShader(this.glowShader);
        // Alpha swings between 155 and 225 as progress changes; at 2.0 it is 190 + 35 * sin(1.8),
        // about 224.
        this.paint.setAlpha((int) (Math.sin(this.progress * 0.9d) * 35.0d + 190.0d));
        canvas.drawCircle(96.0f, 96.0f, 96.0f, this.paint);
        this.paint.setAlpha(255);
        this.paint.setShader(null);
        this.paint.setStyle(Paint.Style.STROKE);
        this.paint.setStrokeWidth(0.65f);
        this.paint.setColor(0x22779BFF);
        canvas.drawOval(this.ring, this.paint);
        int ringSave = canvas.save();
        canvas.rotate(this.progress * 105.0f - 80.0f, 96.0f, 96.0f);
        // Resets the alpha that setColor just changed, so the sweep gradient draws at full
        // strength.
        this.paint.setAlpha(255);
        this.paint.setShader(this.ringShader);
        canvas.drawOval(this.ring, this.paint);
        canvas.restoreToCount(ringSave);
        this.paint.setShader(null);
        this.paint.setStyle(Paint.Style.FILL);
        // The main mark runs from progress 0.12 to 0.97 and the side mark from 0.29 to 0.94; at
        // progress 0.5 the main mark is at about 0.83.
        float mainProgress = easeOutCubic((this.progress - 0.12f) / 0.85f);
        float sideProgress = easeOutCubic((this.progress - 0.29f) / 0.65f);
        int marksSave = canvas.save();
        canvas.scale(mainProgress * 0.1f + 0.9f, mainProgress * 0.1f + 0.9f, 96.0f, 96.0f);
        int mainSave = canvas.save();
        canvas.translate(0.0f, (1.0f - mainProgress) * 20.0f);
        this.mainMark.setAlpha(Math.round(mainProgress * 255.0f));
        this.mainMark.draw(canvas);
        canvas.restoreToCount(mainSave);
        int sideSave = canvas.save();
        // The side mark comes down from 22 units above while the main mark rises from 20 units
        // below.
        canvas.translate(0.0f, (-(1.0f - sideProgress)) * 22.0f);
        this.sideMark.setAlpha(Math.round(sideProgress * 255.0f));
        this.sideMark.draw(canvas);
        canvas.restoreToCount(sideSave);
        if (this.progress > 1.0f && this.progress < 1.7f) {
            // A separate layer limits the SRC_ATOP sheen to the marks drawn into it, keeping it
            // off the glow and ring beneath.
            int layerSave = canvas.saveLayer(50.0f, 30.0f, 141.0f, 162.0f, null);
            this.mainMark.setAlpha(255);
            this.sideMark.setAlpha(255);
            this.mainMark.draw(canvas);
            this.sideMark.draw(canvas);
            this.paint.setShader(this.sheenShader);
            this.paint.setXfermode(this.xfermode);
            // The 45-unit band moves from x 15 at progress 1.0 to x 165 as progress nears 1.7.
            canvas.translate(((this.progress - 1.0f) / 0.7f) * 150.0f + 15.0f, 0.0f);
            canvas.drawRect(0.0f, 30.0f, 45.0f, 162.0f, this.paint);
            this.paint.setXfermode(null);
            this.paint.setShader(null);
            canvas.restoreToCount(layerSave);
        }
        canvas.restoreToCount(marksSave);
        canvas.restoreToCount(saveCount);
    }
}
