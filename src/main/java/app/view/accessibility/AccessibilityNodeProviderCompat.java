/*
 * Adapts a compat-style node provider to the framework AccessibilityNodeProvider. An inner
 * provider, chosen by API level, receives framework calls and forwards them to the overridable
 * methods here, unwrapping each returned AccessibilityNodeInfoCompat. The base methods return null
 * or false, so an unextended instance reports no nodes and handles no actions.
 */
package app.view.accessibility;

import androidx.core.view.accessibility.AccessibilityNodeInfoCompat;

public class AccessibilityNodeProviderCompat {
	private final Object provider;

	/**
	 * On KitKat and above Api19Provider is used, on Jelly Bean Api16Provider, and below Jelly Bean
	 * provider stays null.
	 */
	public AccessibilityNodeProviderCompat() {
		if (
			 android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT
		)
			provider = new Api19Provider(this);
		else if (
			 android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN
		)
			provider = new Api16Provider(this);
		else
			provider = null;
	}

	/**
	 * Stores whatever object is passed, with no type check or version choice.
	 */
	public AccessibilityNodeProviderCompat(
		 Object pProvider
	) {
		provider = pProvider;
	}

	public Object getProvider() {
		return provider;
	}

	/**
	 * Returning null here makes the framework-side createAccessibilityNodeInfo return null too;
	 * subclasses override this to supply nodes.
	 */
	public AccessibilityNodeInfoCompat createNodeInfo(
		 int virtualViewId
	) {
		return null;
	}

	public boolean performAction(
		 int virtualViewId
		,int action
		,android.os.Bundle arguments
	) {
		return false;
	}

	public java.util.List<AccessibilityNodeInfoCompat> findNodesByText(
		 java.lang.String text
		,int virtualViewId
	) {
		return null;
	}

	public AccessibilityNodeInfoCompat findFocus(
		 int focusType
	) {
		return null;
	}

	static class Api16Provider extends android.view.accessibility.AccessibilityNodeProvider {
		final AccessibilityNodeProviderCompat owner;

		Api16Provider(
			 AccessibilityNodeProviderCompat pOwner
		) {
			owner = pOwner;
		}

		@Override
		public android.view.accessibility.AccessibilityNodeInfo createAccessibilityNodeInfo(
			 int virtualViewId
		) {
			AccessibilityNodeInfoCompat node = owner.createNodeInfo(
				 virtualViewId
			);
			if (
				 node == null
			)
				return null;
			return node.unwrap();
		}

		@Override
		public boolean performAction(
			 int virtualViewId
			,int action
			,android.os.Bundle arguments
		) {
			return owner.performAction(
				 virtualViewId
				,action
				,arguments
			);
		}

		@Override
		public java.util.List<android.view.accessibility.AccessibilityNodeInfo> findAccessibilityNodeInfosByText(
			 java.lang.String text
			,int virtualViewId
		) {
			java.util.List<AccessibilityNodeInfoCompat> nodes = owner.findNodesByText(
				 text
				,virtualViewId
			);
			if (
				 nodes == null
			)
				return null;
			// Each compat node is unwrapped into a new list in the same order; an empty result
			// gives an empty list, while null from the owner is returned as null.
			java.util.List<android.view.accessibility.AccessibilityNodeInfo> ret = (
				new java.util.ArrayList<android.view.accessibility.AccessibilityNodeInfo>()
			);
			final int n = nodes.size();
			for (int i = 0;i < n;i++)
				ret.add(
					nodes.get(
						i
					).unwrap()
				);
			return ret;
		}
	}

	static class Api19Provider extends Api16Provider {
		Api19Provider(
			 AccessibilityNodeProviderCompat pOwner
		) {
			super(
				pOwner
			);
		}

		/**
		 * findFocus is overridden only in the API 19 provider, since AccessibilityNodeProvider
		 * declares it from KitKat on.
		 */
		@Override
		public android.view.accessibility.AccessibilityNodeInfo findFocus(
			 int focusType
		) {
			AccessibilityNodeInfoCompat node = owner.findFocus(
				 focusType
			);
			if (
				 node == null
			)
				return null;
			return node.unwrap();
		}
	}
}
