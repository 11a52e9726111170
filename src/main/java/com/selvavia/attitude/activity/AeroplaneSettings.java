package com.selvavia.attitude.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selvavia.attitude.R;
import com.selvavia.attitude.db.Table_Aircraft_Settings;
import com.mixiaoxiao.fastscroll.FastScrollRecyclerView;
import com.mixiaoxiao.fastscroll.helper.RecyclerListAdapter;

import java.util.ArrayList;

/**
 * Lists the saved aircraft with edit and delete, built like Airstrips. The list is reloaded from
 * the database whenever an entry screen returns.
 */
public class AeroplaneSettings extends ActivityEx {

    FastScrollRecyclerView rvList;
    LinearLayout llNoResult;
    ArrayList<Table_Aircraft_Settings> alList;
    RecyclerListAdapter<Table_Aircraft_Settings> raList;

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
        llNoResult.setVisibility(View.GONE);

        alList = new ArrayList<>();
        raList = new RecyclerListAdapter<>(AeroplaneSettings.this, rvList, R.layout.activity_aeroplane_settings_item,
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

            case R.id.action_new_setting:
                startActivityForResult(new Intent(this, AeroplaneSettingsEntry.class), 100);
                return true;

            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Opens the entry screen the same way as the menu's add action.
     */
    public void onClick(View v) {
        if (v.getId() == R.id.btnAddNew) {
            startActivityForResult(new Intent(this, AeroplaneSettingsEntry.class), 100);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        refreshList(true);
    }

    private final RecyclerListAdapter.Binder mBinder = new RecyclerListAdapter.Binder() {

        @Override
        public boolean onLongClick(RecyclerListAdapter ra, View v, int position) {
            return false;
        }

        @Override
        public void onClick(RecyclerListAdapter ra, View v, int position) {
        }

        @Override
        public void onBindView(RecyclerListAdapter ra, RecyclerListAdapter.ItemViewHolder h, int position) {
            ((TextView) h.mItemView.findViewById(R.id.tvName)).setText(alList.get(position).getFieldAeroplaneName());

            OnItemClick handler = new OnItemClick(position);
            ((ImageButton) h.mItemView.findViewById(R.id.btnDelete)).setOnClickListener(handler);
            ((ImageButton) h.mItemView.findViewById(R.id.btnEdit)).setOnClickListener(handler);
        }

        @Override
        public boolean onItemDismiss(RecyclerListAdapter ra, int position) {
            return false;
        }

        @Override
        public boolean onItemMove(RecyclerListAdapter ra, int fromPosition, int toPosition) {
            return false;
        }
    };

    private class OnItemClick implements View.OnClickListener {
        private final int mPosition;

        OnItemClick(final int position) {
            mPosition = position;
        }

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.btnDelete:
                    final Table_Aircraft_Settings item = alList.get(mPosition);
                    Table_Aircraft_Settings.delete(DB, item.getID(), new Runnable() {
                        @Override
                        public void run() {
                            alList.remove(item);
                            refreshList(false);
                        }
                    });
                    break;

                case R.id.btnEdit:
                    Intent i = new Intent(AeroplaneSettings.this, AeroplaneSettingsEntry.class);
                    i.putExtra("ID", alList.get(mPosition).getID());
                    startActivityForResult(i, 100);
                    break;
            }
        }
    }

    /**
     * reload=true refills alList from the database; false only redraws it. An empty list shows
     * llNoResult instead of the list.
     */
    private void refreshList(boolean reload) {
        if (reload) {
            alList.clear();
            ArrayList<Table_Aircraft_Settings> list = Table_Aircraft_Settings.getList(DB, false);
            if (list != null) {
                raList.mergeLists(list, alList);
            }
        }

        raList.notifyDataSetChanged();

        llNoResult.setVisibility((alList.size() > 0 ? View.GONE : View.VISIBLE));
        rvList.setVisibility((alList.size() > 0 ? View.VISIBLE : View.GONE));
    }
}
