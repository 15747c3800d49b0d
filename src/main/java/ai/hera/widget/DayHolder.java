/*
 * Holds one day's full name, short name and number, along with a root view and three text views
 * that are attached after construction. The names are checked for null in the constructor, and
 * each view is stored through a setter that rejects null. Each getter throws if its view was never
 * set, so callers must set a view before reading it.
 */
package ai.hera.widget;

import android.view.View;
import android.widget.TextView;

import kotlin.jvm.internal.Intrinsics;

public final class DayHolder {
	private final String dayName;
	private final String dayShort;
	private final int dayNumber;
	/**
	 * Because these fields are public, code can read or write them directly and skip the null
	 * checks in the getters and setters.
	 */
	public View view;
	public TextView nameFullView;
	public TextView nameShortView;
	public TextView dayNumberView;

	/**
	 * Both name strings must be non-null; dayNumber can be any int.
	 */
	public DayHolder(String dayName, String dayShort, int dayNumber) {
		Intrinsics.checkParameterIsNotNull(dayName, "dayName");
		Intrinsics.checkParameterIsNotNull(dayShort, "dayShort");
		this.dayName = dayName;
		this.dayShort = dayShort;
		this.dayNumber = dayNumber;
	}

	public final View getView() {
		View view = this.view;
		if(view == null) {
			// Throws UninitializedPropertyAccessException naming "view", so setView must run
			// before any call to getView.
			Intrinsics.throwUninitializedPropertyAccessException("view");
		}

		return view;
	}

	public final void setView(View view) {
		// A null argument throws, so once a view is set, the setter cannot clear it again; only a
		// direct write to the public field can.
		Intrinsics.checkParameterIsNotNull(view, "<set-?>");
		this.view = view;
	}

	public final void setNameFullView(TextView nameFullView) {
		Intrinsics.checkParameterIsNotNull(nameFullView, "<set-?>");
		this.nameFullView = nameFullView;
	}

	public final TextView getNameFullView() {
		TextView nameFullView = this.nameFullView;
		if(nameFullView == null) {
			Intrinsics.throwUninitializedPropertyAccessException("nameFullView");
		}

		return nameFullView;
	}

	public final void setNameShortView(TextView nameShortView) {
		Intrinsics.checkParameterIsNotNull(nameShortView, "<set-?>");
		this.nameShortView = nameShortView;
	}

	public final TextView getNameShortView() {
		TextView nameShortView = this.nameShortView;
		if(nameShortView == null) {
			Intrinsics.throwUninitializedPropertyAccessException("nameShortView");
		}

		return nameShortView;
	}

	public final void setDayNumberView(TextView dayNumberView) {
		Intrinsics.checkParameterIsNotNull(dayNumberView, "<set-?>");
		this.dayNumberView = dayNumberView;
	}

	public final TextView getDayNumberView() {
		TextView dayNumberView = this.dayNumberView;
		if(dayNumberView == null) {
			Intrinsics.throwUninitializedPropertyAccessException("dayNumberView");
		}

		return dayNumberView;
	}
}
