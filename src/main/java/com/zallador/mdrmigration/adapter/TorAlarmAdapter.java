package com.zallador.mdrmigration.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.zallador.mdrmigration.R;
import com.zallador.mdrmigration.events.LigaAboChangedEvent;
import com.zallador.mdrmigration.events.MatchAboChangedEvent;
import com.zallador.mdrmigration.model.EventBusProvider;
import com.zallador.mdrmigration.push.PushUtils;
import com.zallador.mdrmigration.push.data.PushBackendData;
import com.zallador.mdrmigration.push.data.XMLData;

import java.util.List;

/**
 * Rows of one level of the goal-alert screen: leagues, the days of a league or the matches of a
 * day. Leagues and matches carry a checkbox showing their subscription in {@link PushBackendData};
 * ticking it posts the change on the bus, and the row follows the backend's answer.
 */
public class TorAlarmAdapter extends BaseAdapter {

    /**
     * Items may be leagues, days or matches, and each row is bound by its runtime type.
     */
    private final List<?> items;
    /**
     * The league whose days are shown, null on the league and match levels.
     */
    private final XMLData.Liga liga;

    /**
     * liga is non-null only where the days of a league are listed.
     */
    public TorAlarmAdapter(List<?> items, XMLData.Liga liga) {
        this.items = items;
        this.liga = liga;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.tor_alarm_item, parent, false);
        }
        TextView text = (TextView) convertView.findViewById(R.id.tor_alarm_item_text);
        TextView sub = (TextView) convertView.findViewById(R.id.tor_alarm_item_sub);
        final CheckBox checkBox = (CheckBox) convertView.findViewById(R.id.tor_alarm_item_checkbox);
        // A focusable checkbox would take the row clicks that open the next level.
        checkBox.setFocusable(false);
        // A recycled row may still hold a league or match listener. Day rows set none, so the old
        // one is cleared first.
        checkBox.setOnClickListener(null);

        PushBackendData data = PushBackendData.getInstance();
        Object entry = getItem(position);

        if (entry instanceof XMLData.Liga) {
            final XMLData.Liga item = (XMLData.Liga) entry;
            text.setText(item.text);
            // A league without matches has no match list, so only its own subscription is shown.
            sub.setText(data.aboLiga.contains(item.id) || item.matches != null ? data.getMatchCountForLiga(item) : "");
            checkBox.setVisibility(View.VISIBLE);
            // The box follows the stored subscriptions, not the last tap, because views are
            // recycled.
            checkBox.setChecked(data.aboLiga.contains(item.id));
            checkBox.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // By the time onClick runs the box has already toggled, so this is the
                    // requested new state.
                    final boolean checked = checkBox.isChecked();
                    // Nothing is stored here. The change is recorded only when the backend answers
                    // with success.
                    EventBusProvider.getInstance().post(new LigaAboChangedEvent(checked, item.id, new RowUpdateListener() {
                        @Override
                        void storeChange() {
                            if (checked) {
                                PushBackendData.getInstance().aboLigaAdd(item.id);
                            } else {
                                PushBackendData.getInstance().aboLigaRemove(item.id);
                            }
                        }
                    }));
                }
            });
        } else if (entry instanceof XMLData.Day) {
            XMLData.Day item = (XMLData.Day) entry;
            text.setText(item.date);
            // Inside a subscribed league, each day row shows the league's count instead of the
            // day's.
            if (liga != null && data.aboLiga.contains(liga.id)) {
                sub.setText(data.getMatchCountForLiga(liga));
            } else {
                sub.setText(item.matches != null ? data.getMatchCountForDay(item) : "");
            }
            // Days cannot be subscribed themselves.
            checkBox.setVisibility(View.GONE);
        } else if (entry instanceof XMLData.Match) {
            final XMLData.Match item = (XMLData.Match) entry;
            text.setText(item.text);
            sub.setText(item.time);
            checkBox.setVisibility(View.VISIBLE);
            checkBox.setChecked(data.aboMatches.contains(item.id));
            checkBox.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    final boolean checked = checkBox.isChecked();
                    EventBusProvider.getInstance().post(new MatchAboChangedEvent(checked, item.id, new RowUpdateListener() {
                        @Override
                        void storeChange() {
                            if (checked) {
                                PushBackendData.getInstance().aboMatchAdd(item.id);
                            } else {
                                PushBackendData.getInstance().aboMatchRemove(item.id);
                            }
                        }
                    }));
                }
            });
        }

        return convertView;
    }

    /**
     * Answer of the subscription request: on success the change is stored, and in both cases the
     * rows are drawn again from the stored state, so a failed change unticks the box again.
     */
    private abstract class RowUpdateListener implements PushUtils.PushSettingsRequestListener {

        /**
         * This is called only on success and must write the change into PushBackendData.
         */
        abstract void storeChange();

        @Override
        public void onPushSettingSuccess(String responseData) {
            storeChange();
            // All rows are redrawn, so the league counts reflect the change too.
            notifyDataSetChanged();
        }

        @Override
        public void onPushSettingError() {
            notifyDataSetChanged();
        }
    }
}
