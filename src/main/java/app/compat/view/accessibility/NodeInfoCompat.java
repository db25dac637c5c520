package app.compat.view.accessibility;

import android.view.accessibility.AccessibilityNodeInfo;

/**
 * Wraps a platform accessibility node, as the node provider compat hands nodes on.
 */
public class NodeInfoCompat {
	private final AccessibilityNodeInfo nodeInfo;

	public NodeInfoCompat(AccessibilityNodeInfo nodeInfo) {
		this.nodeInfo = nodeInfo;
	}

	public AccessibilityNodeInfo getNodeInfo() {
		return nodeInfo;
	}
}
