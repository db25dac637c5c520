/*
 * Builds a plain EditText with optional preset text, using chainable setters and creating the
 * field lazily on first use.
 */
package com.ai.ipu.mobile.ui.build.view.editview;

import android.content.Context;
import android.widget.EditText;

public class SimpleEditView extends EditViewBuilder
{
	/**
	 * edittext
	 */
	protected EditText editText;
	/**
	 * 显示的文字
	 */
	protected String text;

	public SimpleEditView( Context context )
	{
		super( context );
	}

	@Override
	public EditText getEditText( )
	{
		// The field is created once and then reused, so every call, including the one made by
		// build, returns the same instance.
		if ( editText == null )
		{
			editText = new EditText( context );
		}
		return editText;
	}

	@Override
	public String getText( )
	{
		// A null text becomes an empty string, so build always passes a non-null value to setText.
		return ( text == null ) ? "" : text;
	}

	public SimpleEditView setText( String text )
	{
		this.text = text;
		return this;
	}
}
