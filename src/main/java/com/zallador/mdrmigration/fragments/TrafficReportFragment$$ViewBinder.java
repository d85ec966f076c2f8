/*
 * Connects TrafficReportFragment to its inflated layout. bind looks up each required view by
 * resource ID in the given source, then casts and stores the eight checkbox and text views into
 * the fragment's public fields. It also hooks six clickable rows and the add-report button to the
 * fragment's handler methods, and unbind clears the stored field references again.
 * ButterKnife.bind(this, view) in the fragment's onCreateView drives bind, so the fields are
 * usable only after that call.
 */
package com.zallador.mdrmigration.fragments;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.zallador.mdrmigration.R;

/**
 * The type parameter lets any subclass of TrafficReportFragment be bound by the same code, because
 * every assignment targets fields declared on TrafficReportFragment itself.
 */
public class TrafficReportFragment$$ViewBinder<T extends TrafficReportFragment> implements ButterKnife.ViewBinder<T> {

    @Override
    public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        View view;
        // findRequiredView throws an exception naming the quoted field when the ID is absent from
        // the source, so a layout missing any of these views fails at bind time instead of leaving
        // a null field; castView then converts the view to the field's declared type, CheckBox,
        // TextView or EditText.
        view = finder.findRequiredView(source, R.id.checkbox_autobahn, "field 'checkboxAutobahn'");
        target.checkboxAutobahn = finder.castView(view, R.id.checkbox_autobahn, "field 'checkboxAutobahn'");
        view = finder.findRequiredView(source, R.id.checkbox_into_town, "field 'checkboxIntoTown'");
        target.checkboxIntoTown = finder.castView(view, R.id.checkbox_into_town, "field 'checkboxIntoTown'");
        view = finder.findRequiredView(source, R.id.checkbox_out_of_town, "field 'checkboxOutOfTown'");
        target.checkboxOutOfTown = finder.castView(view, R.id.checkbox_out_of_town, "field 'checkboxOutOfTown'");
        view = finder.findRequiredView(source, R.id.checkbox_speed_trap, "field 'checkboxSpeedTrap'");
        target.checkboxSpeedTrap = finder.castView(view, R.id.checkbox_speed_trap, "field 'checkboxSpeedTrap'");
        view = finder.findRequiredView(source, R.id.checkbox_traffic_jam, "field 'checkboxTrafficJam'");
        target.checkboxTrafficJam = finder.castView(view, R.id.checkbox_traffic_jam, "field 'checkboxTrafficJam'");
        view = finder.findRequiredView(source, R.id.textview_location, "field 'textviewLocation'");
        target.textviewLocation = finder.castView(view, R.id.textview_location, "field 'textviewLocation'");
        view = finder.findRequiredView(source, R.id.edittext_description, "field 'edittextDescription'");
        target.edittextDescription = finder.castView(view, R.id.edittext_description, "field 'edittextDescription'");
        view = finder.findRequiredView(source, R.id.edittext_mobile_number, "field 'edittextMobileNumber'");
        target.edittextMobileNumber = finder.castView(view, R.id.edittext_mobile_number, "field 'edittextMobileNumber'");
        // The clickable rows are only looked up, not stored; each gets a listener that forwards to
        // the named fragment method, so a tap anywhere on the row, not just on its checkbox,
        // toggles the choice.
        view = finder.findRequiredView(source, R.id.report_row_location, "method 'onTrafficLocationClick'");
        // DebouncingOnClickListener drops clicks on every debounced view until the main thread
        // re-enables them, so a double tap within one frame reaches the handler once.
        view.setOnClickListener(new DebouncingOnClickListener() {

            @Override
            public void doClick(View view) {
                target.onTrafficLocationClick();
            }
        });
        view = finder.findRequiredView(source, R.id.report_row_traffic_jam, "method 'onTrafficJamClick'");
        view.setOnClickListener(new DebouncingOnClickListener() {

            @Override
            public void doClick(View view) {
                target.onTrafficJamClick();
            }
        });
        view = finder.findRequiredView(source, R.id.report_row_speed_trap, "method 'onSpeedTrapClick'");
        view.setOnClickListener(new DebouncingOnClickListener() {

            @Override
            public void doClick(View view) {
                target.onSpeedTrapClick();
            }
        });
        view = finder.findRequiredView(source, R.id.report_row_into_town, "method 'onIntoTownClick'");
        view.setOnClickListener(new DebouncingOnClickListener() {

            @Override
            public void doClick(View view) {
                target.onIntoTownClick();
            }
        });
        view = finder.findRequiredView(source, R.id.report_row_out_of_town, "method 'onOutOfTownClick'");
        view.setOnClickListener(new DebouncingOnClickListener() {

            @Override
            public void doClick(View view) {
                target.onOutOfTownClick();
            }
        });
        view = finder.findRequiredView(source, R.id.report_row_autobahn, "method 'onAutobahnClick'");
        view.setOnClickListener(new DebouncingOnClickListener() {

            @Override
            public void doClick(View view) {
                target.onAutobahnClick();
            }
        });
        // The add-report button gets the same debouncing, and sendReport additionally ignores taps
        // while its own request flag is set.
        view = finder.findRequiredView(source, R.id.add_report, "method 'sendReport'");
        view.setOnClickListener(new DebouncingOnClickListener() {

            @Override
            public void doClick(View view) {
                target.sendReport();
            }
        });
    }

    /**
     * Nulls only the eight view fields; the click listeners stay attached to their views and still
     * hold the target.
     */
    @Override
    public void unbind(T target) {
        target.checkboxAutobahn = null;
        target.checkboxIntoTown = null;
        target.checkboxOutOfTown = null;
        target.checkboxSpeedTrap = null;
        target.checkboxTrafficJam = null;
        target.textviewLocation = null;
        target.edittextDescription = null;
        target.edittextMobileNumber = null;
    }
}
