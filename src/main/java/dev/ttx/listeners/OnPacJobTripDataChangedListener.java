package dev.ttx.listeners;

import dev.ttx.api.model.PacJobTrip;

public interface OnPacJobTripDataChangedListener {

    void onPacJobTripChanged(PacJobTrip pacJobTrip);
}
