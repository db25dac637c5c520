/*
 * Supplies the template for building a ListView: build asks the subclass for the list, then for
 * its adapter and item-click listener, attaches both, and returns whatever getParentView gives for
 * the list.
 */
package com.ai.ipu.mobile.ui.build.view.listview;

import android.content.Context;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.ai.ipu.mobile.ui.build.view.ViewBuilder;

public abstract class ListViewBuilder extends ViewBuilder
{

	public ListViewBuilder( Context context )
	{
		super( context );
	}

	@Override
	public View build( )
	{
		ListView listView = getListView( );
		// Each abstract getter runs once per build, in the order list, adapter, listener.
		listView.setAdapter( getAdapter( ) );
		listView.setOnItemClickListener( getOnItemClickListener( ) );
		return getParentView( listView );
	}

	public abstract BaseAdapter getAdapter( );

	public abstract ListView getListView( );

	public abstract AdapterView.OnItemClickListener getOnItemClickListener( );

}
