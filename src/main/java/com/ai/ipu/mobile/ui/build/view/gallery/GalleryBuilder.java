/*
 * Supplies the template for building a Gallery: build asks the subclass for the gallery, then for
 * its adapter and item-click listener, attaches both, and returns whatever getParentView gives for
 * the gallery.
 */
package com.ai.ipu.mobile.ui.build.view.gallery;

import android.content.Context;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Gallery;

import com.ai.ipu.mobile.ui.build.view.ViewBuilder;

public abstract class GalleryBuilder extends ViewBuilder
{

	public GalleryBuilder( Context context )
	{
		super( context );
	}

	@Override
	public View build( )
	{
		Gallery gallery = getGallery( );
		// Each abstract getter is called once per build, so a lazy getter builds its object on the
		// first build.
		gallery.setAdapter( getAdapter( ) );
		gallery.setOnItemClickListener( getOnItemClickListener( ) );
		return getParentView( gallery );
	}

	public abstract BaseAdapter getAdapter( );

	public abstract Gallery getGallery( );

	public abstract AdapterView.OnItemClickListener getOnItemClickListener( );

}
