package fi.dallatra.ape.util;

import android.content.Context;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.TextView;

/**
 * A TextView for the name board. The text size given in the layout is the largest size used; when
 * the text does not fit the view at that size, it is shrunk until every line fits the height and
 * no word has to be broken, down to MIN_TEXT_SIZE_SP.
 */
public class AutoResizeTextView extends TextView {

	private static final float MIN_TEXT_SIZE_SP = 12f;

	private float maxTextSize;
	private float minTextSize;

	public AutoResizeTextView(Context context) {
		super(context);
		init();
	}

	public AutoResizeTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public AutoResizeTextView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		init();
	}

	private void init() {
		maxTextSize = getTextSize();
		minTextSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, MIN_TEXT_SIZE_SP,
				getResources().getDisplayMetrics());
		if (minTextSize > maxTextSize)
			minTextSize = maxTextSize;
	}

	/**
	 * A size set in code, like the one from the layout, is the largest size used.
	 */
	@Override
	public void setTextSize(int unit, float size) {
		super.setTextSize(unit, size);
		maxTextSize = getTextSize();
		requestLayout();
	}

	@Override
	protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
		super.onTextChanged(text, start, lengthBefore, lengthAfter);
		// The size is fitted again at the next layout pass.
		requestLayout();
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		int width = right - left - getCompoundPaddingLeft() - getCompoundPaddingRight();
		int height = bottom - top - getCompoundPaddingTop() - getCompoundPaddingBottom();
		if (width <= 0 || height <= 0)
			return;
		float size = fittingTextSize(getText(), width, height);
		// Only a changed size triggers another layout pass, so this settles after one round.
		if (size != getTextSize())
			super.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
	}

	/**
	 * The largest size from minTextSize to maxTextSize at which the text fits, found by halving
	 * the range.
	 */
	private float fittingTextSize(CharSequence text, int width, int height) {
		if (text == null || text.length() == 0 || fits(text, maxTextSize, width, height))
			return maxTextSize;
		float low = minTextSize, high = maxTextSize;
		while (high - low > 0.5f) {
			float mid = (low + high) / 2f;
			if (fits(text, mid, width, height))
				low = mid;
			else
				high = mid;
		}
		return low;
	}

	private boolean fits(CharSequence text, float size, int width, int height) {
		TextPaint paint = new TextPaint(getPaint());
		paint.setTextSize(size);
		// A word wider than the view would be split in the middle.
		for (String word : text.toString().split("\\s+")) {
			if (paint.measureText(word) > width)
				return false;
		}
		StaticLayout layout = new StaticLayout(text, paint, width, Layout.Alignment.ALIGN_NORMAL,
				getLineSpacingMultiplier(), getLineSpacingExtra(), getIncludeFontPadding());
		return layout.getHeight() <= height;
	}
}
