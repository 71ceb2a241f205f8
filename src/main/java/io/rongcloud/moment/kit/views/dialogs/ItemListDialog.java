/*
 * Shows a list dialog whose rows are added through addItem, each paired with a callback that runs
 * when that row is tapped. Rows and callbacks share an index: the nth text added becomes row n,
 * and its listener is stored under key n, which matches the which argument of the click.
 */
package io.rongcloud.moment.kit.views.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.SparseArray;

import java.util.ArrayList;
import java.util.List;

public class ItemListDialog extends DialogFragment {
    public interface ItemClickListener {
        void onSelected();
    }

    private SparseArray listeners = new SparseArray();
    private List<String> items = new ArrayList<>();

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Use the Builder class for convenient dialog construction
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        // The texts are copied when the dialog is created, so items added afterwards only appear
        // in a dialog created later.
        String[] items = new String[this.items.size()];
        this.items.toArray(items);
        builder.setItems(items, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                ((ItemClickListener) listeners.get(which)).onSelected();
            }
        });

        // Create the AlertDialog object and return it
        return builder.create();
    }

    /**
     * The listener must be non-null, because a tap casts it and calls it without a check.
     */
    public void addItem(String text, ItemClickListener listener) {
        items.add(text);
        listeners.put(items.size() - 1, listener);
    }
}
