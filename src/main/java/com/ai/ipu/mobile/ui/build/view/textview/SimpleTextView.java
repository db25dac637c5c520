/*
 * Supplies a lazily created, full-width TextView and its text to the build step in
 * TextViewBuilder. setText may be called before or after build: it updates a view that already
 * exists, or else the text is applied when build runs.
 */
package com.ai.ipu.mobile.ui.build.view.textview;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ai.ipu.mobile.ui.layout.ConstantParams;

/**
 * TextView构建类
 */
public class SimpleTextView extends TextViewBuilder {

	protected String text;
	protected TextView textView;

	public SimpleTextView(Context context) {
		super(context);
	}

	@Override
	protected String getText() {
		// A null text becomes an empty string, so build never passes null to the view.
		if (text == null) {
			return "";
		} else {
			return text;
		}
	}

	@Override
	public TextView getTextView() {
		// The view is created on first request and reused after that, so every build call returns
		// the same instance.
		if (textView == null) {
			textView = new TextView(context);
			textView.setLayoutParams(ConstantParams
					.getWidthFillParams(ViewGroup.LayoutParams.class));
		}
		return textView;
	}

	/**
	 * 设置文本框内容如果不设置默认会显示为空
	 */
	public SimpleTextView setText(String text) {
		this.text = text;
		// Before the view exists, only the field is stored and build applies it later.
		if (textView != null) {
			textView.setText(text);
		}
		return this;
	}

}
