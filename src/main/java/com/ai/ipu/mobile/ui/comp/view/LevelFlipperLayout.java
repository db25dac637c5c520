/*
 * Stacks child views in one frame and shows one at a time, grouped into a tree of levels named by
 * paths whose segments are joined with "@@". In flipperTree, each level maps a key either to a
 * nested level or, for a view, to the shared lock object, and views are found again by their tag.
 * A separate map, visibleStates, marks each entry under the key path@@key. showNext, showPrevious,
 * switchFlipper and showView move that mark within a level, then call showChildAt to change the
 * real child visibility. Flings act on currPath, so a level must first be chosen through
 * switchFlipper or showView.
 */
package com.ai.ipu.mobile.ui.comp.view;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;

import com.ai.ipu.basic.struc.hash.HashTable;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * 多级FlipperLayout
 * 
 */
public class LevelFlipperLayout extends FrameLayout {

    /**
     * 多级ViewFlipper结构树
     */
    private HashTable flipperTree = new HashTable();

    /**
     * 每个节点的可视状态
     */
    private HashMap<String, Integer> visibleStates = new HashMap<String, Integer>();

    /**
     * Played on the view being shown and on each view being hidden by showChildAt; null means the
     * switch happens without animation.
     */
    private Animation inAnimation;
    private Animation outAnimation;

    /**
     * The child last shown by showChildAt; removeView resets it to null when that child is
     * removed.
     */
    private View currView;
    /**
     * Level that showNext, showPrevious and flings act on; set by switchFlipper and showView.
     */
    private String currPath;

    /**
     * Path of the nested level last entered while resolving a tag in searchViewByTag.
     */
    private String searchPath;

    private final String tag = LevelFlipperLayout.class.getSimpleName();

    private Context context;

    /**
     * Value stored for each view entry, which tells a view entry apart from a nested level, whose
     * value is a HashTable.
     */
    private Object lock = new Object();

    /**
     * Shared MATCH_PARENT params, so views added without params fill the layout and overlap, with
     * only one of them visible.
     */
    private FrameLayout.LayoutParams defaultLayoutParams = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);

    /**
     * Loaded animations keyed by resource id, so setAnimation loads each resource once and then
     * reuses the same object.
     */
    private Map<Integer, Animation> animationCache = new HashMap<Integer, Animation>();

    /**
     * When true, moving past either end of a level continues at the other end.
     */
    private boolean wrapEnabled = true;

    private GestureDetector gestureDetector;

    /**
     * Each event is fed to the fling detector first and is still dispatched normally, so children
     * keep receiving their touches.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        gestureDetector.onTouchEvent(ev);
        return super.dispatchTouchEvent(ev);
    }

	public LevelFlipperLayout(Context context) {
		super(context);
		// A fling counts when the horizontal distance is more than one seventh of the display
		// width, e.g. 154 px on a 1080 px screen. A leftward fling shows the next view and a
		// rightward fling the previous one. Nothing happens unless the context is an Activity.
		gestureDetector = new GestureDetector(new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
				if (LevelFlipperLayout.this.context instanceof Activity) {
					int flag = ((Activity) LevelFlipperLayout.this.context).getWindowManager().getDefaultDisplay().getWidth() / 7;
					if ((e1.getX() - e2.getX()) > flag) {
						showNext();
					} else if ((e2.getX() - e1.getX()) > flag) {
						showPrevious();
					}
				}
				return super.onFling(e1, e2, velocityX, velocityY);
			}

		});
		this.context = context;
	}

	public LevelFlipperLayout(Context context, boolean wrapEnabled) {
		// Chains to the single-argument constructor, so the fling detector is set up before the
		// wrap flag is applied.
		this(context);
		this.wrapEnabled = wrapEnabled;
	}

	public LevelFlipperLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Same fling handling as the single-argument constructor.
		gestureDetector = new GestureDetector(new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
				if (LevelFlipperLayout.this.context instanceof Activity) {
					int flag = ((Activity) LevelFlipperLayout.this.context).getWindowManager().getDefaultDisplay().getWidth() / 7;
					if ((e1.getX() - e2.getX()) > flag) {
						showNext();
					} else if ((e2.getX() - e1.getX()) > flag) {
						showPrevious();
					}
				}
				return super.onFling(e1, e2, velocityX, velocityY);
			}

		});
		this.context = context;
	}

	public LevelFlipperLayout(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		// Same fling handling as the single-argument constructor.
		gestureDetector = new GestureDetector(new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
				if (LevelFlipperLayout.this.context instanceof Activity) {
					int flag = ((Activity) LevelFlipperLayout.this.context).getWindowManager().getDefaultDisplay().getWidth() / 7;
					if ((e1.getX() - e2.getX()) > flag) {
						showNext();
					} else if ((e2.getX() - e1.getX()) > flag) {
						showPrevious();
					}
				}
				return super.onFling(e1, e2, velocityX, velocityY);
			}

		});
		this.context = context;
	}

    /**
     * 为层级添加视图
     * 
     * @param parent 层级
     * @param view 视图
     */
    public void addView(String parent, View view) {
        this.addView(parent, view, defaultLayoutParams);
    }

    /**
     * 为层级添加视图
     * 
     * @param parent 层级
     * @param view 视图
     * @param params 视图布局参数
     */
    public void addView(String parent, View view, ViewGroup.LayoutParams params) {
        HashTable flipper = null;
        // createFlipper builds any missing levels along the path, so a view can be added to a
        // level that did not exist yet.
        flipper = createFlipper(parent);
        if (flipper == null) {
            Log.e(tag, "addView error :" + parent + " flipper is null");
            return;
        }
        // A view that is already a child is only registered in the level and not added a second
        // time, so one view can be listed in several levels.
        if (this.indexOfChild(view) < 0) {
            addView(view, params);
        }
        // The view's tag is the entry key; the same tag later finds the view again through
        // findViewWithTag.
        flipper.put(view.getTag(), lock);
        // Only the first entry of a level starts visible, e.g. adding tags x then y to "a" leaves
        // a@@x VISIBLE and a@@y GONE.
        if (flipper.size() == 1) {
            visibleStates.put(parent + "@@" + view.getTag(), View.VISIBLE);
            view.setVisibility(View.VISIBLE);
        } else {
            visibleStates.put(parent + "@@" + view.getTag(), View.GONE);
            view.setVisibility(View.GONE);
        }
        view.setLongClickable(true);
    }

    /**
     * 从层级中清除所有视图
     */
    public void clearAll() {
        // Empties the tree, every visibility mark and every child view in one step.
        flipperTree.clear();
        visibleStates.clear();
        super.removeAllViews();
    }

    @Override
    public void clearAnimation() {
        // Only the switch animations are dropped; after this, showChildAt changes visibility
        // without animating.
        inAnimation = null;
        outAnimation = null;
    }

    /**
     * 从层级中清除所有视图
     * 
     * @param parent 层级
     */
    public void clearFlipper(String parent) {
        HashTable<String, ?> flipper = searchFlipper(parent);
        if (flipper == null) {
            return;
        }
        String tag = null;
        int lang = flipper.size();
        // Each key of the level is looked up as a view tag; a key with no matching view gives
        // null, which removeView ignores.
        for (int i = 0; i < lang; i++) {
            tag = flipper.indexOf(i);
            View search = findViewWithTag(tag);
            removeView(search);
        }
        if (flipper != null) {
            flipper.clear();
            // Prefix matching includes the separator, so a sibling such as "ab" keeps its states
            // when "a" is cleared.
            removeVisibleKeysWithPrefix(parent + "@@");
            // For a nested path such as "a@@b", the level "b" is also unlinked from its parent
            // "a", with its own state there, so the empty level does not stay in the tree.
            if (parent.indexOf("@@") > -1) {
                searchFlipper(parent.substring(0, parent.lastIndexOf("@@"))).remove(parent.substring(parent.lastIndexOf("@@") + 2));
                visibleStates.remove(parent);
            }
        }
    }

    /**
     * The view is removed from the layout even when the level is not found; its entry and mark are
     * dropped only when the level exists.
     */
    public void clearView(String parent, String viewTag) {
        HashTable<String, ?> flipper = searchFlipper(parent);
        View search = findViewWithTag(viewTag);
        removeView(search);
        if (flipper != null) {
            flipper.remove(viewTag);
            visibleStates.remove(parent + "@@" + viewTag);
        }
    }

    /**
     * 创建多级ViewFlipperLayout数据结构树
     * 
     * @param path 以@@分隔的层级路径
     */
    public HashTable createFlipper(String path) {
        // Walks the path one segment at a time, creating an empty level for each missing segment,
        // and returns the deepest level, e.g. "a@@b" yields level b inside a.
        String[] paths = path.split("@@");
        HashTable tremp = flipperTree;
        HashTable threeLeve = null;
        for (String string : paths) {
            threeLeve = (HashTable) tremp.get(string);
            if (threeLeve instanceof HashTable) {
                tremp = threeLeve;
            } else {
                threeLeve = new HashTable();
                tremp.put(string, threeLeve);
                tremp = threeLeve;
            }
        }
        if (threeLeve == null) {
            threeLeve = flipperTree;
        }
        return threeLeve;
    }

    /**
     * Number of entries, views and nested levels together, in the level at the path; 0 when that
     * level does not exist.
     */
    public int getChildCount(String parent) {
        HashMap flipper = searchFlipper(parent);
        if (flipper == null) {
            return 0;
        }
        return flipper.size();
    }

    public String getCurrPath() {
        return currPath;
    }

    /**
     * 获得当前视图
     * 
     * @return View
     */
    public View getCurrView() {
        return currView;
    }

    /**
     * 获得索引值
     * 
     * @param parent 层级
     * @param tag 索引key
     * @return int
     */
    public int indexOfView(String parent, String tag) {
        // Position of the tag among the level's entries, the same position that showNext and
        // showPrevious step through.
        return searchFlipper(parent).indexOf(tag);
    }

    /**
     * Logs the tree through dumpTable, then the visibility marks and currPath, all at debug level.
     */
    public void print() {
        StringBuilder sb = new StringBuilder();
        dumpTable(flipperTree, sb);
        Log.d(tag, "******************");
        Log.d(tag, "visible=" + visibleStates.toString());
        Log.d(tag, "******************");
        Log.d(tag, "******************");
        Log.d(tag, "currPath=" + currPath);
        Log.d(tag, "******************");
    }

    @Override
    public void removeView(View view) {
        if (view == null) {
            return;
        }
        if (view.equals(currView)) {
            currView = null;
        }
        super.removeView(view);
    }

    /**
     * 多级结构查找
     * 
     * @param path 以@@分隔的层级路径
     */
    public HashTable<String, ?> searchFlipper(String path) {
        // Unlike createFlipper this only reads, returning null as soon as a path segment is
        // missing.
        String[] paths = path.split("@@");
        HashTable tremp = flipperTree;
        HashTable threeLeve = flipperTree;
        for (String string : paths) {
            threeLeve = (HashTable) tremp.get(string);
            if (threeLeve instanceof HashTable) {
                tremp = threeLeve;
            } else {
                return null;
            }
        }
        return threeLeve;
    }

    /**
     * 根据tag获得View
     * 
     * @param path 层级
     * @param tag 索引key
     * @return View
     */
    public View searchViewByTag(String path, String tag) {
        // A tag that matches a child view is returned at once. Otherwise, if the tag names a
        // nested level, the search descends into that level's visible entry and repeats, so asking
        // for b under "a" returns whichever view is marked visible in a@@b. Anything else gives
        // null.
        View searchViewByTag = findViewWithTag(tag);
        // 查到后直接返回
        if (searchViewByTag != null) {
            return searchViewByTag;
        } else {
            HashMap map = searchFlipper(path);
            if (map.get(tag) instanceof HashTable) {
                HashTable flipper = (HashTable) map.get(tag);
                searchPath = path + "@@" + tag;
                // searchPath becomes the nested level's path, so its marks are read as a@@b@@key.
                int index = findVisibleIndex(searchPath, flipper);
                if (index > -1) {
                    String splitTag = flipper.indexOf(index).toString();
                    return searchViewByTag(searchPath, splitTag);
                }
            }
            return null;
        }
    }

    /**
     * Position of the first entry marked VISIBLE in the level, or -1.
     */
    public int searchVisible(String path) {
        return findVisibleIndex(path, searchFlipper(path));
    }

    /**
     * 设置进出动画
     */
    public void setAnimation(int in, int out) {
        if ( this.animationCache.get(in) == null ) {
            this.animationCache.put(in, AnimationUtils.loadAnimation(this.context, in));
        }
        if ( this.animationCache.get(out) == null ) {
            this.animationCache.put(out, AnimationUtils.loadAnimation(this.context, out));
        }
        this.inAnimation = this.animationCache.get(in);
        this.outAnimation = this.animationCache.get(out);
    }

    public void setWrapEnabled(boolean wrapEnabled) {
        this.wrapEnabled = wrapEnabled;
    }

    /**
     * Clears the mark of the visible entry and marks the next one, e.g. with entries x, y, z and y
     * visible, z becomes visible. With z visible, x is shown when wrapping. With nothing marked,
     * the first entry is shown. A nested level resolves to its own visible view before showChildAt
     * runs.
     */
    public void showNext() {
        HashTable<String, ?> flipper = searchFlipper(currPath);
        if (flipper == null) {
            Log.e(tag, currPath + " flipper is null");
            return;
        }
        String curr = null;
        String key = null;
        View currView = null;
        int index = -1;
        int lang = flipper.size();
        for (int i = 0; i < lang; i++) {
            key = flipper.indexOf(i);
            curr = currPath + "@@" + key;
            if (visibleStates.get(curr) != null && visibleStates.get(curr).intValue() == View.VISIBLE) {// 当前可视的视图
                index = i;
                visibleStates.put(curr, View.GONE);
                break;
            }
        }
        index += 1;
        if (index < flipper.size()) {
            currView = searchViewByTag(currPath, flipper.indexOf(index));
        } else {
            // Past the last entry, wrapping moves the state to entry 0 and shows the first view.
            // Without wrapping, the state stays on the last entry.
            if (wrapEnabled) {
                currView = searchViewByTag(currPath, flipper.indexOf(0));
                index = 0;
            } else {
                index = Math.max(lang - 1, 0);
            }
        }
        visibleStates.put(currPath + "@@" + flipper.indexOf(index), View.VISIBLE);
        // No switch happens when no view was resolved, as at the end of a level without wrapping.
        if (currView != null) {
            showChildAt(indexOfChild(currView));
        }
    }

    /**
     * Mirror of showNext: with x, y, z and y visible, x becomes visible. With x visible, index
     * drops to -1, and z is shown when wrapping while x stays marked otherwise.
     */
    public void showPrevious() {
        HashTable<String, ?> flipper = searchFlipper(currPath);
        if (flipper == null) {
            Log.e(tag, currPath + " flipper is null");
            return;
        }
        String curr = null;
        String key = null;
        View currView = null;
        int lang = flipper.size();
        int index = -1;
        for (int i = 0; i < lang; i++) {
            key = flipper.indexOf(i);
            curr = currPath + "@@" + key;
            if (visibleStates.get(curr) != null && visibleStates.get(curr).intValue() == View.VISIBLE) {// 当前可视的视图
                index = i;
                visibleStates.put(curr, View.GONE);
                break;
            }
        }
        // With no entry marked, position 0 is used directly, so the first entry is shown rather
        // than the last.
        if (index < 0) {
            index = 0;
        } else {
            index -= 1;
        }
        if (index < 0) {
            if (wrapEnabled) {
                index = flipper.size() - 1;
                currView = searchViewByTag(currPath, flipper.indexOf(index));
            } else {
                index = 0;
            }
        } else {
            currView = searchViewByTag(currPath, flipper.indexOf(index));
        }
        visibleStates.put(currPath + "@@" + flipper.indexOf(index), View.VISIBLE);
        if (currView != null) {
            showChildAt(indexOfChild(currView));
        }
    }

    /**
     * 显示当前视图
     * 
     * @param view 要显示的视图
     */
    public void showView(View view) {
        // Acts only on the layout children and moves no visibility marks.
        showChildAt(indexOfChild(view));
    }

    /**
     * 显示当前视图
     * 
     * @param parent 层级
     * @param showView 要显示的视图
     */
    public void showView(String parent, View showView) {
        // Only the first segment becomes currPath, so flings after showing "a@@b" act on level a.
        if (parent.indexOf("@@") > -1) {
            currPath = parent.substring(0, parent.indexOf("@@"));
        } else {
            currPath = parent;
        }
        HashTable<String, ?> tempTable = null;
        // Along the full path, each level gets its matching entry marked VISIBLE and its other
        // entries GONE, e.g. for parent "a@@b" and tag v: in a, a@@b is visible; in a@@b, a@@b@@v
        // is visible.
        String[] paths = (parent + "@@" + showView.getTag().toString()).split("@@");
        String tempPaths = paths[0];
        for (int j = 1; j < paths.length; j++) {
            tempTable = searchFlipper(tempPaths);
            int index = tempTable.indexOf(paths[j]);
            // A segment not found in its level leaves that level's marks unchanged.
            if (index > -1) {
                int lang = tempTable.size();
                for (int i = 0; i < lang; i++) {
                    String key = tempTable.indexOf(i);
                    if (index == i) {
                        visibleStates.put(tempPaths + "@@" + key, View.VISIBLE);
                    } else {
                        visibleStates.put(tempPaths + "@@" + key, View.GONE);
                    }
                }
            }
            tempPaths += "@@" + paths[j];
        }
        showView(showView);
    }

    public void switchFlipper(String parent) {
        // The visible entry of the level is resolved to its view, which is then shown by its
        // child position in this layout.
        HashTable<String, ?> flipper = searchFlipper(parent);
        int index = searchVisible(parent);
        // When no entry is visible, index -1 matches no child, so showChildAt hides every visible
        // child.
        showChildAt(index > -1 ? indexOfChild(searchViewByTag(parent, flipper.indexOf(index))) : -1);
        currPath = parent;
    }

    /**
     * 查找已显示索引
     * 
     * @param path 层级
     * @param flipper 全局HashTable
     */
    private int findVisibleIndex(String path, HashTable flipper) {

        String curr = null;
        String key = null;
        int lang = flipper.size();
        
        for (int i = 0; i < lang; i++) {
            key = flipper.indexOf(i);
            curr = path + "@@" + key;
            if (visibleStates.get(curr) != null && visibleStates.get(curr).intValue() == View.VISIBLE) {
                return i;
            }
        }
        return -1;
    }

    /**
     * The child at the index is shown with the in-animation and becomes currView. Each other
     * visible child is hidden with the out-animation, and children already hidden are not
     * animated. An index outside the children hides all of them.
     */
    private void showChildAt(int index) {
        View curView;
        int lang = getChildCount();
        for (int i = 0; i < lang; i++) {
            curView = getChildAt(i);
            if (i == index) {
                if (inAnimation != null) {
                    curView.startAnimation(inAnimation);
                }
                curView.setVisibility(View.VISIBLE);
                currView = curView;
            } else if (curView.getVisibility() == View.VISIBLE) {
                if (outAnimation != null) {
                    curView.startAnimation(outAnimation);
                }
                curView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * dump多级结构树
     * 
     * @param table 结构表
     * @param sb 缓冲区
     */
    private void dumpTable(HashTable table, StringBuilder sb) {
        Object obj = null;
        int lang = table.size();
        sb.append("————");
        for (int i = 0; i < lang; i++) {
            obj = table.indexOfValue(i);
            if (obj instanceof HashTable) {
                Log.d(tag, sb.toString() + table.indexOf(i) + ":" + table.get(table.indexOf(i)));
                dumpTable((HashTable) obj, sb);
                sb.setLength(sb.length() - 4);
            } else {
                Log.d(tag, sb.toString() + "@" + table.indexOf(i) + ":" + table.get(table.indexOf(i)));
            }
        }
    }

    /**
     * Removes through the iterator so keys can be deleted while the key set is being iterated.
     */
    private void removeVisibleKeysWithPrefix(String prefix) {
        Iterator<String> iterator = visibleStates.keySet().iterator();
        while (iterator.hasNext()) {
            if (iterator.next().startsWith(prefix)) {
                iterator.remove();
            }
        }
    }
	
}
