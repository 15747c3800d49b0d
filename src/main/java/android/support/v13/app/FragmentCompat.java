/*
 * Chooses one b_2 implementation by SDK level at class load and forwards both static calls to it.
 * a sets the fragment's menu visibility from API 14, and b sets its user visible hint from API 15.
 * Each tier inherits the lower ones.
 */
package android.support.v13.app;

import android.app.Fragment;
import android.os.Build;

public class FragmentCompat {
	/**
	 * Set once in the static block and never changed afterwards.
	 */
	static b_2 a;

	static {
		// Chosen once at class load. Tests run newest first and the first match wins, so a new
		// tier belongs above the lower SDK checks.
		if(android.support.v4.os.BuildCompat.isAtLeastN()) {
			a = new f();
		} else if(Build.VERSION.SDK_INT >= 23) {
			a = new e();
		} else if(Build.VERSION.SDK_INT >= 15) {
			a = new d();
		} else if(Build.VERSION.SDK_INT >= 14) {
			a = new c_2();
		} else {
			a = new a_3();
		}

	}

	public static void a(Fragment fragment, boolean value) {
		a.a(fragment, value);
	}

	public static void b(Fragment fragment, boolean value) {
		a.b(fragment, value);
	}

	/**
	 * On N, b makes the same setUserVisibleHint call as d.
	 */
	static class f extends e {
		@Override
		public void b(Fragment fragment, boolean value) {
			fragment.setUserVisibleHint(value);
		}
	}

	/**
	 * Adds nothing, so API 23 behaves exactly like API 15.
	 */
	static class e extends d {
	}

	static class d extends c_2 {
		@Override
		public void b(Fragment fragment, boolean value) {
			fragment.setUserVisibleHint(value);
		}
	}

	/**
	 * At API 14 only a acts; b keeps a_3's no-op.
	 */
	static class c_2 extends a_3 {
		@Override
		public void a(Fragment fragment, boolean value) {
			fragment.setMenuVisibility(value);
		}
	}

	/**
	 * Both calls are no-ops below API 14.
	 */
	static class a_3 implements b_2 {
		@Override
		public void a(Fragment fragment, boolean value) {
		}

		@Override
		public void b(Fragment fragment, boolean value) {
		}
	}

	interface b_2 {
		void a(Fragment fragment, boolean value);

		void b(Fragment fragment, boolean value);
	}
}
