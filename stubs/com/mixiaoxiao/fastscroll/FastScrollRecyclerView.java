/*
 * Stand-in for the fast-scroll RecyclerView of the com.mixiaoxiao.fastscroll library, which no
 * reachable registry serves: a plain RecyclerView that layouts can hold.
 */
package com.mixiaoxiao.fastscroll;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;

public class FastScrollRecyclerView extends RecyclerView {
    public FastScrollRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
