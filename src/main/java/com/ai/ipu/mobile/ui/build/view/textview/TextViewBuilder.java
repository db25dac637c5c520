/*
 * Template for text view builders: build asks the subclass for its view, writes the subclass's
 * text into it and returns that same view.
 */
package com.ai.ipu.mobile.ui.build.view.textview;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.ai.ipu.mobile.ui.build.view.ViewBuilder;

/**
 * TextView构建虚类
 */
public abstract class TextViewBuilder extends ViewBuilder {

	public TextViewBuilder(Context context) {
		super(context);
	}

	public abstract TextView getTextView();

	protected abstract String getText();

	@Override
	public View build() {
		TextView textView = getTextView();
		// Text is reapplied on every build, replacing any text set directly on the view in
		// between.
		textView.setText(getText());
		return textView;
	}
}
