package com.vellerex.intrudercatcher.common_interface;

import android.view.View;

// Row clicks of the list adapters.
public interface OnItemClickListener {
    void onItemClick(View view, int position);

    void onItemLongClick(View view, int position);
}
