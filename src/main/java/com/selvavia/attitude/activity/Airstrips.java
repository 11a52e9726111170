/*
 * Lists saved airstrips and opens AirstripsEntry to add or edit one. onCreate wires a fast-scroll
 * recycler list to alList through mBinder and loads it; returning from the entry screen reloads it
 * from the database whatever the result. Each row shows name, address, a position string from
 * DMS.parseDDtoDMS and an altitude in feet, and its delete and edit buttons share one OnItemClick
 * bound to the row's position. refreshList switches between the list and the empty-result panel by
 * the list's size.
 */
package com.selvavia.attitude.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.anees4ever.dmsedit.DMS;
import com.selvavia.attitude.R;
import com.selvavia.attitude.db.Table_Airstrips_Settings;
import com.mixiaoxiao.fastscroll.FastScrollRecyclerView;
import com.mixiaoxiao.fastscroll.helper.RecyclerListAdapter;

import java.util.ArrayList;

public class Airstrips extends ActivityEx {

    FastScrollRecyclerView rvList;
    LinearLayout llNoResult;
    /**
     * Backing list handed to the adapter; refreshList refills this same object in place so the
     * adapter keeps seeing it.
     */
    ArrayList<Table_Airstrips_Settings> alList;
    RecyclerListAdapter<Table_Airstrips_Settings> raList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContainerView(R.layout.activity_airstrip_settings, false);

        setMenu(R.menu.menu_add_close);

        if (!bContinueApp) {
            return;
        }

        rvList = (FastScrollRecyclerView) findViewById(R.id.rvList);
        llNoResult = (LinearLayout) findViewById(R.id.llNoResult);

        // Hidden until refreshList decides which of the list and the panel to show.
        llNoResult.setVisibility(View.GONE);

        alList = new ArrayList<>();

        raList = new RecyclerListAdapter<>(Airstrips.this, rvList, R.layout.activity_airstrip_settings_item,
                alList, null, mBinder);

        refreshList(true);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {

            case android.R.id.home:
            case R.id.action_close:
                finish();
                return true;

            // Opens the entry screen with no ID extra, for a new airstrip. The same request code
            // is used by btnAddNew and edit, and onActivityResult does not check it.
            case R.id.action_new_setting:
                Intent i = new Intent(this, AirstripsEntry.class);
                startActivityForResult(i, 502);
                return true;

            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Opens the entry screen for a new airstrip when v is btnAddNew; any other view is ignored.
     */
    public void onClick(View v) {
        try {

            switch (v.getId()) {
                case R.id.btnAddNew: {
                    Intent i = new Intent(this, AirstripsEntry.class);
                    startActivityForResult(i, 502);
                }
                break;
            }

        } catch (Exception ex) {
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The list is reloaded on every result, including a cancelled entry screen.
        super.onActivityResult(requestCode, resultCode, data);

        //refresh
        refreshList(true);
    }

    /**
     * Row binder for the adapter. Its record and view fields are shared by all rows and reassigned
     * by bindViews on each bind, so they hold valid values only within one onBindView call.
     */
    private final RecyclerListAdapter.Binder mBinder = new RecyclerListAdapter.Binder() {
        Table_Airstrips_Settings settings;
        TextView tvName;
        TextView tvAddress;
        TextView tvPosition;
        TextView tvAltitude;

        ImageButton btnDelete, btnEdit;

        @Override
        public boolean onLongClick(RecyclerListAdapter ra, View v, int position) {
            return false;
        }

        @Override
        public void onClick(RecyclerListAdapter ra, View v, int position) {
        }

        @Override
        public void onBindView(RecyclerListAdapter ra, RecyclerListAdapter.ItemViewHolder h, int position) {
            try {

                bindViews(h, position);

                tvName.setText(settings.getFieldAirstripName());
                tvAddress.setText(settings.getFieldAirstripAddress());
                tvPosition.setText(DMS.parseDDtoDMS(settings.getFieldAirstripLat(), settings.getFieldAirstripLon()));

                // The stored altitude is divided by 0.3048 to get feet; 100 gives about 328.08,
                // shown as "Altitude: 328".
                Double feet = settings.getFieldAirstripAlt() / 0.30480f;
                tvAltitude.setText(String.format("Altitude: %.0f", feet));

                // The position is captured at bind time and used to index alList when delete or
                // edit is tapped.
                OnItemClick handler = new OnItemClick(position);

                btnDelete.setOnClickListener(handler);
                btnEdit.setOnClickListener(handler);

            } catch (Exception ex) {
            }
        }

        @Override
        public boolean onItemDismiss(RecyclerListAdapter ra, int position) {
            return false;
        }

        @Override
        public boolean onItemMove(RecyclerListAdapter ra, int fromPosition, int toPosition) {
            return false;
        }


        // Looks up the record by position and the row's views from the holder, setting the shared
        // fields onBindView reads right after.
        private void bindViews(RecyclerListAdapter.ItemViewHolder holder, int position) {
            try {

                settings = alList.get(position);

                tvName = (TextView) holder.mItemView.findViewById(R.id.tvName);
                tvAddress = (TextView) holder.mItemView.findViewById(R.id.tvAddress);
                tvPosition = (TextView) holder.mItemView.findViewById(R.id.tvPosition);
                tvAltitude = (TextView) holder.mItemView.findViewById(R.id.tvAltitude);

                btnDelete = (ImageButton) holder.mItemView.findViewById(R.id.btnDelete);
                btnEdit = (ImageButton) holder.mItemView.findViewById(R.id.btnEdit);

            } catch (Exception ex) {
            }
        }
    };

    private class OnItemClick implements View.OnClickListener {
        private final int mPosition;

        OnItemClick(final int position) {
            mPosition = position;
        }

        @Override
        public void onClick(View v) {
            try {
                switch (v.getId()) {
                    case R.id.btnDelete: {
                        final Table_Airstrips_Settings item = alList.get(mPosition);
                        // The Runnable passed here updates the shown list once delete runs it.
                        Table_Airstrips_Settings.delete(DB, item.getID(), new Runnable() {
                            @Override
                            public void run() {
                                // Removes the local copy of the deleted airstrip itself, wherever
                                // it now stands, and redraws without re-reading the database.
                                alList.remove(item);
                                refreshList(false);
                            }
                        });
                    }
                    break;

                    case R.id.btnEdit: {
                        Intent i = new Intent(Airstrips.this, AirstripsEntry.class);
                        // The record's ID goes in the "ID" extra, which the entry screen reads to
                        // load it for editing.
                        i.putExtra("ID", alList.get(mPosition).getID());
                        startActivityForResult(i, 502);
                    }
                    break;
                }
            } catch (Exception ex) {
            }
        }
    }

    /**
     * With reload, clears alList and merges in a fresh database list; without it, keeps alList as
     * it is and only redraws. A null or empty database result leaves alList empty, which shows the
     * no-result panel.
     */
    private void refreshList(boolean reload) {
        try {

            if (reload) {
                alList.clear();
                ArrayList<Table_Airstrips_Settings> list = Table_Airstrips_Settings.getList(DB);
                if (list != null && list.size() > 0) {
                    raList.mergeLists(list, alList);
                }

            }

            raList.notifyDataSetChanged();

            llNoResult.setVisibility((alList.size() > 0 ? View.GONE : View.VISIBLE));
            rvList.setVisibility((alList.size() > 0 ? View.VISIBLE : View.GONE));

        } catch (Exception ex) {
        }
    }

}
