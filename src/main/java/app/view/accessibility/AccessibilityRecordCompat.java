/*
 * Calls AccessibilityRecord setters only on API levels that have them; on older levels each method
 * returns without doing anything.
 */
package app.view.accessibility;

public class AccessibilityRecordCompat {
	public static void setSource(
		 android.view.accessibility.AccessibilityRecord record
		,android.view.View root
		,int virtualDescendantId
	) {
		// setSource with a virtual descendant id needs Jelly Bean, while the scroll maxima below
		// need ICE_CREAM_SANDWICH_MR1.
		if (
			 android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN
		)
			record.setSource(
				 root
				,virtualDescendantId
			);
	}

	public static void setMaxScrollX(
		 android.view.accessibility.AccessibilityRecord record
		,int maxScrollX
	) {
		if (
			 android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1
		)
			record.setMaxScrollX(
				 maxScrollX
			);
	}

	public static void setMaxScrollY(
		 android.view.accessibility.AccessibilityRecord record
		,int maxScrollY
	) {
		if (
			 android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1
		)
			record.setMaxScrollY(
				 maxScrollY
			);
	}
}
