/*
 * A Toast that keeps a reference to the TextView inside its custom view, so setText can change the
 * message of any such layout. setView must run before setText, since that is the only place
 * messageView is assigned.
 */
package app.toast;

import android.app.Application;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

public class CustomToast extends Toast
{
    private TextView messageView;

    CustomToast(Application app)
    {
        super(app);
    }

    /**
     * Search order: the view itself, then a child with android.R.id.message, then the first
     * TextView found depth-first. A layout with none throws IllegalArgumentException.
     */
    private static TextView findTextView(View view)
    {
        if (view instanceof TextView)
        {
            return (TextView) view;
        }
        if ((view.findViewById(android.R.id.message) instanceof TextView))
        {
            return (TextView) view.findViewById(android.R.id.message);
        }
        if ((view instanceof ViewGroup))
        {
            TextView textView = findTextViewIn((ViewGroup) view);
            if (textView != null)
            {
                return textView;
            }
        }
        throw new IllegalArgumentException("The layout must contain a TextView");
    }

    /**
     * Visits children in index order and descends into a nested group before moving to the next
     * sibling; returns null when the subtree has no TextView.
     */
    private static TextView findTextViewIn(ViewGroup viewGroup)
    {
        for (int index = 0; index < viewGroup.getChildCount(); index++)
        {
            View child = viewGroup.getChildAt(index);
            if ((child instanceof TextView))
            {
                return (TextView) child;
            }
            if ((child instanceof ViewGroup))
            {
                TextView textView = findTextViewIn((ViewGroup) child);
                if (textView != null)
                {
                    return textView;
                }
            }
        }
        return null;
    }

    public void setText(CharSequence message)
    {
        messageView.setText(message);
    }

    public void setView(View view)
    {
        super.setView(view);
        messageView = findTextView(view);
    }
}
