package com.ai.ipu.mobile.ui.build.view.progressbar;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import com.ai.ipu.mobile.ui.build.view.ViewBuilder;
import com.ai.ipu.mobile.ui.layout.ConstantParams;

/**
 * Supplies the defaults for building a ProgressBar: a spinner style, visible, with a max of 100.
 * The bar is created lazily with width-filling params, and build applies the max and visibility
 * before passing the bar to getParentView.
 */
public abstract class ProgressBarBuilder extends ViewBuilder
{
	/**
	 * Copies of the View visibility constants, meant as arguments for the visibility setting.
	 */
	public static int GONE = View.GONE;
	/**
	 * The STYLE values are style attributes, passed as the third argument of the ProgressBar
	 * constructor.
	 */
	public static final int STYLE_HORIZONTAL = android.R.attr.progressBarStyleHorizontal;;

	public static final int STYLE_SPINNER =android.R.attr.progressBarStyle;;
	public static int VISIBLE = View.VISIBLE;

	/**
	 * 进度条
	 */
	protected ProgressBar progressbar;

	/**
	 * 进度条样式
	 */
	protected int progressBarStyle = android.R.attr.progressBarStyle;

	/**
	 * 是否显示
	 */
	protected int visibility = VISIBLE;

	/**
	 * 最大值
	 */
	protected int max = 100;

	public ProgressBarBuilder( Context context )
	{
		super( context );
	}

	@Override
	public View build( )
	{
		ProgressBar progressBar = getProgressBar( );
		// The default spinner style is indeterminate, so there the max is never applied. Only a
		// horizontal, determinate bar takes it.
		if (!progressBar.isIndeterminate()) {
			progressBar.setMax( getMax( ) );
		}
		progressBar.setVisibility( getVisibility( ) );
		return getParentView( progressBar);
	}

	public int getMax( )
	{
		return max;
	}

	public ProgressBar getProgressBar( )
	{
		if ( progressbar == null )
		{
			// The style is read only here, at creation, so a later change of progressBarStyle does
			// not touch an existing bar.
			progressbar = new ProgressBar( context, null,
					this.progressBarStyle);
			progressbar.setLayoutParams( ConstantParams
					.getWidthFillParams( ViewGroup.LayoutParams.class ) );
		}
		return progressbar;
	}

	public int getVisibility( )
	{
		return visibility;
	}

}
