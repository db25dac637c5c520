/*
 * Configures a ProgressBar through chainable setters for max, style and visibility, which
 * ProgressBarBuilder.build then applies. The bar can be given directly or found by id name in a
 * layout, given as a View or as a layout name to inflate. The layout and the id name can be set in
 * either order, and the lookup happens once both are known.
 */
package com.ai.ipu.mobile.ui.build.view.progressbar;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;

import com.ai.ipu.mobile.ui.UiTool;

public class SimpleProgressBar extends ProgressBarBuilder
{
	/**
	 * 父layout
	 */
	protected View layout;

	/**
	 * 进度条的id
	 */
	protected int progressBarwId;

	public SimpleProgressBar( Context context )
	{
		super( context );
	}

	/**
	 * 设置布局
	 * 
	 * @param layout
	 * @return SimpleProgressBar
	 */
	public SimpleProgressBar setLayout( View layout )
	{
		this.layout = layout;
		// An id of 0 means no id name was set yet, so the layout is stored and the lookup waits
		// for setProgressBar(String).
		if ( this.progressBarwId > 0 )
		{
			setProgressBar( ( ProgressBar ) layout
					.findViewById( progressBarwId ) );
		}
		return this;
	}

	public SimpleProgressBar setLayout( String layoutName )
	{
		int layoutId = UiTool.getR( "layout", layoutName );
		// The layout is inflated with no parent, so it is standalone until something adds it to a
		// view tree.
		return setLayout( LayoutInflater.from( context ).inflate( layoutId,null ));
	}

	public SimpleProgressBar setMax( int max )
	{
		// Applied by build only when the bar is not indeterminate.
		this.max = max;
		return this;
	}

	public SimpleProgressBar setProgressBar( ProgressBar progressbar )
	{
		this.progressbar = progressbar;
		return this;
	}

	public SimpleProgressBar setProgressBar( String progressBarName )
	{
		// The id is kept so that a later setLayout can still find the bar.
		this.progressBarwId = UiTool.getR( "id", progressBarName );
		if ( this.layout != null )
		{
			setProgressBar( ( ProgressBar ) layout
					.findViewById( this.progressBarwId ) );
		}
		return this;
	}

	public SimpleProgressBar setProgressBarStyle( int progressBarStyle )
	{
		// This takes effect only if set before the bar is first created by getProgressBar. It has
		// no effect on a bar given through setProgressBar.
		this.progressBarStyle = progressBarStyle;
		return this;
	}

	public SimpleProgressBar setVisibility( int visibility )
	{
		// Takes View.VISIBLE, View.GONE or View.INVISIBLE, applied to the bar on build.
		this.visibility = visibility;
		return this;
	}

}
