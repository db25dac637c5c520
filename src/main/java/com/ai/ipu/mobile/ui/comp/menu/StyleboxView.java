/*
 * Shows a grid of icon-and-title tiles, where each tile is its own view and passes taps and long
 * presses to an optional listener. Each StyleboxItem builds an image with a title below it when
 * constructed, and wires the image's click and long-click to its listener. The grid's own item
 * click and long-click become performClick and performLongClick on that image, so both paths reach
 * the same listener. The grid keeps the tiles in an array that add and remove replace, and each
 * change sets a new adapter over the new array so the grid redraws.
 */
package com.ai.ipu.mobile.ui.comp.menu;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.Display;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ai.ipu.mobile.util.IpuMobileUtility;

public class StyleboxView extends GridView
{
    /**
     * Backing array shown by the adapter; addItem and removeItem build a new array and a new
     * adapter instead of changing this one in place.
     */
    private StyleboxItem[] items;
    /**
     * Only createLayout reads this, and nothing in the class changes it, so the grid has four
     * columns.
     */
    private int columns = 4;
    
    /**
     * A tile that places an image above a centred title. It must be built with an Activity context
     * for setImageBackground to work, because both overloads cast the context to Activity.
     */
    public static class StyleboxItem extends RelativeLayout
    {
        public interface OnStyleboxItemListener
        {
            abstract public void onStyleboxItemClick(View view);

            abstract public void onStyleboxItemLongClick(View longclick);
        }
        private ImageView image;
        private TextView text;
        private Drawable drawable;
        private String title;
        private Context context;
        private OnStyleboxItemListener listener;
        /**
         * Swaps the image background between pressedDrawable and normalDrawable. It only receives
         * events after setImageBackground(Drawable, Drawable) attaches a touch listener, and both
         * drawables are null until then.
         */
        private GestureDetector touchDetector;
        private Drawable pressedDrawable;
        private Drawable normalDrawable;
        /**
         * Used as the image's view id so the title can be laid out below it; it holds the resource
         * id or the drawable's hash code.
         */
        private int itemId;

        public StyleboxItem(Context context, int resId, String text)
        {
            super(context);
            // Show-press and tap-up show the pressed background, and a confirmed single tap or a
            // long press restores the normal one. Returning true here does not stop the click,
            // because the touch listener ignores the detector's result.
            this.touchDetector = new GestureDetector(
                    new GestureDetector.SimpleOnGestureListener()
                    {
                        @Override
                        public void onLongPress(MotionEvent e)
                        {
                            StyleboxItem.this.image.setBackgroundDrawable(StyleboxItem.this.normalDrawable);
                        }

                        @Override
                        public void onShowPress(MotionEvent e)
                        {
                            StyleboxItem.this.image.setBackgroundDrawable(StyleboxItem.this.pressedDrawable);
                        }

                        @Override
                        public boolean onSingleTapConfirmed(MotionEvent e)
                        {
                            StyleboxItem.this.image.setBackgroundDrawable(StyleboxItem.this.normalDrawable);
                            return true;
                        }

                        @Override
                        public boolean onSingleTapUp(MotionEvent e)
                        {
                            StyleboxItem.this.image.setBackgroundDrawable(StyleboxItem.this.pressedDrawable);
                            return true;
                        }
                    });
            this.context = context;
            // The resource id also becomes the image id, so two tiles built from the same resource
            // share an image id.
            this.drawable = context.getResources().getDrawable(resId);
            this.itemId = resId;
            this.title = text;
            // Must run last, after context, drawable, itemId and title are set, because it builds
            // the child views from them.
            bindClickListeners();
        }

        public StyleboxItem(Context context, Drawable drawable, String text)
        {
            super(context);
            this.touchDetector = new GestureDetector(new GestureDetector.SimpleOnGestureListener() {
                @Override
                public void onLongPress(MotionEvent e) {
                    StyleboxItem.this.image.setBackgroundDrawable(StyleboxItem.this.normalDrawable);
                }

                @Override
                public void onShowPress(MotionEvent e) {
                    StyleboxItem.this.image.setBackgroundDrawable(StyleboxItem.this.pressedDrawable);
                }

                @Override
                public boolean onSingleTapConfirmed(MotionEvent e) {
                    StyleboxItem.this.image.setBackgroundDrawable(StyleboxItem.this.normalDrawable);
                    return true;
                }

                @Override
                public boolean onSingleTapUp(MotionEvent e) {
                    StyleboxItem.this.image.setBackgroundDrawable(StyleboxItem.this.pressedDrawable);
                    return true;
                }
            });
            this.context = context;
            this.drawable = drawable;
            // With no resource id available, the drawable's hash code becomes the image id that
            // the title's below-rule points at.
            this.itemId = drawable.hashCode();
            this.title = text;
            bindClickListeners();
        }

        private StyleboxItem buildLayout()
        {
            // -2 is WRAP_CONTENT; the tile uses AbsListView params because the grid is its parent.
            AbsListView.LayoutParams lp = new AbsListView.LayoutParams(-2, -2);
            setLayoutParams(lp);

            this.image = new ImageView(this.context);
            RelativeLayout.LayoutParams paramsImg = new RelativeLayout.LayoutParams(-2, -2);
            // Rule 14 is CENTER_HORIZONTAL, which centres the image across the tile.
            paramsImg.addRule(14);
            paramsImg.addRule(6);
            this.image.setId(this.itemId);
            this.image.setImageDrawable(this.drawable);
            addView(this.image, paramsImg);

            this.text = new TextView(this.context);
            this.text.setText(this.title);
            this.text.setTextSize(18.0F);
            // Gravity 17 is CENTER, which centres the text within its own bounds.
            this.text.setGravity(17);
            RelativeLayout.LayoutParams paramsTitle = new RelativeLayout.LayoutParams(-2, -2);
            // Rule 3 is BELOW, anchored on the image id set above; the title is also centred
            // horizontally.
            paramsTitle.addRule(3, this.itemId);
            paramsTitle.addRule(14);
            paramsTitle.addRule(8);
            addView(this.text, paramsTitle);
            return this;
        }

        private void bindClickListeners()
        {
            // The layout is built first so that image exists before the listeners are attached to
            // it.
            buildLayout();
            this.image.setOnClickListener(new View.OnClickListener()
            {
                public void onClick(View view)
                {
                    // The listener is read at click time, so one set after construction still
                    // takes effect; with no listener the click is dropped.
                    if (StyleboxItem.this.getOnStyleboxItemListener() != null)
                        StyleboxItem.this.getOnStyleboxItemListener().onStyleboxItemClick(view);
                }
            });
            this.image.setOnLongClickListener(new View.OnLongClickListener()
            {
                public boolean onLongClick(View view)
                {
                    if (StyleboxItem.this.getOnStyleboxItemListener() != null) {
                        StyleboxItem.this.getOnStyleboxItemListener().onStyleboxItemLongClick(view);
                    }
                    // The long press is always reported as handled, even with no listener, so a
                    // normal click does not follow it.
                    return true;
                }
            });
        }

        public ImageView getImageView() {
            return this.image;
        }

        public OnStyleboxItemListener getOnStyleboxItemListener() {
            return this.listener;
        }

        /**
         * Sets a background resource and caps the image height at a quarter of the display width,
         * matching the four columns: on a 1080-pixel-wide screen the cap is 270 pixels.
         */
        public StyleboxItem setImageBackground(int resId) {
            Display display = ((Activity) this.context).getWindowManager().getDefaultDisplay();
            int CurWidth = display.getWidth();

            this.image.setClickable(true);
            this.image.setBackgroundResource(resId);
            this.image.setAdjustViewBounds(true);
            this.image.setMaxHeight(CurWidth / 4);

            return this;
        }

        /**
         * Applies the same height cap as the resource overload, but keeps both drawables for the
         * gesture detector and shows the normal one first. The touch listener installed here is
         * what makes the pressed state appear.
         */
        public StyleboxItem setImageBackground(Drawable pressedDrawable, Drawable normalDrawable) {
            Display display = ((Activity) this.context).getWindowManager().getDefaultDisplay();
            int CurWidth = display.getWidth();
            this.image.setAdjustViewBounds(true);
            this.image.setMaxHeight(CurWidth / 4);
            this.image.setBackgroundDrawable(normalDrawable);
            this.pressedDrawable = pressedDrawable;
            this.normalDrawable = normalDrawable;

            // Touch events only feed the detector; returning false lets click handling continue
            this.image.setOnTouchListener(new View.OnTouchListener()
            {
                public boolean onTouch(View view, MotionEvent event) {
                    touchDetector.onTouchEvent(event);
                    return false;
                }
            });
            return this;
        }

        public void setOnStyleboxItemListener(OnStyleboxItemListener listener) {
            this.listener = listener;
        }

        public StyleboxItem setTextColor(int color) {
            // Zero counts as no colour, so fully transparent black cannot be set this way.
            if (color != 0) {
                this.text.setTextColor(color);
            }
            return this;
        }

        public StyleboxItem setTextSize(int size) {
            // Sizes of zero or less are ignored, which leaves the previous size (18 by default).
            if (size > 0) {
                this.text.setTextSize(size);
            }
            return this;
        }
    }

    /**
     * Hands the grid the tile views themselves; convertView is never used, so each position always
     * shows the same view object.
     */
    private class StyleboxAdapter extends BaseAdapter
    {
        private StyleboxItem[] items;

        public StyleboxAdapter(StyleboxView.StyleboxItem[] items)
        {
            this.items = items;
        }

        public int getCount() {
            return this.items.length; }


        public Object getItem(int position) {
            return this.items[position];
        }

        public long getItemId(int position)
        {
            // Out-of-range or null positions give -1. Otherwise the result is the tile's own view
            // id, not the image id set in buildLayout.
            if ((position < 0) || (position >= getCount()) || (this.items[position] == null)) {
                return -1L;
            }
            return this.items[position].getId();
        }

        public View getView(int position, View convertView, ViewGroup parent) {
            return this.items[position];
        }
    }

    /**
     * The array is kept as given and shown by the adapter that initView sets. It must not be null,
     * because the adapter, addItem and removeItem read its length.
     */
    public StyleboxView(Context context, StyleboxItem[] items)
    {
        super(context);
        this.items = items;
        initView();
    }

    private void initView() {
        createLayout();
        // A tap on a grid cell is relayed to the tile's image, so the same listener runs whether
        // the image itself or the cell was tapped.
        super.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                StyleboxView.this.items[position].getImageView().performClick();
            }
        });
        super.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener()
        {
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                // Returns the image's long-click result, which the listener from
                // bindClickListeners makes true.
                return StyleboxView.this.items[position].getImageView().performLongClick();
            }
        });
    }

    public void addItem(StyleboxItem item) {
        // Copies the tiles into an array one slot longer and appends the new one; for example,
        // three tiles become four with the new tile at index 3. A new adapter is then set so the
        // grid shows it.
        StyleboxItem[] temp = new StyleboxItem[this.items.length + 1];
        for (int index = 0; index < this.items.length; index++) {
            temp[index] = this.items[index];
        }
        temp[this.items.length] = item;
        this.items = temp;
        super.setAdapter(new StyleboxAdapter(this.items));
    }

    public StyleboxView createLayout() {
        // -1 is MATCH_PARENT and stretch mode 2 is STRETCH_COLUMN_WIDTH, so the columns share the
        // width left after the 20-pixel padding and spacing. Gravity 17 centres the grid content.
        super.setLayoutParams(new AbsListView.LayoutParams(-1, -1));
        super.setNumColumns(this.columns);
        super.setStretchMode(2);
        super.setGravity(17);
        super.setPadding(20, 20, 20, 0);
        super.setHorizontalSpacing(20);
        super.setVerticalSpacing(20);
        // Returns this for chaining, although the constructor already calls it.
        super.setAdapter(new StyleboxAdapter(this.items));
        return this;
    }

    public int getItemPosition(ImageView view) {
        int position = 0;
        // Matches by identity against each tile's image view; the scan does not stop early, so a
        // later match wins.
        for (int index = 0; index < this.items.length; index++) {
            if (this.items[index].getImageView() == view) {
                position = index;
            }
        }
        return position;
    }

    public void removeItem(int position) {
        // Removal shifts later tiles left by one: for tiles A, B, C and position 1, the new array
        // is A, C. A position at or past the end reports an error and changes nothing.
        if (position < this.items.length) {
            StyleboxItem[] temp = new StyleboxItem[this.items.length - 1];
            for (int index = 0; index < this.items.length - 1; index++) {
                if (index < position)
                    temp[index] = this.items[index];
                else
                    temp[index] = this.items[(index + 1)];
            }
            this.items = temp;
            super.setAdapter(new StyleboxAdapter(this.items));
        } else {
            IpuMobileUtility.error("传入的值非法！");
        }}
}
