package galnofen.android.impl.services;

import galnofen.android.impl.GalnofenContext;

/**
 * Tasks that must finish some day, kept across launches with their finish state.
 */
public class CheckList {
	private static final String PREFIX = "task.";

	private final GalnofenContext galnofenContext;

	public CheckList(GalnofenContext galnofenContext) {
		this.galnofenContext = galnofenContext;
	}

	public boolean hasTask(String task) {
		return Store.preferences(galnofenContext).contains(PREFIX + task);
	}

	public boolean isTaskFinish(String task) {
		return Store.preferences(galnofenContext).getBoolean(PREFIX + task, false);
	}

	/**
	 * Adds the task, or marks it unfinished again.
	 */
	public void resetTask(String task) {
		Store.preferences(galnofenContext).edit().putBoolean(PREFIX + task, false).apply();
	}

	public void finishTask(String task) {
		Store.preferences(galnofenContext).edit().putBoolean(PREFIX + task, true).apply();
	}
}
