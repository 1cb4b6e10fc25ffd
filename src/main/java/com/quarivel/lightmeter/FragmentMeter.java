package com.quarivel.lightmeter;

import android.content.SharedPreferences;
import android.support.v4.app.Fragment;

/**
 * <h2>FragmentMeter</h2>
 * <p/>
 * Define methods all light meters should have
 */
public abstract class FragmentMeter extends Fragment implements InterfaceLightMeter {
    protected LightMeterCallback callback;
    /**
     * Static fields are read once, when the class is first initialized, so
     * LightMeterTools.preferences and editor must be set before any meter fragment class loads.
     */
    protected static SharedPreferences prefs = LightMeterTools.preferences;
    protected static SharedPreferences.Editor editor = LightMeterTools.editor;
    private double lastEV = 0;

    private boolean isMetering = true;

    @Override
    public void onStop() {
        stopMeter();
        super.onStop();
    }

    /**
     * Toggle whether the meter is running
     */
    public void toggleMeter() {
        if (isMetering) {
            stopMeter();
        } else {
            startMeter();
        }
        isMetering = !isMetering;
    }

    /**
     * Set the callback for when events of interest are triggered
     * For instance, redrawing the UI on EV changes
     *
     * @param callback Our callback class
     */
    public void setCallback(LightMeterCallback callback) {
        this.callback = callback;
    }

    /**
     * Set the current calculated EV, check it's different from the previous EV
     *
     * @param ev the newly calculated EV
     */
    protected void setEV(double ev) {
        //check that the values aren't the same
        if (Math.abs(ev - lastEV) < .051 || ev == lastEV) {
            // Changes under 0.051 EV are ignored: with lastEV at 10.0, 10.05 is dropped and 10.06
            // fires the callback. A NaN always passes, since every comparison with it is false.
            return;
        }

        //refresh the EV and make the callback
        if (callback != null) {
            callback.EVChanged(ev);
        }
        // lastEV advances even when no callback is set, so a callback set later fires only on a
        // further change.
        lastEV = ev;
    }


    /**
     * Define the methods that changes in Fragment will need to call
     */
    public interface LightMeterCallback {
        public void EVChanged(double ev);
    }
}
