/*
 * Configures a ListView through chainable setters. The list can be given directly, found by id
 * name in a layout, or created lazily to fill its parent. If no adapter is set, a SimpleAdapter is
 * built from a list of string maps. The default click listener highlights the last row tapped,
 * keeping that row in the ListView's tag.
 */
package com.ai.ipu.mobile.ui.build.view.listview;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import com.ai.ipu.mobile.ui.UiTool;
import com.ai.ipu.mobile.ui.layout.ConstantParams;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class SimpleListView extends ListViewBuilder
{
	/**
	 * 适配器
	 */
	protected BaseAdapter adapter;
	/**
	 * listview的父layout
	 */
	protected View layout;
	/**
	 * listview
	 */
	protected ListView listView;
	/**
	 * listview的id
	 */
	protected int listViewId;
	/**
	 * listview点击事件监听器
	 */
	protected AdapterView.OnItemClickListener listener;
	/**
	 * 显示的值
	 */
	protected List< Map< String, String > > values;

	public SimpleListView( Context context )
	{
		super( context );
	}

	@Override
	public BaseAdapter getAdapter( )
	{
		// The adapter is built once, so values set after the first getAdapter or build do not
		// reach it.
		if ( adapter == null )
		{
			// Each row uses the platform one-line item layout, with its data bound to that
			// layout's text1 view.
			adapter = new SimpleAdapter( context, getValues( ),
					android.R.layout.simple_list_item_1, getKeys( ),
					new int[] { android.R.id.text1 } );
		}
		return adapter;
	}

	protected String[] getKeys( )
	{
		// Checks the field rather than getValues so that an unset list gives no keys without being
		// created first.
		if ( values == null || values.size( ) == 0 )
		{
			return new String[0];
		}
		// Keys come from the first row only, so every row should share that row's keys. For
		// example, a first row of {"name":"A"} gives ["name"].
		Map< String, String > value = getValues( ).get( 0 );
		String[] keys = new String[value.size( )];
		return value.keySet( ).toArray( keys );
	}

	@Override
	public ListView getListView( )
	{
		if ( listView == null )
		{
			listView = new ListView( context );
			listView.setLayoutParams( ConstantParams
					.getFillParams( AbsListView.LayoutParams.class ) );
		}
		return listView;
	}

	@Override
	public AdapterView.OnItemClickListener getOnItemClickListener( )
	{
		if ( listener == null )
		{
			// The ListView's tag holds the row highlighted last. A new tap clears that row's
			// background before the tapped row turns green.
			listener = new AdapterView.OnItemClickListener( )
			{

				@Override
				public void onItemClick( AdapterView< ? > parent, View view,
						int position, long id )
				{
					ListView list = ( ListView ) parent;
					if ( list.getTag( ) != null )
					{
						( ( View ) list.getTag( ) ).setBackgroundDrawable( null );
					}
					list.setTag( view );
					view.setBackgroundColor( Color.GREEN );
				}
			};
		}
		return listener;
	}

	protected List< Map< String, String > > getValues( )
	{
		// Creates the list on demand so that getAdapter always passes a non-null list.
		if ( values == null )
		{
			values = new ArrayList< Map< String, String > >( );
		}
		return values;
	}

	public SimpleListView setAdapter( BaseAdapter adapter )
	{
		this.adapter = adapter;
		return this;
	}

	/**
	 * 设置布局
	 * 
	 * @param layout
	 * @return SimpleListView
	 */
	public SimpleListView setLayout( View layout )
	{
		this.layout = layout;
		// An id of 0 means no id name was set yet, so the lookup waits for setListView(String).
		if ( this.listViewId > 0 )
		{
			setListView( ( ListView ) layout.findViewById( listViewId ) );
		}
		return this;
	}

	/**
	 * 设置布局
	 * 
	 * @param layoutName
	 * @return SimpleListView
	 */
	public SimpleListView setLayout( String layoutName )
	{
		int layoutId = UiTool.getR( "layout", layoutName );
		return setLayout( LayoutInflater.from( context ).inflate( layoutId,
				null ) );
	}

	public SimpleListView setListView( ListView listView )
	{
		this.listView = listView;
		return this;
	}

	public SimpleListView setListView( String listViewName )
	{
		// The id is kept so that a later setLayout can find the list.
		this.listViewId = UiTool.getR( "id", listViewName );
		if ( this.layout != null )
		{
			setListView( ( ListView ) layout.findViewById( listViewId ) );
		}
		return this;
	}

	public SimpleListView setOnItemClickListener( AdapterView.OnItemClickListener listener )
	{
		this.listener = listener;
		return this;
	}

	public SimpleListView setValues( List< Map< String, String > > values )
	{
		this.values = values;
		return this;
	}
}
