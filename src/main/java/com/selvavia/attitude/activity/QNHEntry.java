/*
 * Lets the user pick a QNH pressure in whole millibars on a vertical seek bar between
 * QNH_GLOBAL_MIN and QNH_GLOBAL_MAX, and shows each value in inches as well through MBar2InS.
 * onCreate seeds the value from the stored preference or an intent extra and labels the range ends
 * and the base. Once layout has run, it moves a marker view to the base position. The OK menu item
 * saves the chosen value to shared preferences and returns it to the caller, while cancel or home
 * finishes with RESULT_CANCELED.
 */
package com.selvavia.attitude.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.selvavia.attitude.R;
import com.h6ah4i.android.widget.verticalseekbar.VerticalSeekBar;

import java.util.Locale;

public class QNHEntry extends ActivityEx {

    SharedPreferences prefs;
    TextView tvQNHBaseMBar, tvQNHMinMBar, tvQNHMaxMBar;
    TextView tvQNHBaseIn, tvQNHMinIn, tvQNHMaxIn;
    TextView tvQNHInMBar, tvQNHInInches;
    VerticalSeekBar sbQNH;
    View vwBase;

    /**
     * This starts at the base 1013 and is replaced in onCreate; it may be fractional, but the bar
     * holds only whole millibars.
     */
    float QNH = Preferences.QNH_GLOBAL_CONSTANT;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContainerView(R.layout.activity_qnh_layout, false);
        setMenu(R.menu.menu_ok_cancel);
        // When bContinueApp is false, onCreate stops here and leaves every view field unbound.
        if (!bContinueApp)
            return;
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        // The stored value defaults to the standard 1013. An intent extra "QNH", when present,
        // overrides it.
        QNH = prefs.getFloat(Preferences.KEY_CURRENT_QNH_VALUE, Preferences.QNH_GLOBAL_CONSTANT);
        QNH = getIntent().getFloatExtra("QNH", QNH);

        tvQNHBaseMBar = findViewById(R.id.tvQNHBaseMBar);
        tvQNHMinMBar = findViewById(R.id.tvQNHMinMBar);
        tvQNHMaxMBar = findViewById(R.id.tvQNHMaxMBar);

        tvQNHBaseIn = findViewById(R.id.tvQNHBaseIn);
        tvQNHMinIn = findViewById(R.id.tvQNHMinIn);
        tvQNHMaxIn = findViewById(R.id.tvQNHMaxIn);

        tvQNHInMBar = findViewById(R.id.tvQNHInMBar);
        tvQNHInInches = findViewById(R.id.tvQNHInInches);

        sbQNH = findViewById(R.id.sbQNH);

        vwBase = findViewById(R.id.vwBase);

        // The labels are fixed at base 1013, min 890 and max 1050 millibars, each also shown in
        // inches, so 890 gives 26.28 and 1050 gives 31.01.
        tvQNHBaseMBar.setText(getResources().getString(R.string.label_base_qnh_mbar, (int)Preferences.QNH_GLOBAL_CONSTANT));
        tvQNHMinMBar.setText(getResources().getString(R.string.label_min_qnh_mbar, Preferences.QNH_GLOBAL_MIN));
        tvQNHMaxMBar.setText(getResources().getString(R.string.label_max_qnh_mbar, Preferences.QNH_GLOBAL_MAX));

        tvQNHBaseIn.setText(getResources().getString(R.string.label_base_qnh_in, MBar2InS(Preferences.QNH_GLOBAL_CONSTANT)));
        tvQNHMinIn.setText(getResources().getString(R.string.label_min_qnh_in, MBar2InS(Preferences.QNH_GLOBAL_MIN)));
        tvQNHMaxIn.setText(getResources().getString(R.string.label_max_qnh_in, MBar2InS(Preferences.QNH_GLOBAL_MAX)));

        // The cast truncates, so a stored 1013.7 shows as 1013.
        tvQNHInMBar.setText(String.valueOf((int)QNH));
        tvQNHInInches.setText(MBar2InS(QNH));

        // The bar counts from zero, with max 160 and progress equal to QNH less 890, so 1013 sits
        // at 123; SeekBar clamps progress into 0..max, so a value outside 890..1050 lands at the
        // nearer end.
        sbQNH.setMax(Preferences.QNH_GLOBAL_MAX - Preferences.QNH_GLOBAL_MIN);
        sbQNH.setProgress((int)QNH - Preferences.QNH_GLOBAL_MIN);

        sbQNH.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Progress maps back by adding 890, so 123 gives 1013 and 29.92 inches.
                final int qnh = progress + Preferences.QNH_GLOBAL_MIN;
                tvQNHInMBar.setText(String.valueOf(qnh));
                tvQNHInInches.setText(MBar2InS(qnh));
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // The same update is repeated from the final position when the drag ends.
                final int qnh = seekBar.getProgress() + Preferences.QNH_GLOBAL_MIN;
                tvQNHInMBar.setText(String.valueOf(qnh));
                tvQNHInInches.setText(MBar2InS(qnh));
            }
        });

        // The work is posted so it runs after layout, when the bar's width is known; before layout
        // getWidth returns 0.
        sbQNH.post(() -> {
            // This gives pixels per millibar step: for a 500 px bar with 20 px padding on each
            // side, 460 / 160 = 2.875.
            float adjust = (sbQNH.getWidth()-(sbQNH.getPaddingStart()+sbQNH.getPaddingEnd())) / (float)sbQNH.getMax();
            RelativeLayout.LayoutParams param = (RelativeLayout.LayoutParams)vwBase.getLayoutParams();
            // The maximum less the base puts the base marker at the 1013 position.
            param.topMargin = sbQNH.getPaddingStart() + (int)((Preferences.QNH_GLOBAL_MAX - Preferences.QNH_GLOBAL_CONSTANT) * adjust);
            // With those numbers the margin is 20 + (int)(37 * 2.875) = 20 + 106 = 126 px.
            vwBase.setLayoutParams(param);
            vwBase.invalidate();
        });

    }

    public void onClick(View view) {

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        try {
            final int id = item.getItemId();
            if (id == android.R.id.home || id == R.id.action_cancel) {
                setResult(RESULT_CANCELED);
                finish();
                return true;
            } else if (id == R.id.action_ok) {
                // The value is read from the bar rather than the text, so the saved value is
                // always a whole number in 890..1050.
                final int qnh = sbQNH.getProgress() + Preferences.QNH_GLOBAL_MIN;
                SharedPreferences.Editor e = prefs.edit();
                // It is stored as a float, the type onCreate reads back with getFloat.
                e.putFloat(Preferences.KEY_CURRENT_QNH_VALUE, qnh);
                e.apply();
                Intent returnIntent = new Intent();
                // The result extra carries the same value under "QNH", put as an int.
                returnIntent.putExtra("QNH", qnh);
                setResult(RESULT_OK, returnIntent);
                finish();
                return true;
            }
        } catch(Exception e) {
            // An exception is printed, and the item then falls through to the superclass handling.
            e.printStackTrace();
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Formatting uses the default locale, so the two decimals take that locale's separator, for
     * example "29,92" where a comma is the decimal mark.
     */
    public static String MBar2InS(float mbar) {
        return String.format(Locale.getDefault(),"%.2f", MBar2In(mbar));
    }

    /**
     * This is a linear scale by a fixed factor: 1013 times 0.029533334 is about 29.917.
     */
    public static float MBar2In(float mbar) {
        return mbar * 0.029533334F;
    }

}
