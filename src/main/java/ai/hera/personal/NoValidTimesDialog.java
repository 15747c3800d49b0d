package ai.hera.personal;

import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import b.d.b.k;
import b.d.b.l;
import b.h.j;
import b.m;

import ds.violin.v1.activity.ViolinDialogFragment;
import ds.violin.v1.activity.host.ViewHost;
import ds.violin.v1.ui.binding.Screens;

/**
 * Non-cancelable notice that a provider has no valid times. OK closes it and navigates back.
 */
public final class NoValidTimesDialog  extends ViolinDialogFragment implements Screens {
    private String screenName = "NoValidTimesDialog";
    private final Integer layoutId;
    /**
     * Empty by default, so the text can be built before setProviderName is called.
     */
    private String providerName = "";

    /**
     * Inserts providerName in place of "PROVIDER" in the string resource. Before the view exists
     * this does nothing, so onInit calls it again.
     */
    private void updateInfoText() {
        TextView infoView = (TextView)this.findViewById(ai.hera.client.R.id.tv_info);
        if(infoView != null) {
            infoView.setText((CharSequence)j.a(this.getString(ai.hera.client.R.string.personal_book_no_valid_text), (CharSequence)"PROVIDER", (CharSequence)this.providerName, false, 4, (Object)null));
        }

    }

    @Override
    public void setScreenName(String value) {
        k.b(value, "<set-?>");
        this.screenName = value;
    }

    public final void setProviderName( String  value) {
        k.b(value, "value");
        this.providerName = value;
        this.updateInfoText();
    }

    @Override
    public Integer getLayoutId() {
        return this.layoutId;
    }

    @Override
    public void onInit() {
        // Applies any provider name that was set before the view was created.
        this.updateInfoText();
        final class ConfirmAction extends l implements b.d.a.a_2 {
            ConfirmAction() {
                super(0);
            }

            @Override
            public Object a() {
                perform();
                return m.a;
            }

            public final void perform() {
                NoValidTimesDialog.this.dismissAllowingStateLoss();
                // The dialog is dismissed first, then the hosting activity goes back.
                ViewHost.Defaults.goBack(NoValidTimesDialog.this.getViolinActivity(), null, 1, null);
            }
        }
        ConfirmAction confirmAction = new ConfirmAction();
        int clickMode = Screens.Companion.getClickMode();
        ViewHost host = (ViewHost) this;
        View rootView = this.getRootView();
        if(rootView == null) {
            k.a();
        }

        bindAction(confirmAction, ai.hera.client.R.id.btn_ok, clickMode, host, rootView);
        super.onInit();
    }

    @Override
    public String getScreenName() {
        return this.screenName;
    }

    @Override
    public void onCreate( Bundle  savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Style 1 is DialogFragment.STYLE_NO_TITLE.
        this.setStyle(1, android.R.style.Theme_Translucent);
        // Back and outside touches are ignored; only the OK button closes the dialog.
        this.setCancelable(false);
    }

    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = this.getDialog();
        if(dialog != null) {
            // -1 is MATCH_PARENT, so the dialog covers the whole screen.
            dialog.getWindow().setLayout(-1, -1);
        }

    }

    public NoValidTimesDialog() {
        this.layoutId = Integer.valueOf(ai.hera.client.R.layout.personal_book_no_valid_times_dialog);
    }
}
