/*
 * Full-screen translucent dialog that confirms deleting appointments. On refresh, while the dialog
 * is not yet initialized, it binds two click actions on its root view: cancel only dismisses, and
 * delete asks the owning MyAppointmentsFragment to delete and then dismisses. setOwner must be
 * called before the delete button is pressed, because getOwner throws when owner is unset.
 */
package ai.hera.personal;

import android.app.Dialog;
import android.os.Bundle;
import android.view.View;

import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;
import kotlin.Unit;

import ds.violin.v1.activity.ViolinDialogFragment;
import ds.violin.v1.app.violin.ViewHost;
import ds.violin.v1.ui.binding.Screens;

public final class DeleteAppointmentsDialog  extends ViolinDialogFragment implements Screens {
    private String screenName = "personal_appointments_delete_dialog";
    private final Integer layoutId;
    /**
     * Has no default; assign it through setOwner.
     */
    public MyAppointmentsFragment owner;

    public final void setOwner( MyAppointmentsFragment  owner) {
        Intrinsics.checkParameterIsNotNull(owner, "<set-?>");
        this.owner = owner;
    }

    @Override
    public void setScreenName( String  screenName) {
        Intrinsics.checkParameterIsNotNull(screenName, "<set-?>");
        this.screenName = screenName;
    }

    public final MyAppointmentsFragment getOwner() {
        if(this.owner == null) {
            Intrinsics.throwUninitializedPropertyAccessException("owner");
        }

        return this.owner;
    }

    @Override
    public Integer getLayoutId() {
        return this.layoutId;
    }

    @Override
    public void onRefresh() {
        // Buttons are bound only while isInitialized() is false, so later refreshes skip the
        // binding.
        if(!this.isInitialized()) {
            final class CancelAction extends Lambda implements kotlin.jvm.functions.Function0 {
                CancelAction() {
                    super(0);
                }

                @Override
                public Object invoke() {
                    perform();
                    return Unit.INSTANCE;
                }

                public final void perform() {
                    // dismissAllowingStateLoss lets the click close the dialog even after state
                    // has been saved, where plain dismiss would throw.
                    DeleteAppointmentsDialog.this.dismissAllowingStateLoss();
                }
            }
            CancelAction cancelAction = new CancelAction();
            ViewHost host = (ViewHost) this;
            View rootView = this.getRootView();
            if(rootView == null) {
                Intrinsics.throwNpe();
            }

            bindValue(cancelAction, ai.hera.client.R.id.btn_cancel, Screens.ON_CLICK, host, rootView);
            final class DeleteAction extends Lambda implements kotlin.jvm.functions.Function0 {
                DeleteAction() {
                    super(0);
                }

                @Override
                public Object invoke() {
                    perform();
                    return Unit.INSTANCE;
                }

                public final void perform() {
                    // If deleteAppointment throws, the dismiss below is skipped and the dialog
                    // stays open.
                    DeleteAppointmentsDialog.this.getOwner().deleteAppointment();
                    DeleteAppointmentsDialog.this.dismissAllowingStateLoss();
                }
            }
            DeleteAction deleteAction = new DeleteAction();
            ViewHost deleteHost = (ViewHost) this;
            View deleteRootView = this.getRootView();
            if(deleteRootView == null) {
                Intrinsics.throwNpe();
            }

            bindValue(deleteAction, ai.hera.client.R.id.btn_delete, Screens.ON_CLICK, deleteHost, deleteRootView);
        }

        super.onRefresh();
    }

    @Override
    public String getScreenName() {
        return this.screenName;
    }

    @Override
    public void onCreate( Bundle  savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Style 1 is DialogFragment.STYLE_NO_TITLE. Together with the translucent theme and the
        // full-size window set in onStart, the dialog covers the screen. Being cancelable, Back
        // closes it without deleting anything.
        this.setStyle(1, android.R.style.Theme_Translucent);
        this.setCancelable(true);
    }

    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = this.getDialog();
        if(dialog != null) {
            // -1 is MATCH_PARENT for both width and height. It is set in onStart because the
            // dialog's window exists only by then.
            dialog.getWindow().setLayout(-1, -1);
        }

    }

    public DeleteAppointmentsDialog() {
        this.layoutId = Integer.valueOf(ai.hera.client.R.layout.personal_appointments_delete_dialog);
    }

}
