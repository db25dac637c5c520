/*
 * Adapts grouped contact records to an expandable list, building every group header and child row
 * in code from the group and child view settings. Positions resolve through the HashList: getType
 * gives a group's label, getValues its records and getValue one record. The constructor reads the
 * settings and, for child style 242, prepares four background drawables shared by all rows, which
 * createItemBackground later picks between. getGroupView and getChildView build a view only when
 * no recycled one is passed in, then find its text and image views by fixed ids and refill them on
 * each call. Dp and sp sizes are converted to pixels through DensityHelper.
 */
package com.ai.ipu.mobile.common.contacts.helper;

import android.app.Activity;
import android.content.Context;
import android.graphics.PointF;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.TextView;

import com.ai.ipu.mobile.common.contacts.helper.TextDrawable.IBuilder;
import com.ai.ipu.mobile.common.contacts.setting.ChildViewSettings;
import com.ai.ipu.mobile.common.contacts.setting.ContactsSettings;
import com.ai.ipu.mobile.common.contacts.setting.GroupViewSettings;

/**
 * @Description: 支持拼音的通讯录的adapter
 */
public class PinyinExpandableListAdapter extends BaseExpandableListAdapter {

	/**
	 * Backing data read on every count, getter and view call; groups are indexed by position, and
	 * records by position within their group.
	 */
	HashList<String, ContactsRecord> contactsGroups;

	private Activity activity;
	/**
	 * These ids are given to views when rows are built and later passed to findViewById to recover
	 * those views from a recycled row, so they must differ from each other.
	 */
	private int groupTextViewId = 0x1001;
	private int childTextViewId = 0x1002;
	private int childImageViewId = 0x1003;

	private GroupViewSettings groupViewSettings;
	private ChildViewSettings childViewSettings;
	private ChildBackgroundView pressedBackground;
	private ChildBackgroundView normalBackground;

	private IBuilder textDrawableBuilder;
	private ChildBackgroundView normalLineBackground;
	private ChildBackgroundView pressedLineBackground;
	private DensityHelper densityHelper;
	/**
	 * Label shown in place of the "↑" group type in getGroupView.
	 */
	private String functionName;

	public PinyinExpandableListAdapter(Activity activity, HashList<String, ContactsRecord> contactsGroups, String filterCharName, ContactsSettings settings) {
		this.activity = activity;
		this.contactsGroups = contactsGroups;
		this.densityHelper = new DensityHelper(activity);
		this.groupViewSettings = settings.getGroupViewSettings();
		this.childViewSettings = settings.getChildViewSettings();
		// A null or empty filterCharName falls back to the fixed default label.
		if (TextUtils.isEmpty(filterCharName)) {
			this.functionName = "功能";
		} else {
			this.functionName = filterCharName;
		}

		// 带分隔线的背景样式
		if (242 == this.childViewSettings.getChildViewStyle()) {
			// Screen width in pixels fixes where the divider ends on the right.
			DisplayMetrics metrics = new DisplayMetrics();
			activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
			int width = metrics.widthPixels;

			// The left point converts the left margin from dp to pixels in the same way as the
			// right margin.
			PointF leftTop = new PointF(this.densityHelper.dip2px(this.childViewSettings.getDividerMarginLeft()),
					(this.densityHelper.dip2px(this.childViewSettings.getDividerHeight())));
			
			PointF rightBottom = new PointF(width - this.densityHelper.dip2px(this.childViewSettings.getDividerMarginRight()), // 实际画线段需要考虑左右边距
					(this.densityHelper.dip2px(this.childViewSettings.getDividerHeight())));

			// These four instances are shared by the state lists of every child row rather than
			// made per row; the line pair serves children that are not last in their group, and
			// the plain pair serves the last one.
			this.normalLineBackground = new ChildBackgroundView(leftTop, rightBottom);
			this.normalLineBackground.setBackgroundColor(this.childViewSettings.getChildViewNormalBgColor());
			this.normalLineBackground.setWithLine(true);
			this.normalLineBackground.setLineColor(this.childViewSettings.getDividerColor());

			this.pressedLineBackground = new ChildBackgroundView(leftTop, rightBottom);
			this.pressedLineBackground.setWithLine(true);
			this.pressedLineBackground.setBackgroundColor(this.childViewSettings.getChildViewPressedBgColor());
			this.pressedLineBackground.setLineColor(this.childViewSettings.getDividerColor());

			this.normalBackground = new ChildBackgroundView();
			this.normalBackground.setBackgroundColor(this.childViewSettings.getChildViewNormalBgColor());
			this.normalBackground.setWithLine(false);

			this.pressedBackground = new ChildBackgroundView();
			this.pressedBackground.setWithLine(false);
			this.pressedBackground.setBackgroundColor(this.childViewSettings.getChildViewPressedBgColor());
		}
	}

	/**
	 * Returns a badge drawable with the given text and color. The builder is created on the first
	 * call from the image background style (4082 gives round; 4081 and any other value give rect)
	 * and is then cached, so later calls reuse that shape.
	 */
	private Drawable buildTextDrawable(String text, int color) {
		if (this.textDrawableBuilder == null) {
			int imageViewBgStyle = this.childViewSettings.getImageViewBgStyle();
			if (4081 == imageViewBgStyle) {
				this.textDrawableBuilder = TextDrawable.builder().rect();
			} else if (4082 == imageViewBgStyle) {
				this.textDrawableBuilder = TextDrawable.builder().round();
			} else {
				this.textDrawableBuilder = TextDrawable.builder().rect();
			}
		}
		return textDrawableBuilder.build(text, color);
	}

	/**
	 * Builds a fresh state list for one row: the first entry matches while pressed, and the second
	 * only when the row is neither focused, selected nor pressed. A state list takes the first
	 * entry that matches, so the pressed entry must come first; a focused but unpressed row
	 * matches neither entry.
	 */
	private StateListDrawable createItemBackground(boolean isLastChild) {
		StateListDrawable stateList = new StateListDrawable();
		// 带分隔线的样式，最后一项不画线
		if (242 == this.childViewSettings.getChildViewStyle()) {
			if (isLastChild) {
				stateList.addState(new int[] { android.R.attr.state_pressed }, this.pressedBackground);
				stateList.addState(new int[] { -android.R.attr.state_focused, -android.R.attr.state_selected, -android.R.attr.state_pressed }, this.normalBackground);
			} else {
				stateList.addState(new int[] { android.R.attr.state_pressed }, this.pressedLineBackground);
				stateList.addState(new int[] { -android.R.attr.state_focused, -android.R.attr.state_selected, -android.R.attr.state_pressed }, this.normalLineBackground);
			}
		} else {
			// Styles other than 242 use plain color drawables, created anew on each call.
			stateList.addState(new int[] { android.R.attr.state_pressed }, new ColorDrawable(this.childViewSettings.getChildViewPressedBgColor()));
			stateList.addState(new int[] { -android.R.attr.state_focused, -android.R.attr.state_selected, -android.R.attr.state_pressed }, new ColorDrawable(this.childViewSettings.getChildViewNormalBgColor()));
		}
		return stateList;
	}

	/**
	 * Builds a child row: a horizontal or vertical LinearLayout of the configured height holding
	 * an optional image view followed by a text view, each tagged with an id so getChildView can
	 * find it.
	 */
	private View createChildView(int groupPosition, int childPosition, boolean isLastChild) {
		// add parent
		LinearLayout linearLayout = new LinearLayout(this.activity);
		AbsListView.LayoutParams linearParams = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, this.densityHelper.dip2px(this.childViewSettings.getChildViewHeight()));
		linearLayout.setLayoutParams(linearParams);
		linearLayout.setGravity(this.childViewSettings.getChildViewGravity());
		linearLayout.setOrientation(this.childViewSettings.getChildViewOrientation());

		// The image view is added only when images are enabled; getChildView checks the same flag
		// before looking it up by id.
		if (this.childViewSettings.isWithImage()) {
			ImageView imageView = new ImageView(this.activity);
			imageView.setId(this.childImageViewId);
			LayoutParams imageParams = new LayoutParams(this.densityHelper.dip2px(this.childViewSettings.getImageViewWidth()), this.densityHelper.dip2px(this.childViewSettings.getImageViewHeight()));
			imageParams.setMargins(this.densityHelper.dip2px(this.childViewSettings.getImageViewMarginLeft()), 0, this.densityHelper.dip2px(this.childViewSettings.getImageViewMarginRight()), 0);
			
			imageView.setContentDescription(this.childViewSettings.getImageViewDescription());
			linearLayout.addView(imageView, imageParams);
		}

		TextView textView = new TextView(this.activity);
		LayoutParams textParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		textParams.setMargins(this.densityHelper.dip2px(this.childViewSettings.getTextMarginLeft()), 0, this.densityHelper.dip2px(this.childViewSettings.getTextMarginRight()), 0);
		textView.setTextColor(this.childViewSettings.getTextColor());

		// The text size is converted from sp to pixels and then passed to setTextSize as pixels.
		textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, this.densityHelper.sp2px(this.childViewSettings.getTextSize()));
		textView.setId(this.childTextViewId);
		linearLayout.addView(textView, textParams);
		return linearLayout;
	}

	/**
	 * Builds a group header: a clickable LinearLayout in the configured background color holding
	 * one single-line text view tagged with groupTextViewId.
	 */
	private View createGroupView(Context context) {
		// parent view
		LinearLayout linearLayout = new LinearLayout(context);
		linearLayout.setGravity(this.groupViewSettings.getGroupViewGravity());
		linearLayout.setBackgroundColor(this.groupViewSettings.getGroupViewbgColor());
		linearLayout.setClickable(true);
		AbsListView.LayoutParams linearParams = new AbsListView.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		linearLayout.setLayoutParams(linearParams);
		// add textview to group
		TextView textView = new TextView(context);
		textView.setSingleLine(true);

		textView.setTextAppearance(context, this.groupViewSettings.getTextAppearance());
		// Color and size are set after setTextAppearance so they override any color or size the
		// appearance style defines.
		textView.setTextColor(this.groupViewSettings.getTextColor());
		textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, this.densityHelper.sp2px(this.groupViewSettings.getTextSize()));
		textView.setId(this.groupTextViewId);
		textView.setGravity(this.groupViewSettings.getTextGravity());
		LayoutParams textPrams = new LayoutParams(LayoutParams.MATCH_PARENT, this.densityHelper.dip2px(this.groupViewSettings.getTextViewHeight()));
		textPrams.setMargins(this.densityHelper.dip2px(this.groupViewSettings.getTextViewMarginLeft()), 0, this.densityHelper.dip2px(this.groupViewSettings.getTextViewMarginRight()), 0);

		linearLayout.addView(textView, textPrams);
		return linearLayout;
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		// Returns the ContactsRecord at that group and child position.
		return this.contactsGroups.getValue(groupPosition, childPosition);
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		// A child's id is its position within its group.
		return childPosition;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
		// Only a missing convertView causes a new row to be built; background, text and badge are
		// set on every call because a recycled row may still show another contact.
		if (convertView == null) {
			convertView = createChildView(groupPosition, childPosition, isLastChild);
		}
		// set background
		convertView.setBackgroundDrawable(createItemBackground(isLastChild));
		// set text
		TextView textView = (TextView) convertView.findViewById(this.childTextViewId);
		textView.setText(this.contactsGroups.getValue(groupPosition, childPosition).getValue());

		// set image
		if (this.childViewSettings.isWithImage()) {
			ImageView imageView = (ImageView) convertView.findViewById(this.childImageViewId);
			String name = this.contactsGroups.getValue(groupPosition, childPosition).getValue();
			// The badge shows the last character of the contact name, or nothing for an empty name.
			Drawable drawalbe = buildTextDrawable(TextUtils.isEmpty(name) ? "" : String.valueOf(name.charAt(name.length() - 1)), this.childViewSettings.getImageViewBgColor());
			imageView.setBackgroundDrawable(drawalbe);
		}
		return convertView;
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		// Child count is the size of the group's record list.
		return this.contactsGroups.getValues(groupPosition).size();
	}

	@Override
	public Object getGroup(int groupPosition) {
		return this.contactsGroups.getValues(groupPosition);
	}

	@Override
	public int getGroupCount() {
		// Group count is the number of group types held by the HashList.
		return this.contactsGroups.typeSize();
	}

	@Override
	public long getGroupId(int groupPosition) {
		// A group's id is its position.
		return groupPosition;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = createGroupView(this.activity);
		}

		String typeChar = this.contactsGroups.getType(groupPosition);
		// A group whose type is "↑" shows functionName; every other type is shown as stored.
		if ("↑".equals(typeChar)) {
			typeChar = this.functionName;
		}
		TextView textView = (TextView) convertView.findViewById(this.groupTextViewId);
		textView.setText(typeChar);
		return convertView;
	}

	@Override
	public boolean hasStableIds() {
		return true;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		// Every child row can be selected.
		return true;
	}

}
