/*
 * A Robolectric shadow that replaces both Toast.makeText overloads so that every toast carries a
 * view.
 */
package ai.hera;

import android.content.Context;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowToast;

/** Toasts as on the app's target API (25): makeText gives the toast the text view that showToast centres. */
@Implements(Toast.class)
public class ShadowViewToast extends ShadowToast {
    @Implementation
    protected static Toast makeText(Context context, CharSequence text, int duration) {
        // The base shadow builds the toast and keeps its text; this adds a LinearLayout holding
        // one TextView as its view.
        Toast toast = ShadowToast.makeText(context, text, duration);
        LinearLayout layout = new LinearLayout(context);
        TextView view = new TextView(context);
        view.setText(text);
        layout.addView(view);
        toast.setView(layout);
        return toast;
    }

    @Implementation
    protected static Toast makeText(Context context, int resId, int duration) {
        // Resolving the string here sends both overloads through the same view building.
        return makeText(context, context.getText(resId), duration);
    }
}
