package com.selvavia.attitude.activity;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;

import com.selvavia.attitude.db.DatabaseHandler;

/**
 * Base of the app's screens: the screen itself as mContext, a DatabaseHandler on it, and the
 * layout and options menu each screen sets in onCreate. bContinueApp tells whether the layout
 * could be set; the screens stop their onCreate when it is false.
 */
public class ActivityEx extends AppCompatActivity {

    protected Context mContext;
    protected DatabaseHandler DB;
    protected boolean bContinueApp = false;
    private int mMenu = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
        DB = new DatabaseHandler(this);
    }

    protected void setContainerView(int layout, boolean flag) {
        try {
            setContentView(layout);
            bContinueApp = true;
        } catch (Exception e) {
            e.printStackTrace();
            bContinueApp = false;
        }
    }

    protected void setMenu(int menu) {
        mMenu = menu;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        if (mMenu != 0) {
            getMenuInflater().inflate(mMenu, menu);
        }
        return super.onCreateOptionsMenu(menu);
    }
}
