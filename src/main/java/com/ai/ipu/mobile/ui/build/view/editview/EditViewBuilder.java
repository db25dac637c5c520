/*
 * Supplies the template for building a text field: build gets the EditText and its text from the
 * subclass, puts the text in, and returns the field itself with no wrapper.
 */
package com.ai.ipu.mobile.ui.build.view.editview;

import android.content.Context;
import android.view.View;
import android.widget.EditText;

import com.ai.ipu.mobile.ui.build.view.ViewBuilder;

public abstract class EditViewBuilder extends ViewBuilder
{

	public EditViewBuilder( Context context )
	{
		super( context );
	}

	@Override
	public View build( )
	{
		EditText edittext = getEditText( );
		// getText is called after getEditText, so a subclass may build the field before it works
		// out the text.
		edittext.setText( getText( ) );
		return edittext;
	}

	public abstract EditText getEditText( );

	public abstract String getText( );
}
