/*
 * Edits one aircraft's settings record: a name, seven speed values and three groups of callout
 * checkboxes. onCreate reads the ID extra, loads the existing record or starts a blank one, fills
 * the text fields and builds the callout rows through three Binder instances. Checkbox taps and
 * speed edits in those rows write straight back into the shared lists alSpeedCallouts,
 * alLandingCallouts and alOtherCallouts, and each such edit sets isContentChanged. Saving copies
 * the fields and the two other-callout entries into settings, writes the record and then its
 * callouts, and finishes with RESULT_OK; leaving with unsaved edits asks for confirmation first.
 */
package com.selvavia.attitude.activity;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.os.Bundle;
import android.support.design.widget.TextInputLayout;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.selvavia.attitude.R;
import com.selvavia.attitude.db.Table_Aircraft_Settings;
import com.selvavia.attitude.db.Table_Aircraft_Settings_Callouts;
import com.selvavia.attitude.db.Table_Callout_Items;

import java.util.ArrayList;

public class AeroplaneSettingsEntry extends ActivityEx {

    /**
     * ID from the launching intent; 0 or below means a new aircraft. It is also the aid value
     * written for selected callouts, with 1 used in its place while it is 0.
     */
    int ID = 0;
    EditText edName, edVSOL, edVFEU, edVS1L, edVNOU, edVNOL, edVNEU, edVNEL;

    LinearLayout llSpeedCallouts, llLandingCallouts, llOtherCallouts;

    Table_Aircraft_Settings settings;

    ArrayList<Table_Aircraft_Settings_Callouts> alSpeedCallouts;
    ArrayList<Table_Aircraft_Settings_Callouts> alLandingCallouts;
    /**
     * Two fixed entries built in loadCalloutSettings: index 0 is the rotate callout and index 1
     * the power callout. The save action reads them by these positions, so their order must stay.
     */
    ArrayList<ContentValues> alOtherCallouts;

    Binder<Table_Aircraft_Settings_Callouts> bSpeedCallouts;
    Binder<Table_Aircraft_Settings_Callouts> bLandingCallouts;
    Binder<ContentValues> bOtherCallouts;

    /**
     * Set by edits to the text fields or callout rows and cleared on save; onBackPressed uses it
     * to decide whether to ask before leaving.
     */
    Boolean isContentChanged = false;


    /**
     * One watcher shared by the eight top text fields; only afterTextChanged does anything.
     */
    private final TextWatcher mTextWatcher = new TextWatcher() {
        public void beforeTextChanged(CharSequence s, int start,
                                      int before, int after) {
        }

        public void onTextChanged(CharSequence s, int start,
                                  int before, int count) {
        }

        public void afterTextChanged(Editable s) {
            isContentChanged = true;
        }
    };


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContainerView(R.layout.activity_aeroplane_settings_entry, false);

        setMenu(R.menu.menu_save_close);

        // When bContinueApp is false the views are never looked up and the rest of setup is
        // skipped.
        if (!bContinueApp) {
            return;
        }

        edName = (EditText) findViewById(R.id.edName);
        edVSOL = (EditText) findViewById(R.id.edVSOL);
        edVFEU = (EditText) findViewById(R.id.edVFEU);
        edVS1L = (EditText) findViewById(R.id.edVS1L);
        edVNOU = (EditText) findViewById(R.id.edVNOU);
        edVNOL = (EditText) findViewById(R.id.edVNOL);
        edVNEU = (EditText) findViewById(R.id.edVNEU);
        edVNEL = (EditText) findViewById(R.id.edVNEL);

        llSpeedCallouts = (LinearLayout) findViewById(R.id.llSpeedCallouts);
        llLandingCallouts = (LinearLayout) findViewById(R.id.llLandingCallouts);
        llOtherCallouts = (LinearLayout) findViewById(R.id.llOtherCallouts);

        // A missing extra yields 0, which the branch below treats as a new aircraft.
        ID = getIntent().getIntExtra("ID", 0);

        if (ID > 0) {
            settings = Table_Aircraft_Settings.get(DB, ID);
            setTitle(settings.getFieldAeroplaneName());
        } else {
            settings = new Table_Aircraft_Settings();
            settings.setFieldAeroplaneName("");
        }

        edName.setText(settings.getFieldAeroplaneName());
        // Each number becomes text by concatenation with an empty string, so a value of 0 shows as
        // "0".
        edVSOL.setText(settings.getFieldSpeedVsoVfeL() + "");
        edVFEU.setText(settings.getFieldSpeedVsoVfeU() + "");
        edVS1L.setText(settings.getFieldSpeedVs1VnoL() + "");
        edVNOU.setText(settings.getFieldSpeedVs1VnoU() + "");
        edVNOL.setText(settings.getFieldSpeedVnoVneL() + "");
        edVNEU.setText(settings.getFieldSpeedVnoVneU() + "");
        edVNEL.setText(settings.getFieldSpeedVneAbove() + "");

        // Listeners are attached only after the fields are filled, so the setText calls above do
        // not mark the screen as changed.
        edName.addTextChangedListener(mTextWatcher);
        edVSOL.addTextChangedListener(mTextWatcher);
        edVFEU.addTextChangedListener(mTextWatcher);
        edVS1L.addTextChangedListener(mTextWatcher);
        edVNOU.addTextChangedListener(mTextWatcher);
        edVNOL.addTextChangedListener(mTextWatcher);
        edVNEU.addTextChangedListener(mTextWatcher);
        edVNEL.addTextChangedListener(mTextWatcher);

        loadCalloutSettings();

    }

    /**
     * Builds the three lists the callout rows show and edit, wraps each in a Binder tied to its
     * container and draws them. An exception anywhere here is caught, and the steps after it do
     * not run.
     */
    private void loadCalloutSettings() {
        try {

            alOtherCallouts = new ArrayList<>();
            ContentValues item;

            // The rotate entry holds type, display name, the enabled flag and speed copied from
            // settings; onBindView, OnItemClick and OnTextChanged read and write these keys.
            item = new ContentValues();
            item.put("type", "ROTATE");
            item.put("name", "Rotate");
            item.put("enabled", settings.getFieldCalloutRotateEnabled());
            item.put("speed", settings.getFieldCalloutRotateSpeed());
            alOtherCallouts.add(item);

            // The power entry also carries altitude, which no row here edits but which the save
            // action writes back unchanged.
            item = new ContentValues();
            item.put("type", "POWER");
            item.put("name", "Too slow Add power");
            item.put("enabled", settings.getFieldCalloutPowerEnabled());
            item.put("speed", settings.getFieldCalloutPowerSpeed());
            item.put("altitude", settings.getFieldCalloutPowerAltitude());
            alOtherCallouts.add(item);

            Table_Callout_Items.getList(DB, true);

            alSpeedCallouts = Table_Aircraft_Settings_Callouts.getAll(DB, true, ID, "TAKEOFF");
            alLandingCallouts = Table_Aircraft_Settings_Callouts.getAll(DB, true, ID, "LANDING");

            // A null result is replaced by an empty list so the binders and saveCallouts receive a
            // list rather than null.
            if (alSpeedCallouts == null) {
                alSpeedCallouts = new ArrayList<>();
            }

            if (alLandingCallouts == null) {
                alLandingCallouts = new ArrayList<>();
            }


            bSpeedCallouts = new Binder<>("TAKEOFF", llSpeedCallouts, alSpeedCallouts);
            bLandingCallouts = new Binder<>("LANDING", llLandingCallouts, alLandingCallouts);
            // The other-callouts binder gets the type "ROTATE" for both entries; onBindView and
            // the row handlers treat "ROTATE" and "POWER" alike.
            bOtherCallouts = new Binder<>("ROTATE", llOtherCallouts, alOtherCallouts);

            bSpeedCallouts.draw();
            bLandingCallouts.draw();
            bOtherCallouts.draw();

        } catch (Exception e) {

        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {

            case android.R.id.home:
            case R.id.action_close:
                onBackPressed();
                return true;

            case R.id.action_save:

                // The check trims the name, so all-space text counts as empty, but the name stored
                // below keeps any leading or trailing spaces.
                if (edName.getText().toString().trim().isEmpty()) {
                    Toast.makeText(this, R.string.message_please_enter_a_name, Toast.LENGTH_SHORT).show();
                    return true;
                }

                settings.setFieldAeroplaneName(edName.getText().toString());
                // Each speed field must hold a plain integer. Empty or non-numeric text blocks the
                // save like a blank name, and the screen stays open with the edits.
                try {
                    settings.setFieldSpeedVsoVfeL(Integer.parseInt(edVSOL.getText().toString()));
                    settings.setFieldSpeedVsoVfeU(Integer.parseInt(edVFEU.getText().toString()));
                    settings.setFieldSpeedVs1VnoL(Integer.parseInt(edVS1L.getText().toString()));
                    settings.setFieldSpeedVs1VnoU(Integer.parseInt(edVNOU.getText().toString()));
                    settings.setFieldSpeedVnoVneL(Integer.parseInt(edVNOL.getText().toString()));
                    settings.setFieldSpeedVnoVneU(Integer.parseInt(edVNEU.getText().toString()));
                    settings.setFieldSpeedVneAbove(Integer.parseInt(edVNEL.getText().toString()));
                } catch (NumberFormatException ex) {
                    Toast.makeText(this, R.string.message_please_enter_the_speeds, Toast.LENGTH_SHORT).show();
                    return true;
                }
                // Indexes 0 and 1 are the rotate and power entries from loadCalloutSettings. Their
                // speeds come from OnTextChanged, which stores 0 for an empty field.
                settings.setFieldCalloutRotateEnabled(alOtherCallouts.get(0).getAsString("enabled"));
                settings.setFieldCalloutRotateSpeed(alOtherCallouts.get(0).getAsInteger("speed"));
                settings.setFieldCalloutPowerEnabled(alOtherCallouts.get(1).getAsString("enabled"));
                settings.setFieldCalloutPowerSpeed(alOtherCallouts.get(1).getAsInteger("speed"));
                settings.setFieldCalloutPowerAltitude(alOtherCallouts.get(1).getAsInteger("altitude"));

                // The record is saved before its callouts, so the getID() passed to saveCallouts
                // belongs to the stored record.
                settings.save(DB);

                settings.saveCallouts(DB, settings.getID(), alSpeedCallouts, alLandingCallouts);

                isContentChanged = false;

                setResult(RESULT_OK);
                finish();

                return true;

            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * With unsaved edits the dialog decides; otherwise the activity ends with RESULT_CANCELED.
     */
    @Override
    public void onBackPressed() {
        if (isContentChanged) {
            confirmAndExit();
        } else {
            setResult(RESULT_CANCELED);
            finish();
            super.onBackPressed();
        }
    }

    /**
     * Yes finishes without saving; No only closes the dialog and keeps the edits. No result code
     * is set on this path.
     */
    private void confirmAndExit() {
        try {

            new AlertDialog.Builder(mContext)
                    .setTitle(R.string.label_confirm)
                    .setMessage(R.string.message_confirm_exit)
                    .setPositiveButton(R.string.action_yes, (dialog, which) -> finish())
                    .setNegativeButton(R.string.action_no, null).show();

        } catch (Exception ex) {
        }
    }


    /**
     * Draws one list of callout rows into a container. The view fields are reassigned for each row
     * bound, so after draw they refer only to the last row; each row's handlers look up their own
     * views instead.
     */
    private class Binder<T> {

        final String mType;
        final LinearLayout mRootView;
        final ArrayList<T> mRecords;
        private CheckBox cbSelected;
        private TextView tvName;
        private TextInputLayout edtSpeed;
        private EditText edSpeed;

        Binder(final String type, final LinearLayout rootView, final ArrayList<T> records) {
            mType = type;
            mRootView = rootView;
            mRecords = records;
        }

        /**
         * Clears the container first so a redraw does not duplicate rows, then inflates one row
         * per record, each followed by a 5-pixel spacer. A null or empty list leaves the container
         * empty.
         */
        public void draw() {
            try {
                mRootView.removeAllViews();
                if (mRecords == null || mRecords.size() <= 0)
                    return;
                for (int i = 0; i < mRecords.size(); i++) {
                    final View itemView = LayoutInflater.from(AeroplaneSettingsEntry.this).inflate(R.layout.activity_aeroplane_settings_callout_item, null);
                    onBindView(itemView, i);
                    mRootView.addView(itemView);

                    //gap between every item
                    View vGap = new View(AeroplaneSettingsEntry.this);
                    vGap.setMinimumHeight(5);
                    mRootView.addView(vGap);
                }
            } catch (Exception ex) {
            }
        }


        /**
         * Fills the row at position from the activity list that matches mType, read by position
         * rather than through mRecords, then attaches the click and text handlers for that row.
         */
        private void onBindView(final View itemView, final int position) {
            try {
                final OnItemClick handler = new OnItemClick(mType, position, itemView);
                cbSelected = (CheckBox) itemView.findViewById(R.id.cbSelected);
                tvName = (TextView) itemView.findViewById(R.id.tvName);
                edtSpeed = (TextInputLayout) itemView.findViewById(R.id.edtSpeed);
                edSpeed = (EditText) itemView.findViewById(R.id.edSpeed);

                // Takeoff and landing rows show only a checkbox and text; rotate and power rows
                // also show the speed input.
                switch (mType) {
                    case "TAKEOFF": {
                        edtSpeed.setVisibility(View.GONE);
                        // aid above 0 means selected; OnItemClick writes ID (1 for a new aircraft) or 0.
                        cbSelected.setChecked(alSpeedCallouts.get(position).getFieldAid() > 0);
                        tvName.setText(alSpeedCallouts.get(position).getFieldCalloutText());
                    }
                    break;

                    case "LANDING": {
                        edtSpeed.setVisibility(View.GONE);
                        cbSelected.setChecked(alLandingCallouts.get(position).getFieldAid() > 0);
                        tvName.setText(alLandingCallouts.get(position).getFieldCalloutText());
                    }
                    break;

                    case "ROTATE":
                    case "POWER": {
                        edtSpeed.setVisibility(View.VISIBLE);
                        // Enabled is compared with "T" ignoring case, so any other value, null
                        // included, shows unchecked.
                        cbSelected.setChecked("T".equalsIgnoreCase(alOtherCallouts.get(position).getAsString("enabled")));
                        tvName.setText(alOtherCallouts.get(position).getAsString("name"));
                        edSpeed.setText(alOtherCallouts.get(position).getAsString("speed"));
                    }
                    break;
                }

                cbSelected.setOnClickListener(handler);
                itemView.setOnClickListener(handler);
                // Added after the row is filled, so the setText above does not mark the screen
                // changed. Every row gets a watcher, though it acts only for rotate and power.
                edSpeed.addTextChangedListener(new OnTextChanged(mType, position, itemView));
            } catch (Exception ex) {
            }

        }
    }


    /**
     * Handles taps on a row or its checkbox and writes the new checked state into the entry at
     * mPosition in the list for mType.
     */
    private class OnItemClick implements View.OnClickListener {

        final String mType;
        final int mPosition;
        final View mItemView;

        OnItemClick(final String type, final int position, final View itemView) {
            mType = type;
            mPosition = position;
            mItemView = itemView;
        }

        @Override
        public void onClick(View v) {
            try {
                isContentChanged = true;
                CheckBox cbSelect = (CheckBox) mItemView.findViewById(R.id.cbSelected);

                // A click on the cvRoot view toggles the box by hand; a click on the checkbox has
                // already toggled it. Both paths then read the resulting checked state below.
                switch (v.getId()) {
                    case R.id.cvRoot: {
                        cbSelect.setChecked(!cbSelect.isChecked());
                    }
                    break;
                }

                switch (mType) {
                    case "TAKEOFF": {
                        // The selected state is stored as this aircraft's ID in aid, or as 1 while
                        // a new aircraft has none yet (saveCallouts writes the rows under the ID it
                        // gets on save); 0 means not selected.
                        alSpeedCallouts.get(mPosition).setFieldAid(cbSelect.isChecked() ? Math.max(ID, 1) : 0);
                    }
                    break;

                    case "LANDING": {
                        alLandingCallouts.get(mPosition).setFieldAid(cbSelect.isChecked() ? Math.max(ID, 1) : 0);
                    }
                    break;

                    case "ROTATE":
                    case "POWER": {
                        // Stored as "T" or "F", the form onBindView compares against and the save
                        // action copies into settings.
                        alOtherCallouts.get(mPosition).put("enabled", cbSelect.isChecked() ? "T" : "F");
                    }
                    break;
                }

            } catch (Exception ex) {
            }
        }
    }


    /**
     * Copies a rotate or power row's speed input into its alOtherCallouts entry as the user types;
     * for takeoff and landing rows it only marks the screen changed.
     */
    private class OnTextChanged implements TextWatcher {

        final String mType;
        final int mPosition;
        final View mItemView;

        OnTextChanged(final String type, final int position, final View itemView) {
            mType = type;
            mPosition = position;
            mItemView = itemView;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            try {
                isContentChanged = true;

                switch (mType) {
                    case "TAKEOFF": {
                        //nothing
                    }
                    break;

                    case "LANDING": {
                        //nothing
                    }
                    break;

                    case "ROTATE":
                    case "POWER": {
                        EditText edSpeed = (EditText) mItemView.findViewById(R.id.edSpeed);
                        // Empty text stores 0; otherwise the text is parsed, so "85" stores 85.
                        // Text that does not parse throws, the exception is caught, and the entry
                        // keeps its previous speed.
                        if (edSpeed.getText().toString().isEmpty())
                            alOtherCallouts.get(mPosition).put("speed", 0);
                        else
                            alOtherCallouts.get(mPosition).put("speed", Integer.parseInt(edSpeed.getText().toString()));
                    }
                    break;
                }

            } catch (Exception ex) {
            }
        }
    }

}
