/*
 * Full-screen notice that a provider has no valid booking times. The message comes from a string
 * resource with the placeholder PROVIDER replaced by providerName. That text is applied both when
 * the name is set and on each refresh, so the name can be given before or after the view exists.
 * The single button closes the dialog and then sends the activity back.
 */
package ai.hera.personal;

import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;
import kotlin.Unit;

import ds.violin.v1.activity.ViolinDialogFragment;
import ds.violin.v1.app.violin.ViewHost;
import ds.violin.v1.ui.binding.Screens;

public final class NoValidTimesDialog  extends ViolinDialogFragment implements Screens {
    private String screenName = "NoValidTimesDialog";
    private final Integer layoutId;
    /**
     * Empty by default, so PROVIDER is replaced with an empty string until setProviderName is
     * called.
     */
    private String providerName = "";

    private void updateInfoText() {
        TextView infoView = (TextView)this.findViewById(ai.hera.client.R.id.tv_info);
        // The view is null before inflation; onRefresh applies the text later in that case.
        if(infoView != null) {
            infoView.setText(this.getString(ai.hera.client.R.string.personal_book_no_valid_text).replace("PROVIDER", this.providerName));
        }

    }

    @Override
    public void setScreenName(String value) {
        Intrinsics.checkParameterIsNotNull(value, "<set-?>");
        this.screenName = value;
    }

    public final void setProviderName( String  value) {
        Intrinsics.checkParameterIsNotNull(value, "value");
        this.providerName = value;
        this.updateInfoText();
    }

    @Override
    public Integer getLayoutId() {
        return this.layoutId;
    }

    @Override
    public void onRefresh() {
        this.updateInfoText();
        final class ConfirmAction extends Lambda implements kotlin.jvm.functions.Function0 {
            ConfirmAction() {
                super(0);
            }

            @Override
            public Object invoke() {
                perform();
                return Unit.INSTANCE;
            }

            public final void perform() {
                NoValidTimesDialog.this.dismissAllowingStateLoss();
                // Dismissal comes first, then goBack(null) takes the hosting activity back a step.
                NoValidTimesDialog.this.getViolinActivity().goBack(null);
            }
        }
        ConfirmAction confirmAction = new ConfirmAction();
        ViewHost host = (ViewHost) this;
        View rootView = this.getRootView();
        if(rootView == null) {
            Intrinsics.throwNpe();
        }

        // Unlike DeleteAppointmentsDialog, this binding is made again on every refresh.
        bindValue(confirmAction, ai.hera.client.R.id.btn_ok, Screens.ON_CLICK, host, rootView);
        super.onRefresh();
    }

    @Override
    public String getScreenName() {
        return this.screenName;
    }

    @Override
    public void onCreate( Bundle  savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setStyle(1, android.R.style.Theme_Translucent);
        // Not cancelable, so Back cannot close it; only the OK button does.
        this.setCancelable(false);
    }

    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = this.getDialog();
        if(dialog != null) {
            dialog.getWindow().setLayout(-1, -1);
        }

    }

    public NoValidTimesDialog() {
        this.layoutId = Integer.valueOf(ai.hera.client.R.layout.personal_book_no_valid_times_dialog);
    }
}
