package com.selvavia.attitude.activity;

import android.os.Bundle;
import android.view.MenuItem;
import android.widget.EditText;
import android.widget.Toast;

import com.selvavia.attitude.R;
import com.selvavia.attitude.db.Table_Airstrips_Settings;

/**
 * Edits one airstrip record. An "ID" extra above 0 loads that record; a missing or 0 ID starts a
 * new one. Latitude and longitude are decimal degrees, the altitude is in metres.
 */
public class AirstripsEntry extends ActivityEx {

    EditText edName, edCode, edAddress, edLatitude, edLongitude, edAltitude;

    Table_Airstrips_Settings settings;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContainerView(R.layout.activity_airstrips_entry, false);

        setMenu(R.menu.menu_save_close);

        if (!bContinueApp) {
            return;
        }

        edName = (EditText) findViewById(R.id.edName);
        edCode = (EditText) findViewById(R.id.edCode);
        edAddress = (EditText) findViewById(R.id.edAddress);
        edLatitude = (EditText) findViewById(R.id.edLatitude);
        edLongitude = (EditText) findViewById(R.id.edLongitude);
        edAltitude = (EditText) findViewById(R.id.edAltitude);

        int ID = getIntent().getIntExtra("ID", 0);
        settings = (ID > 0) ? Table_Airstrips_Settings.get(DB, ID) : new Table_Airstrips_Settings();

        edName.setText(settings.getFieldAirstripName());
        edCode.setText(settings.getFieldAirstripCode());
        edAddress.setText(settings.getFieldAirstripAddress());
        edLatitude.setText(settings.getFieldAirstripLat() + "");
        edLongitude.setText(settings.getFieldAirstripLon() + "");
        edAltitude.setText(settings.getFieldAirstripAlt() + "");
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {

            case android.R.id.home:
            case R.id.action_close:
                finish();
                return true;

            case R.id.action_save:
                if (edName.getText().toString().trim().isEmpty()) {
                    Toast.makeText(this, R.string.message_please_enter_a_name, Toast.LENGTH_SHORT).show();
                    return true;
                }

                settings.setFieldAirstripName(edName.getText().toString());
                settings.setFieldAirstripCode(edCode.getText().toString());
                settings.setFieldAirstripAddress(edAddress.getText().toString());
                // Each number field must hold a plain number here, as in the aircraft entry.
                settings.setFieldAirstripLat(Double.parseDouble(edLatitude.getText().toString()));
                settings.setFieldAirstripLon(Double.parseDouble(edLongitude.getText().toString()));
                settings.setFieldAirstripAlt(Double.parseDouble(edAltitude.getText().toString()));
                settings.save(DB);

                setResult(RESULT_OK);
                finish();
                return true;

            default:
                return super.onOptionsItemSelected(item);
        }
    }
}
