/*
 * Carries a list of payments, each with a date, chip amount, paid cents and a processed flag,
 * together with an int limit, passing 23 to the Message constructor. The sender adds entries with
 * add. serialize writes the limit, a count and then the entries, and deserialize reads the same
 * sequence.
 */
package com.quataren.poker.net.messages;

import com.quataren.poker.net.ADataInputStream;
import com.quataren.poker.net.ADataOutputStream;
import com.quataren.poker.net.Message;

import java.io.IOException;
import java.util.ArrayList;

public final class PaymentListMessage extends Message {
    private ArrayList<Payment> payments;
    private int limit;

    public PaymentListMessage() {}

    public PaymentListMessage(int limit) {
        super(23);
        this.limit = limit;
    }

    public ArrayList<Payment> getPayments() {
        return payments;
    }

    public int getLimit() {
        return limit;
    }

    public void add(long date, long chips, long paidCents, boolean processed) {
        // The list is created on the first add, so getPayments returns null on the sender until
        // something is added.
        if (payments == null)
            payments = new ArrayList<Payment>();
        payments.add(new Payment(date, chips, paidCents, processed));
    }

    protected void serialize(ADataOutputStream dos) throws IOException {
        dos.writeInt(limit);
        // A list that was never created is written as a count of 0, so the receiver gets an empty
        // list rather than null.
        if (payments == null) {
            dos.writeInt(0);
        } else {
            dos.writeInt(payments.size());
            for (Payment p : payments) {
                dos.writeLong(p.date);
                dos.writeLong(p.chips);
                dos.writeLong(p.paidCents);
                dos.writeBoolean(p.processed);
            }
        }
    }

    protected void deserialize(ADataInputStream dis) throws IOException {
        limit = dis.readInt();
        int size = dis.readInt();
        if (size < 0)
            throw new IOException("Illegal payment count: " + size);
        payments = new ArrayList<Payment>();
        for (int i = 0; i < size; i++)
            payments.add(new Payment(dis.readLong(), dis.readLong(), dis.readLong(), dis.readBoolean()));
    }

    public static final class Payment {
        public final long date;
        public final long chips;
        public final long paidCents;
        public final boolean processed;

        Payment(long date, long chips, long paidCents, boolean processed) {
            this.date = date;
            this.chips = chips;
            this.paidCents = paidCents;
            this.processed = processed;
        }
    }
}
