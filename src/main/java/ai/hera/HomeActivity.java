/*
 * Home screen that inspects state payloads before passing them on: an AppointmentData of type
 * "setAppointment" opens the appointments screen, and every payload is then wrapped by the
 * superclass.
 */
package ai.hera;

import ai.hera.personal.InterestedActivity;
import ai.hera.personal.MyAppointmentsActivity;

import ds.violin.v1.activity.api.ViolinActivity;

import kotlin.jvm.internal.Intrinsics;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.io.Serializable;

public final class HomeActivity extends InterestedActivity {

    @NotNull
    @Override
    public Serializable wrapState(@Nullable Serializable payload) {
        if (payload instanceof AppointmentData) {
            if (Intrinsics.areEqual((Object)((AppointmentData) payload).getType(), "setAppointment")) {
                // An enabled payload goes through this activity's openActivity; otherwise the
                // framework's static startActivity is used, and both carry the same payload.
                if (((AppointmentData) payload).isEnabled())
                    openActivity(MyAppointmentsActivity.class, payload);
                else ViolinActivity.Companion.startActivity(this, MyAppointmentsActivity.class, payload, null);
            }
        }

        return super.wrapState(payload);
    }
}
