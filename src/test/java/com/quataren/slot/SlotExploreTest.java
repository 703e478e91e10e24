package com.quataren.slot;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.widget.TextView;

import com.quataren.poker.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.time.Duration;

import app.slot.SpinFactory;
import app.slot.SlotGrid;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SlotExploreTest {
    @Test
    public void explore() {
        Activity a = Robolectric.buildActivity(Activity.class).setup().get();
        final int[] spins = {0};
        SlotDialog d = new SlotDialog(a, new SlotMachine.SlotListener() {
            public boolean canSpin() { return true; }
            public void onBuyChips() {}
            public void onLowChipsConfirmed(long refill) {}
            public void onReady() { System.out.println("onReady"); }
            public void onSpinFinished(int amount, long chips) { System.out.println("finished " + amount + " " + chips); }
            public void onSpinRequested(int bet, byte lines, boolean freeSpin) { spins[0]++; System.out.println("spin " + bet + " " + lines); }
        });
        d.show();
        shadowOf(Looper.getMainLooper()).idle();
        SlotMachine m = d.findViewById(R.id.slot_machine);
        d.getWindow().getDecorView().dispatchWindowFocusChanged(true);
        System.out.println("bet " + ((TextView) d.findViewById(R.id.txt_bet)).getText() + " lines " + ((TextView) d.findViewById(R.id.txt_lines)).getText()
            + " total " + ((TextView) d.findViewById(R.id.txt_total_bet)).getText() + " won " + ((TextView) d.findViewById(R.id.txt_won)).getText());
        Board b = d.findViewById(R.id.slot_board);
        System.out.println("board " + b.getWidth() + "x" + b.getHeight() + " col " + b.getColumns().get(0).getWidth() + "x" + b.getColumns().get(0).getHeight());
        d.findViewById(R.id.btn_spin).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println("spinning " + m.isBoardBusy() + " spins " + spins[0]);
        byte[] msg = {29, 9, 1, 3, 15, 0,0,0, 0,0,0, 0,0,0, 1,1,1, 2,2,2, 2, 0, 3, 0, 50, 3, 3, 0, 50};
        try {
            app.protocol.ByteStream bs = (app.protocol.ByteStream) app.wire.Message2.read(new app.wire.WireInputStream(new java.io.ByteArrayInputStream(msg)));
            d.handleEvent(bs);
        } catch (java.io.IOException e) { throw new RuntimeException(e); }
        for (int i = 0; i < 400 && m.isBoardBusy(); i++) {
            ShadowLooper.idleMainLooper(16, java.util.concurrent.TimeUnit.MILLISECONDS);
            d.getWindow().getDecorView().draw(new Canvas(Bitmap.createBitmap(400, 600, Bitmap.Config.ARGB_8888)));
        }
        System.out.println("spinning after " + m.isBoardBusy() + " won " + ((TextView) d.findViewById(R.id.txt_won)).getText());
    }
}
