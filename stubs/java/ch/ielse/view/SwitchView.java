/* Stand-in for SwitchView (ch.ielse.view): an on/off switch drawn in code, only what the app calls. */
package ch.ielse.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

/**
 * A tap toggles the switch. When an {@link OnStateChangedListener} is set, the tap only asks it (toggleToOn /
 * toggleToOff) and the listener decides by calling {@link #setOpened(boolean)}. Click listeners run after that.
 */
public class SwitchView extends View {

    /**
     * The colors are fixed and the constructor reads no custom XML attributes, whereas the
     * library's SwitchView takes its colors and start state from its own attributes.
     */
    private static final int COLOR_ON = 0xFFE5372A;
    private static final int COLOR_OFF = 0xFFDDDDDD;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF rect = new RectF();
    private boolean opened;
    private OnStateChangedListener listener;

    public SwitchView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setClickable(true);
    }

    public boolean isOpened() {
        return opened;
    }

    public void setOpened(boolean opened) {
        if (this.opened != opened) {
            this.opened = opened;
            invalidate();
        }
    }

    public void setOnStateChangedListener(OnStateChangedListener listener) {
        this.listener = listener;
    }

    @Override
    public boolean performClick() {
        if (listener == null) {
            setOpened(!opened);
        } else if (opened) {
            listener.toggleToOff(this);
        } else {
            listener.toggleToOn(this);
        }
        return super.performClick();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        float dp = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1, getResources().getDisplayMetrics());
        setMeasuredDimension(resolveSize((int) (46 * dp) + getPaddingLeft() + getPaddingRight(), widthMeasureSpec),
                resolveSize((int) (28 * dp) + getPaddingTop() + getPaddingBottom(), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float left = getPaddingLeft();
        float top = getPaddingTop();
        float width = getWidth() - getPaddingLeft() - getPaddingRight();
        float height = getHeight() - getPaddingTop() - getPaddingBottom();
        if (width <= 0 || height <= 0) {
            return;
        }
        float radius = height / 2f;
        paint.setColor(opened ? COLOR_ON : COLOR_OFF);
        rect.set(left, top, left + width, top + height);
        canvas.drawRoundRect(rect, radius, radius, paint);
        float knobRadius = radius - Math.max(2f, height / 14f);
        float knobX = opened ? left + width - radius : left + radius;
        paint.setColor(0xFFFFFFFF);
        canvas.drawCircle(knobX, top + radius, knobRadius, paint);
    }

    public interface OnStateChangedListener {

        void toggleToOn(SwitchView view);

        void toggleToOff(SwitchView view);
    }
}
