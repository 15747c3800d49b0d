/*
 * Callback with one no-argument method that carries no data about which day was chosen.
 */
package ai.hera.widget;

public abstract interface DaySelectionListener {
	public abstract void onDaySelected();
}
