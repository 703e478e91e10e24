/*
 * Binds payment records to history rows that show the UTC month and day, the amount paid in whole
 * dollars, the chip count and whether the payment was processed. One calendar instance is reused
 * to split each timestamp into month and day.
 */
package com.quataren.poker.view.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.quataren.poker.QuatarenPoker;
import com.quataren.poker.R;
import com.quataren.poker.net.messages.PaymentListMessage.Payment;

import java.text.NumberFormat;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.TimeZone;

public class PaymentAdapter extends ArrayAdapter<Payment> {

    /**
     * Indexed by Calendar.MONTH, which runs from 0 for January to 11 for December.
     */
    private static final String[] MONTH_NAMES = {"Jan", "Feb", "Mar", "Apr", "May", "Jun",
        "Jul", "Aug", "Sep", "Oct", "Nov", "Dec"};
    
    private NumberFormat mNumberFormat = QuatarenPoker.NR_FORMAT;
    private LayoutInflater mInflater;
    /**
     * The calendar is fixed to UTC, so a payment just after midnight UTC shows the UTC day rather
     * than the device's local day.
     */
    private GregorianCalendar gc;
    public PaymentAdapter(Context context, List<Payment> objects) {
        super(context, R.layout.list_row_leaderboard, objects);
        mInflater = LayoutInflater.from(context);
        gc = new GregorianCalendar(TimeZone.getTimeZone("UTC"));
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Holder holder;
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.list_row_payment_history, null);
            holder = new Holder();
            holder.date = (TextView) convertView.findViewById(R.id.ph_date);
            holder.chips = (TextView) convertView.findViewById(R.id.ph_chips);
            holder.paid = (TextView) convertView.findViewById(R.id.ph_paid);
            holder.processed = (TextView) convertView.findViewById(R.id.ph_processed);
            convertView.setTag(holder);
        }
        else {
            holder = (Holder) convertView.getTag();
        }

        final Payment payment = getItem(position);
        // The same calendar is reset for each row, so month and day must be read right after it is
        // set.
        gc.setTimeInMillis(payment.date);
        holder.date.setText(getMonthName(gc.get(Calendar.MONTH)) + " " + gc.get(Calendar.DAY_OF_MONTH));
        // Cents are rounded to whole dollars: 1999 cents gives 19.99 and shows "$20", and 1950
        // gives 19.5, which Math.round rounds up to "$20".
        holder.paid.setText("$" + Math.round(payment.paidCents / 100.0D));
        holder.chips.setText(mNumberFormat.format(payment.chips));
        holder.processed.setText((payment.processed) ? "Yes" : "No");
        return convertView;
    }

    static class Holder {
        public TextView date;
        public TextView paid;
        public TextView chips;
        public TextView processed;
    }
    
    private static String getMonthName(int monthNr) {
        // A month number outside 0 to 11 gives an empty string instead of an exception.
        return (monthNr >= 0 && monthNr < MONTH_NAMES.length)? MONTH_NAMES[monthNr] : "";
    }
}
