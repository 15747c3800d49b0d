package ai.hera.widget;

import android.view.View;
import android.widget.TextView;

import b.d.b.k;

/**
 * Holds one day's label data plus its views. The views are public and are attached after
 * construction through the setters.
 */
public final class DayHolder {
	private final String dayName;
	private final String dayShort;
	private final int dayNumber;
	public View view;
	public TextView nameFullView;
	public TextView nameShortView;
	public TextView dayNumberView;

	/**
	 * dayNumber accepts any int; no range is checked here.
	 */
	public DayHolder(String dayName, String dayShort, int dayNumber) {
		k.b(dayName, "dayName");
		k.b(dayShort, "dayShort");
		this.dayName = dayName;
		this.dayShort = dayShort;
		this.dayNumber = dayNumber;
	}

	public final View getView() {
		// Reads the field once, so the check and the return see the same value. An unset view is
		// reported under its field name.
		View view = this.view;
		if(view == null) {
			k.b("view");
		}

		return view;
	}

	public final void setView(View view) {
		k.b(view, "<set-?>");
		this.view = view;
	}

	public final void setNameFullView(TextView nameFullView) {
		k.b(nameFullView, "<set-?>");
		this.nameFullView = nameFullView;
	}

	public final TextView getNameFullView() {
		TextView nameFullView = this.nameFullView;
		if(nameFullView == null) {
			k.b("nameFullView");
		}

		return nameFullView;
	}

	public final void setNameShortView(TextView nameShortView) {
		k.b(nameShortView, "<set-?>");
		this.nameShortView = nameShortView;
	}

	public final TextView getNameShortView() {
		TextView nameShortView = this.nameShortView;
		if(nameShortView == null) {
			k.b("nameShortView");
		}

		return nameShortView;
	}

	public final void setDayNumberView(TextView dayNumberView) {
		k.b(dayNumberView, "<set-?>");
		this.dayNumberView = dayNumberView;
	}

	public final TextView getDayNumberView() {
		TextView dayNumberView = this.dayNumberView;
		if(dayNumberView == null) {
			k.b("dayNumberView");
		}

		return dayNumberView;
	}
}
