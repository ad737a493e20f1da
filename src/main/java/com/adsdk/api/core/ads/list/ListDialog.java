/*
 * Wraps a ListView of the given texts, one simple_list_item_1 row each, in an AlertDialog. show
 * must come first, because setOnItemClickListener and dismiss use the list and dialog it creates;
 * each later show replaces both.
 */
package com.adsdk.api.core.ads.list;

import android.app.Activity;
import android.app.AlertDialog;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.util.ArrayList;

/**
 * A dialog that lists texts, one row each.
 */
public class ListDialog {
    private AlertDialog dialog = null;
    private ListView list = null;

    public void show(Activity activity, ArrayList<String> items) {
        list = new ListView(activity);
        list.setAdapter(new ArrayAdapter<String>(activity, android.R.layout.simple_list_item_1, items));
        dialog = new AlertDialog.Builder(activity).setView(list).create();
        dialog.show();
    }

    public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
        list.setOnItemClickListener(listener);
    }

    public void dismiss() {
        dialog.dismiss();
    }
}
