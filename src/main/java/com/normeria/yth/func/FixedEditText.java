package com.normeria.yth.func;

import android.content.Context;
import android.graphics.Canvas;
import android.text.Editable;
import android.text.Spanned;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.widget.EditText;

/**
 * Text field that starts with a fixed text the user can't remove (the code prefix of the login screen). The fixed
 * text is part of getText(); the hint is drawn after it while nothing else is typed.
 */
public class FixedEditText extends EditText {
	private String fixText = "";
	private String hintText = "";
	private int fixColorResId;

	public FixedEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
		addTextChangedListener(new TextWatcher() {
			private int editEnd;

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				editEnd = start + count;
			}

			@Override
			public void afterTextChanged(Editable s) {
				if (!s.toString().startsWith(fixText)) {
					s.replace(0, Math.min(editEnd, s.length()), fixText);
				}
				colorFixText(s);
			}
		});
	}

	/**
	 * @param colorResId colour resource of the fixed text
	 */
	public void setFixText(String text, int colorResId) {
		fixText = text == null ? "" : text;
		fixColorResId = colorResId;
		setText(fixText);
		setSelection(fixText.length());
	}

	/**
	 * @param fix the fixed text the hint follows
	 */
	public void setEdtHint(String fix, String hint) {
		hintText = hint == null ? "" : hint;
		invalidate();
	}

	private void colorFixText(Editable s) {
		for (ForegroundColorSpan span : s.getSpans(0, s.length(), ForegroundColorSpan.class)) {
			s.removeSpan(span);
		}
		if (fixText.length() > 0 && fixColorResId != 0) {
			s.setSpan(new ForegroundColorSpan(getResources().getColor(fixColorResId)), 0, fixText.length(),
					Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
	}

	@Override
	protected void onSelectionChanged(int selStart, int selEnd) {
		super.onSelectionChanged(selStart, selEnd);
		int min = fixText == null ? 0 : Math.min(fixText.length(), length());
		if (selStart < min || selEnd < min) {
			setSelection(Math.max(selStart, min), Math.max(selEnd, min));
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (fixText.length() > 0 && length() == fixText.length() && hintText.length() > 0) {
			float x = getCompoundPaddingLeft() + getPaint().measureText(fixText);
			float y = getLayout() == null ? getBaseline() : getExtendedPaddingTop() + getLayout().getLineBaseline(0);
			int color = getPaint().getColor();
			getPaint().setColor(getCurrentHintTextColor());
			canvas.drawText(hintText, x, y, getPaint());
			getPaint().setColor(color);
		}
	}
}
