package galnofen.android.takeover;

/**
 * A loaded takeover. The callback calls showBuiltInView() in onTakeoverLoad to have the plugin
 * show it; otherwise the plugin does not show it.
 */
public class TakeoverResponse {
	private boolean showBuiltInView;

	public void showBuiltInView() {
		showBuiltInView = true;
	}

	public boolean isShowBuiltInView() {
		return showBuiltInView;
	}
}
