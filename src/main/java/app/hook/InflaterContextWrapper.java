package app.hook;

import android.content.Context;
import android.content.ContextWrapper;
import android.view.LayoutInflater;

/**
 * Context whose LayoutInflater is bound to this wrapper, so views inflated through it receive this
 * context instead of the base one.
 */
public class InflaterContextWrapper extends ContextWrapper {

	private LayoutInflater inflater;

	public InflaterContextWrapper(Context base) {
		super(base);
	}

	@Override
	public Object getSystemService(String name) {
		if (
			 Context.LAYOUT_INFLATER_SERVICE.equals(
				 name
			)
		) {
			// lazily clone the base inflater so inflated views are bound to this context
			if (
				 inflater == null
			)
				inflater = LayoutInflater.from(
					 getBaseContext()
				)
				.cloneInContext(
					 this
				);
			// The same clone is returned for every later request from this wrapper. Other services
			// go to the base context.
			return inflater;
		}
		return super.getSystemService(
			 name
		);
	}

}
