package com.zallador.mdrmigration.views;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.AttributeSet;
import android.widget.ArrayAdapter;
import android.widget.Spinner;

import com.zallador.mdrmigration.R;

import java.util.List;

/**
 * Spinner that opens a multi-choice list instead of a single-choice one. The collapsed spinner
 * shows the text the listener builds from the current selection.
 */
public class MultiSpinner extends Spinner {

    public interface MultiSpinnerListener {
        /**
         * Called when the choice list is closed, with the selection (one flag per item).
         */
        void onItemsSelected(boolean[] selected);

        /**
         * Text shown in the collapsed spinner for the given selection.
         */
        String getSpinnerText(boolean[] selected);
    }

    private List<String> items;
    private boolean[] selected;
    private MultiSpinnerListener listener;

    public MultiSpinner(Context context) {
        super(context);
    }

    public MultiSpinner(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * @param items labels of the choices
     * @param selected initial selection, one flag per item; it is updated as the user chooses
     * @param listener told about the selection and asked for the collapsed text
     */
    public void setItems(List<String> items, boolean[] selected, MultiSpinnerListener listener) {
        this.items = items;
        // The array is kept, not copied, so the caller's array sees every tick. Its length must
        // equal the number of items.
        this.selected = selected;
        this.listener = listener;
        // Asks the listener for text at once, so the listener must not be null.
        updateSpinnerText();
    }

    public List<String> getItems() {
        return items;
    }

    @Override
    public boolean performClick() {
        // Before setItems there is nothing to choose from, so the default spinner behaviour
        // applies.
        if (items == null) {
            return super.performClick();
        }
        new AlertDialog.Builder(getContext())
                .setMultiChoiceItems(items.toArray(new CharSequence[items.size()]), selected,
                        new DialogInterface.OnMultiChoiceClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which, boolean isChecked) {
                                // The dialog's index matches the position in items, so the shared
                                // array is written directly.
                                selected[which] = isChecked;
                            }
                        })
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Dismissing runs the dismiss listener below, which reports the selection.
                        dialog.dismiss();
                    }
                })
                .setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        // Choices apply as they are ticked, so closing the list in any way keeps
                        // them.
                        updateSpinnerText();
                        // Passes the same array instance that is held here.
                        listener.onItemsSelected(selected);
                    }
                })
                .show();
        // True consumes the click, so the standard dropdown never opens.
        return true;
    }

    private void updateSpinnerText() {
        // The only item in the adapter is the summary text, so the collapsed spinner shows it.
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(getContext(),
                android.R.layout.simple_spinner_item, new String[]{listener.getSpinnerText(selected)});
        setAdapter(adapter);
    }
}
