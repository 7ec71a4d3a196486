// Stand-in for AwesomeSpinner (no registry serves it): a text field that lists its adapter's items
// in a dialog when tapped; nothing is chosen until the user picks an item, and clearSelection returns to that.
package com.isapanah.awesomespinner;

import android.app.AlertDialog;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.TextView;

public class AwesomeSpinner extends TextView {
    private ArrayAdapter adapter;
    private onSpinnerItemClickListener listener;

    public interface onSpinnerItemClickListener<T> {
        void onItemSelected(int position, T itemAtPosition);

        void onClick(View view);
    }

    public AwesomeSpinner(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnClickListener(view -> {
            if (adapter == null) {
                return;
            }
            listener.onClick(view);
            new AlertDialog.Builder(getContext()).setAdapter(adapter, (dialog, position) -> {
                setText(String.valueOf(adapter.getItem(position)));
                listener.onItemSelected(position, adapter.getItem(position));
            }).show();
        });
    }

    public void setAdapter(ArrayAdapter adapter) {
        this.adapter = adapter;
        clearSelection();
    }

    public <T> void setOnSpinnerItemClickListener(onSpinnerItemClickListener<T> listener) {
        this.listener = listener;
    }

    public void clearSelection() {
        setText(null);
    }
}
