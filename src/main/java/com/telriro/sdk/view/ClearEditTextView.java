/*
 * Keeps a clear icon in the end slot while the field has focus and text and clearing is on.
 * updateClearIcon makes that decision and is called on construction, on each focus or text change,
 * and from setClearIcon. A finger lifted over the right padding empties the field, which in turn
 * hides the icon through onTextChanged.
 */
package com.telriro.sdk.view;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.EditText;

/**
 * An EditText with a clear icon at its end, shown while it has focus and text; tapping the icon
 * empties the field.
 */
public class ClearEditTextView extends EditText {
	private Drawable clearDrawable;
	private boolean clearIcon = true;

	public ClearEditTextView(Context context) {
		this(context, null);
	}

	public ClearEditTextView(Context context, AttributeSet attrs) {
		this(context, attrs, android.R.attr.editTextStyle);
	}

	public ClearEditTextView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		clearDrawable = context.getResources().getDrawable(android.R.drawable.ic_menu_close_clear_cancel);
		// The icon is square at the text size, for example 42 by 42 for 42 px text, so it sits
		// level with the text.
		int size = (int) getTextSize();
		clearDrawable.setBounds(0, 0, size, size);
		updateClearIcon();
	}

	/** With false the clear icon is hidden and does nothing. */
	public void setClearIcon(boolean visible) {
		clearIcon = visible;
		updateClearIcon();
	}

	private void updateClearIcon() {
		if (clearDrawable == null) {
			return; // still in the super constructor
		}
		boolean show = clearIcon && hasFocus() && length() > 0;
		Drawable[] d = getCompoundDrawables();
		// Only the end slot changes; handing d[0], d[1] and d[3] back keeps any other compound
		// drawables.
		setCompoundDrawables(d[0], d[1], show ? clearDrawable : null, d[3]);
	}

	@Override
	protected void onFocusChanged(boolean focused, int direction, Rect previouslyFocusedRect) {
		super.onFocusChanged(focused, direction, previouslyFocusedRect);
		updateClearIcon();
	}

	@Override
	protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
		super.onTextChanged(text, start, lengthBefore, lengthAfter);
		updateClearIcon();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// The total right padding includes the icon's width, so a release anywhere from the icon's
		// left edge to the view's end counts, but only while the icon is shown.
		if (event.getAction() == MotionEvent.ACTION_UP && getCompoundDrawables()[2] != null
				&& event.getX() >= getWidth() - getTotalPaddingRight()) {
			setText("");
			return true;
		}
		return super.onTouchEvent(event);
	}
}
