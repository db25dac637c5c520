/*
 * Configures a Gallery through chainable setters and hands the pieces to GalleryBuilder.build. The
 * gallery can be given directly, found by id name inside a layout, or created lazily with
 * width-filling params. A layout and an id name can be set in either order, and the lookup happens
 * once both are known. ViewAdapter makes a fixed set of views repeat endlessly.
 */
package com.ai.ipu.mobile.ui.build.view.gallery;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Gallery;

import com.ai.ipu.mobile.ui.UiTool;
import com.ai.ipu.mobile.ui.layout.ConstantParams;

public class SimpleGallery extends GalleryBuilder
{
	/**
	 * 适配器
	 */
	protected BaseAdapter adapter;
	/**
	 * gallery
	 */
	protected Gallery gallery;
	/**
	 * gallery的id
	 */
	protected int galleryId;
	/**
	 * gallery的父layout
	 */
	protected View layout;
	/**
	 * gallery点击事件监听器
	 */
	protected AdapterView.OnItemClickListener listener;

	public SimpleGallery( Context context )
	{
		super( context );
	}

	@Override
	public BaseAdapter getAdapter( )
	{
		return adapter;
	}

	@Override
	public Gallery getGallery( )
	{
		// This path is taken only when no gallery was set or found in a layout.
		if ( gallery == null )
		{
			gallery = new Gallery( context );
			gallery.setLayoutParams( ConstantParams
					.getWidthFillParams( Gallery.LayoutParams.class ) );
		}
		return gallery;
	}

	@Override
	public AdapterView.OnItemClickListener getOnItemClickListener( )
	{
		// Without a listener set, clicks go to a listener that ignores them.
		if ( listener == null )
		{
			listener = new AdapterView.OnItemClickListener( )
			{

				@Override
				public void onItemClick( AdapterView< ? > parent, View view,
						int position, long id )
				{
				}
			};
		}
		return listener;
	}

	public SimpleGallery setAdapter( BaseAdapter adapter )
	{
		this.adapter = adapter;
		return this;
	}

	public SimpleGallery setAdapter( View[] views )
	{
		this.adapter = new ViewAdapter( views );
		return this;
	}

	public SimpleGallery setGallery( Gallery gallery )
	{
		this.gallery = gallery;
		return this;
	}

	public SimpleGallery setGallery( String galleryName )
	{
		// The id is kept so that a later setLayout can still find the gallery.
		this.galleryId = UiTool.getR( "id", galleryName );
		if ( this.layout != null )
		{
			setGallery( ( Gallery ) layout.findViewById( galleryId ) );
		}
		return this;
	}

	/**
	 * 设置布局
	 * 
	 * @param layout
	 * @return SimpleGallery
	 */
	public SimpleGallery setLayout( View layout )
	{
		this.layout = layout;
		// An id of 0 means no id name was set yet, so the layout is stored and the lookup waits
		// for setGallery(String).
		if ( this.galleryId > 0 )
		{
			setGallery( ( Gallery ) layout.findViewById( galleryId ) );
		}
		return this;
	}

	/**
	 * 设置布局
	 * 
	 * @param layoutName
	 * @return SimpleGallery
	 */
	public SimpleGallery setLayout( String layoutName )
	{
		int layoutId = UiTool.getR( "layout", layoutName );
		return setLayout( LayoutInflater.from( context ).inflate( layoutId,
				null ) );
	}

	public SimpleGallery setOnItemClickListener( AdapterView.OnItemClickListener listener )
	{
		this.listener = listener;
		return this;
	}

	/**
	 * The adapter reports a huge count and maps each position back onto the array, so the gallery
	 * appears to scroll without end.
	 */
	public static class ViewAdapter extends BaseAdapter
	{
		protected View[] views;

		public ViewAdapter( View[] views )
		{
			this.views = views;
		}

		@Override
		public int getCount( )
		{
			// With this count the gallery can be scrolled very far in either direction before
			// reaching an end.
			return Integer.MAX_VALUE;
		}

		@Override
		public Object getItem( int position )
		{
			return position;
		}

		@Override
		public long getItemId( int position )
		{
			// With 3 views, positions 1, 4 and 7 all give id 1. The array must be non-empty, or
			// the modulo throws ArithmeticException.
			return position % views.length;
		}

		@Override
		public View getView( int position, View convertView, ViewGroup parent )
		{
			// A View can have only one parent, so one array entry can be on screen once at a time.
			View view = views[position % views.length];
			if ( view.getParent( ) != null )
			{
				// This view is already shown at another position, so an empty view stands in.
				View blank = new View( parent.getContext( ) );
				if ( view.getLayoutParams( ) != null )
				{
					blank.setLayoutParams( view.getLayoutParams( ) );
				}
				return blank;
			}
			return view;
		}
	}

}
