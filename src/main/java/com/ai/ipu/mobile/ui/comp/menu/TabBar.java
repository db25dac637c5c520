/*
 * Builds a tab host in code from a list of content views, with the tab strip above or below the
 * content and optionally inside a horizontal scroller. The constructor lays out the views, calls
 * setup, then adds the content views. setTabBarItem must follow: it creates one tab per item,
 * gives each its unselected style, and installs a change listener that restyles the entering and
 * leaving tabs and updates currentTab. The overridden setCurrentTab plays enter and exit
 * animations chosen by comparing the new index with currentTab, and setGesture lets a swipe on any
 * content view move one tab left or right.
 */
package com.ai.ipu.mobile.ui.comp.menu;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.Display;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TabHost;
import android.widget.TabWidget;
import android.widget.TextView;

import com.ai.ipu.mobile.ui.anim.AnimationManager;
import com.ai.ipu.mobile.ui.anim.AnimationTool;

public class TabBar extends TabHost
{
	/**
	 * setupLayout compares these with barPosition: only 0 puts the bar on top, and any other value
	 * puts it below the content.
	 */
	public static final int BAR_TOP = 0;
	public static final int BAR_BOTTOM = 1;

	/**
	 * Type codes for setAnimation(int); other values keep the previous animations but still turn
	 * animation on.
	 */
	public static final int ANIM_LEFT_RIGHT = 1;
	public static final int ANIM_SHUT_OPEN = 2;
	public static final int ANIM_ALPHA = 3;

	/**
	 * Receives the new tab index after the tab styles and currentTab have been updated.
	 */
	public static abstract class OnTabBarChangeListener
	{
		public abstract void onTabBarChanged(int index);
	}

	/**
	 * Describes one tab: its bar type picks the indicator built in setTabBarItem, and the in and
	 * out values style the tab when it is entered or left. A colour of 0 or a null drawable means
	 * unset.
	 */
	public static class TabBarItem
	{
		public interface OnTabBarItemListener
		{
			void onTabBarItemClick(View view, int index);
		}

		private OnTabBarItemListener tabBarItemListener;

		/**
		 * Bar type codes matched by the switches in setTabBarItem; the constructor used fixes the
		 * type.
		 */
		public static final int TEXT_BAR = 1;
		public static final int ICON_BAR = 2;
		public static final int TEXT_ICON_BAR = 3;
		public static final int DEFINE_BAR = 4;
		private int barType;
		private String text;
		private int inTextColor = 0;
		private int outTextColor = 0;
		private Drawable inIcon;
		private Drawable outIcon;
		private Drawable icon;
		
		private Drawable inBackgroundDrawable;
		private Drawable outBackgroundDrawable;
		private int inBackgroundColor = 0;
		private int outBackgroundColor = 0;
		private View itemLayout;

		public TabBarItem(String text)
		{
			this.text = text;
			this.barType = 1;
		}

		public TabBarItem(Drawable icon)
		{
			this.icon = icon;
			this.barType = 2;
		}

		public TabBarItem(String text, Drawable icon)
		{
			this.text = text;
			this.icon = icon;
			this.barType = 3;
		}

		/**
		 * The custom view must contain views with the android icon and title ids, because
		 * setTabBarItem fills those with the icon and text.
		 */
		public TabBarItem(String text, Drawable icon, View v) {
			this.text = text;
			this.icon = icon;
			this.itemLayout = v;
			this.barType = 4;
		}

		public int getBarType() {
			return this.barType;
		}

		public Drawable getIcon() {
			return this.icon;
		}

		public int getInBackgroundColor() {
			return this.inBackgroundColor;
		}

		public Drawable getInBackgroundDrawable() {
			return this.inBackgroundDrawable;
		}

		public Drawable getInIcon() {
			return this.inIcon;
		}

		public int getInTextColor() {
			return this.inTextColor;
		}

		public View getItemLayout() {
			return this.itemLayout;
		}

		public int getOutBackgroundColor() {
			return this.outBackgroundColor;
		}

		public Drawable getOutBackgroundDrawable() {
			return this.outBackgroundDrawable;
		}

		public Drawable getOutIcon() {
			return this.outIcon;
		}

		public int getOutTextColor() {
			return this.outTextColor;
		}

		public OnTabBarItemListener getTabBarItemListener() {
			return this.tabBarItemListener;
		}

		public String getText() {
			return this.text;
		}

		/**
		 * The in colour applies when the tab is entered and the out colour when it is left; a
		 * colour takes precedence over a background drawable when both are set.
		 */
		public TabBarItem setBackgroundColor(int in, int out) {
			this.inBackgroundColor = in;
			this.outBackgroundColor = out;
			return this;
		}

		public TabBarItem setBackgroundDrawable(Drawable in, Drawable out)
		{
			this.inBackgroundDrawable = in;
			this.outBackgroundDrawable = out;
			return this;
		}

		public TabBarItem setIcon(Drawable in, Drawable out)
		{
			this.inIcon = in;
			this.outIcon = out;
			return this;
		}

		public void setTabBarItemListener(OnTabBarItemListener listener) {
			this.tabBarItemListener = listener;
		}

		public TabBarItem setTextColor(int inColor, int outColor)
		{
			this.inTextColor = inColor;
			this.outTextColor = outColor;
			return this;
		}
	}

	private Context context;
	/**
	 * Tab i shows contents[i % contents.length]; the same array drives the animations and
	 * gestures.
	 */
	private View[] contents;
	private FrameLayout contentLayout;
	private TabWidget tabWidget;
	/**
	 * Screen width in pixels, read once in setupLayout; the swipe threshold is a seventh of it.
	 */
	private int screenWidth;
	private OnTabChangeListener tabChangeListener;
	private OnTabBarChangeListener tabBarChangeListener;
	private int barPosition = 0;
	private boolean scrollable = false;
	/**
	 * Index of the tab last shown, updated only by the tab change listener. setCurrentTab reads it
	 * before that listener runs, to choose the animation direction.
	 */
	private int currentTab = 0;
	private Animation inBackwardAnimation;
	private Animation inForwardAnimation;
	private Animation outForwardAnimation;
	private Animation outBackwardAnimation;

	private boolean animationEnabled = false;

	/**
	 * Zero until setTabBarItem runs, so a forward swipe cannot move to another tab before tabs
	 * exist.
	 */
	private int tabCount ;

	public TabBar(Context context, View[] contents) {
		super(context, null);
		this.context = context;
		// setupLayout must come first, because it creates contentLayout, into which setContents
		// adds the views.
		setupLayout();
		setContents(contents);
	}

	public TabBar(Context context, View[] contents, boolean scrollable, int position) {
		super(context, null);
		this.context = context;
		// Both are set before setupLayout, which reads them to decide on the scroller and the bar
		// order.
		this.scrollable = scrollable;
		this.barPosition = position;
		setupLayout();
		setContents(contents);
	}

	// A horizontal swipe longer than a seventh of the screen width switches to the neighbouring tab
	GestureDetector flingDetector = new GestureDetector(new GestureDetector.SimpleOnGestureListener() {
		public boolean onFling(MotionEvent event1, MotionEvent event2, float velocityX, float velocityY) {
			int toTab = currentTab;
			if ((event1 == null) || (event2 == null))
				return super.onFling(event1, event2, velocityX, velocityY);
			// A finger moving right to left by more than the threshold (over 154 pixels on a
			// 1080-pixel screen) selects the next tab, and the opposite direction selects the
			// previous one. The first and last tabs are not passed.
			if (event1.getX() - event2.getX() > screenWidth / 7) {
				if (toTab < tabCount - 1)
					TabBar.this.setCurrentTab(toTab + 1);
			}
			else if ((event2.getX() - event1.getX() > screenWidth / 7) && (toTab > 0)) {
				TabBar.this.setCurrentTab(toTab - 1);
			}

			return super.onFling(event1, event2, velocityX, velocityY);
		}
	});

	private void setupLayout()
	{
		// The context must be an Activity, or this cast fails.
		Display display = ((Activity) this.context).getWindowManager().getDefaultDisplay();
		this.screenWidth = display.getWidth();

		LinearLayout layout = new LinearLayout(this.context);
		layout.setLayoutParams(new LinearLayout.LayoutParams(-1, -1));
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.setGravity(Gravity.TOP);

		LinearLayout.LayoutParams tabsParams = new LinearLayout.LayoutParams(-1, -2);
		// Weights 2 and 23 split the height between the tab strip and the content; the scroller
		// variant below uses weight 1 instead.
		tabsParams.weight = 2.0F;
		this.tabWidget = new TabWidget(this.context);
		// TabHost.setup looks up these two android ids, so both views must carry them and be
		// attached before setup is called.
		this.tabWidget.setId(android.R.id.tabs);
		this.tabWidget.setLayoutParams(tabsParams);

		LinearLayout.LayoutParams contentParams = new LinearLayout.LayoutParams(-1, -1);
		contentParams.weight = 23.0F;
		this.contentLayout = new FrameLayout(this.context);
		this.contentLayout.setId(android.R.id.tabcontent);
		this.contentLayout.setLayoutParams(contentParams);

		View indicator = this.tabWidget;
		if (this.scrollable) {
			LinearLayout.LayoutParams scrollviewParems = new LinearLayout.LayoutParams(-1, -2);
			scrollviewParems.weight = 1.0F;
			HorizontalScrollView scroller = new HorizontalScrollView(this.context);
			indicator = scroller;
			scroller.setLayoutParams(scrollviewParems);
			scroller.setFillViewport(true);
			scroller.setHorizontalScrollBarEnabled(false);
			scroller.setVerticalScrollBarEnabled(false);
			scroller.addView(this.tabWidget);
		}
		if (this.barPosition == 0) {
			layout.addView(indicator);
			layout.addView(this.contentLayout);
		} else {
			layout.addView(this.contentLayout);
			layout.addView(indicator);
		}addView(layout);

		// Must come after addView(layout) so that setup can find the tab widget and the content
		// frame.
		setup();
	}

	private void setContents(View[] contents) {
		for (int i = 0; i < contents.length; i++) {
			View view = contents[i];

			// Views without ids get one from their hash code; setTabBarItem reads each view's id
			// back to find each tab's content.
			if (view.getId() < 0)
				view.setId(Math.abs(view.hashCode()));
			this.contentLayout.addView(view);
		}
		// Kept after the ids are assigned, for setTabBarItem, the animations and the gestures.
		this.contents = contents;
	}

	public View createTabCndicator() {
		return null;
	}

	public FrameLayout getFrameLayout() {
		return this.contentLayout;
	}

	public TabWidget getTabWidget() {
		return this.tabWidget;
	}

	public void initAnimation()
	{
		this.inBackwardAnimation = AnimationUtils.makeInAnimation(this.context, false);
		this.inForwardAnimation = AnimationUtils.makeInAnimation(this.context, true);
		this.outForwardAnimation = AnimationUtils.makeOutAnimation(this.context, true);
		this.outBackwardAnimation = AnimationUtils.makeOutAnimation(this.context, false);
	}
	/**
	 * TabHost ignores a request for the tab it already shows, so when index is current this first
	 * moves to some other tab; the final call then fires the change listener and restyles the tab.
	 * For example, with current tab 0 and three tabs it goes to 1, then back to 0. It calls the
	 * base method, so no animation plays.
	 */
	public void initCurrentTab(int index) {
		if (getCurrentTab() == index) {
			TabWidget tab = getTabWidget();
			int count = tab.getChildCount();
			for (int i = 0; i < count; i++) {
				if (i != index) {
					super.setCurrentTab(i);
					break;
				}
			}
		}
		super.setCurrentTab(index);
	}

	public void setAnimation(int type) {
		// Each type sets all four animations, which setCurrentTab chooses between by direction.
		switch (type) {
		case 1: 
			this.inBackwardAnimation = AnimationTool.createInLeft();
			this.inForwardAnimation = AnimationTool.createInRight();
			this.outForwardAnimation = AnimationTool.createOutLeft();
			this.outBackwardAnimation = AnimationTool.createOutRight();
			break;
		case 2: 
			this.inBackwardAnimation = AnimationTool.createOpen();
			this.inForwardAnimation = AnimationTool.createOpen();
			this.outForwardAnimation = AnimationTool.createShut();
			this.outBackwardAnimation = AnimationTool.createShut();
			break;
		case 3: 
			this.inBackwardAnimation = AnimationTool.createInAlpha();
			this.inForwardAnimation = AnimationTool.createInAlpha();
			this.outForwardAnimation = AnimationTool.createOutAlpha();
			this.outBackwardAnimation = AnimationTool.createOutAlpha();
		}

		this.animationEnabled = true;
	}

	public void setAnimation(Animation inAnim, Animation outAnim) {
		// The same animation is used for both directions.
		setAnimation(inAnim, inAnim, outAnim, outAnim);
	}

	public void setAnimation(Animation inBack, Animation inForward, Animation outForward, Animation outBack)
	{
		this.inBackwardAnimation = inBack;
		this.inForwardAnimation = inForward;
		this.outForwardAnimation = outForward;
		this.outBackwardAnimation = outBack;
		this.animationEnabled = true;
	}

	public void setCurrentTab(int index)
	{
		// Animations run only when the global switch, this bar's flag, a real change of tab and a
		// shown view all hold; otherwise the tab changes without animation.
		if ((AnimationManager.isAnimation()) && (this.animationEnabled) && (index != this.currentTab) && (getCurrentView() != null))
		{
			Animation in = null;
			Animation out = null;
			// A higher index uses the forward pair and a lower one the backward pair; for example,
			// moving from tab 1 to tab 3 plays the forward pair.
			if (index > this.currentTab) {
				out = this.outForwardAnimation;
				in = this.inForwardAnimation;
			} else if (index < this.currentTab) {
				out = this.outBackwardAnimation;
				in = this.inBackwardAnimation;
			}

			// The modulo maps a tab index onto the content views, as setTabBarItem does.
			if (getCurrentView() != this.contents[(index % this.contents.length)]) {
				getCurrentView().startAnimation(out);
				this.contents[(index % this.contents.length)].startAnimation(in);
			} else {
				getCurrentView().startAnimation(out);
				this.contents[(index % this.contents.length)].startAnimation(in);
			}
		}
		// The base call swaps the content and fires the change listener, which then updates
		// currentTab.
		super.setCurrentTab(index);
	}

	public void setGesture(boolean b) {
		int length;
		int i;
		if (b) {
			// Applies only to the views held now, and replaces any touch listener already set on
			// them.
			length = this.contents.length;
			for (i = 0; i < length; i++) {
				View view = this.contents[i];
				// Each content view's touches go to the fling detector; the touch-down of a
				// non-clickable view is also consumed so the rest of the gesture arrives.
				view.setOnTouchListener(new OnTouchListener()
				{
					public boolean onTouch(View v, MotionEvent event)
					{
						boolean handled = TabBar.this.flingDetector.onTouchEvent(event);
						return handled || (event.getAction() == MotionEvent.ACTION_DOWN && !v.isClickable());
					}
				});
			}
		}
		else {
			// Clears every content view's touch listener, including any set elsewhere.
			length = this.contents.length;
			for (i = 0; i < length; i++)
				this.contents[i].setOnTouchListener(null);
		}
	}

	public void setIsAnimation(boolean animation)
	{
		this.animationEnabled = animation;
		// Default AnimationUtils animations are created only when none exist, so animations set
		// through setAnimation are kept.
		if ((animation) && (this.inBackwardAnimation == null))
			initAnimation();
	}

	public void setOnTabBarChangedListener(OnTabBarChangeListener listener) {
		this.tabBarChangeListener = listener;
	}

	public TabBar setTabBarBackgroundColor(int color) {
		getTabWidget().setBackgroundColor(color);
		return this;
	}

	public void setTabBarItem(TabBarItem[] items)
	{
		// Tab i gets its index as text for its tag, which the change listener parses back into an
		// index.
		this.tabCount = items.length; 
		TabHost.TabSpec tabSpec = null;
		for (int i = 0; i < this.tabCount; i++)
		{
			TabBarItem item = items[i];
			// Uses the id each content view holds after setContents.
			int id = this.contents[(i % this.contents.length)].getId();
			// Type 1 gives a text indicator, 3 text and an icon, 2 an icon only, and 4 the custom
			// view.
			switch (item.getBarType()) {
			case 1: 
				tabSpec = newTabSpec(String.valueOf(i)).setIndicator(item.getText()).setContent(id);
				break;
			case 3: 
				tabSpec = newTabSpec(String.valueOf(i)).setIndicator(item.getText(), item.getIcon()).setContent(id);
				break;
			case 2: 
				tabSpec = newTabSpec(String.valueOf(i)).setIndicator(null, item.getIcon()).setContent(id);
				break;
			case 4:
				// A custom view keeps any existing tag; otherwise it is tagged with the tab index.
				if (item.getItemLayout().getTag() == null) {
					item.getItemLayout().setTag(String.valueOf(i));
				}
				tabSpec = newTabSpec(String.valueOf(i)).setIndicator(item.getItemLayout()).setContent(id);
			}

			addTab(tabSpec);
			// Relies on the tab widget's children following addTab order, so child i is the tab
			// just added.
			View tabView = this.tabWidget.getChildAt(i);
			ImageView iconView;
			switch (item.getBarType())
			{
			case 3: 
				iconView = (ImageView)tabView.findViewById(android.R.id.icon);
				// Limits the icon to half the tab height; this reads the layout params height,
				// which may be a size constant rather than pixels, and then no limit is set.
				int height = tabView.getLayoutParams().height;
				iconView.setAdjustViewBounds(true);
				if (height > 0)
					iconView.setMaxHeight(height / 2);
				break;
			case 4:
				// The custom view's own icon and title views receive the item's icon and text.
				ImageView itemIconView = (ImageView)tabView.findViewById(android.R.id.icon);
				itemIconView.setImageDrawable(item.getIcon());
				TextView itemTextView = (TextView)tabView.findViewById(android.R.id.title);
				itemTextView.setText(item.getText());
			}

			// Every tab starts in its out style, including the one shown first; the in style
			// applies only on a later change.
			if (item.getOutTextColor() != 0) {
				TextView textView = (TextView)tabView.findViewById(android.R.id.title);
				textView.setTextColor(item.getOutTextColor());
			}
			if (item.getOutBackgroundColor() != 0) {
				tabView.setBackgroundColor(item.getOutBackgroundColor());
			}
			else if (item.getOutBackgroundDrawable() != null) {
				tabView.setBackgroundDrawable(item.getOutBackgroundDrawable());
			}

			LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams)tabView.getLayoutParams();
			// Negative side margins of 3 pixels pull each tab into its neighbours, closing gaps
			// between tab backgrounds.
			lp.leftMargin = -3;
			lp.rightMargin = -3;
			tabView.setLayoutParams(lp);
		}

		// On each tab change, styles the entering tab from inItem and the leaving tab (found
		// through the old currentTab) from outItem, then updates currentTab and notifies the
		// listeners. The styling must happen before currentTab is updated, because the leaving tab
		// is read from it.
		this.tabChangeListener = new TabHost.OnTabChangeListener()
		{
			public void onTabChanged(String tabId) {
				int index = Integer.parseInt(tabId);
				TabBarItem inItem = items[index];
				TabBarItem outItem = items[TabBar.this.currentTab];

				View inTabView = TabBar.this.tabWidget.getChildAt(index);
				View outTabView = TabBar.this.tabWidget.getChildAt(TabBar.this.currentTab);

				TextView inTextView = (TextView)inTabView.findViewById(android.R.id.title);
				ImageView inIconView = (ImageView)inTabView.findViewById(android.R.id.icon);
				TextView outTextView = (TextView)outTabView.findViewById(android.R.id.title);
				ImageView outIconView = (ImageView)outTabView.findViewById(android.R.id.icon);

				if (inItem.getInTextColor() != 0) {
					inTextView.setTextColor(inItem.getInTextColor());
				}
				if (outItem.getOutTextColor() != 0) {
					outTextView.setTextColor(outItem.getOutTextColor());
				}
				if (inItem.getInIcon() != null) {
					inIconView.setImageDrawable(inItem.getInIcon());
				}
				if (outItem.getOutIcon() != null) {
					outIconView.setImageDrawable(outItem.getOutIcon());
				}
				if (inItem.getInBackgroundColor() != 0) {
					inTabView.setBackgroundColor(inItem.getInBackgroundColor());
				}
				else if (inItem.getInBackgroundDrawable() != null) {
					inTabView.setBackgroundDrawable(inItem.getInBackgroundDrawable());
				}
				if (outItem.getOutBackgroundColor() != 0) {
					outTabView.setBackgroundColor(outItem.getOutBackgroundColor());
				}
				else if (outItem.getOutBackgroundDrawable() != null) {
					outTabView.setBackgroundDrawable(outItem.getOutBackgroundDrawable());
				}
				TabBar.this.currentTab = TabBar.this.getCurrentTab();
				if (TabBar.this.tabBarChangeListener != null) {
					TabBar.this.tabBarChangeListener.onTabBarChanged(index);
				}
				// The item's own listener is called last, with contents[index] and the new index.
				if (inItem.getTabBarItemListener() != null)
					inItem.getTabBarItemListener().onTabBarItemClick(TabBar.this.contents[index], index);
			}
		};
		setOnTabChangedListener(this.tabChangeListener);
	}

	public TabBar setTabBarSetPadding(int left, int top, int right, int bottom)
	{
		// Only tabs that already exist are padded, so this must follow setTabBarItem.
		int count = this.tabWidget.getChildCount();
		for (int i = 0; i < count; i++) {
			View tabView = this.tabWidget.getChildAt(i);
			tabView.setPadding(left, top, right, bottom);
		}
		return this;
	}
}
