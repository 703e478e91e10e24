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
@org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE)
public class SlotExploreTest {
    static void dump(android.view.View v, String ind) {
        System.out.println(ind + v.getClass().getSimpleName() + " " + v.getLeft() + "," + v.getTop() + " " + v.getWidth() + "x" + v.getHeight() + " vis " + v.getVisibility() + (v instanceof TextView ? " '" + ((TextView) v).getText() + "'" : ""));
        if (v instanceof android.view.ViewGroup && !(v instanceof Board) && !(v instanceof PayTableView)) {
            android.view.ViewGroup g = (android.view.ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) dump(g.getChildAt(i), ind + "  ");
        }
    }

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
        shadowOf(Looper.getMainLooper()).idle();
        for (int i = 0; i < 5; i++) { ShadowLooper.idleMainLooper(16, java.util.concurrent.TimeUnit.MILLISECONDS); d.getWindow().getDecorView().draw(new Canvas(Bitmap.createBitmap(400, 600, Bitmap.Config.ARGB_8888))); }
        android.view.View dv = d.getWindow().getDecorView();
        Bitmap shot = Bitmap.createBitmap(dv.getWidth(), dv.getHeight(), Bitmap.Config.ARGB_8888);
        dv.draw(new Canvas(shot));
        try (java.io.FileOutputStream fo = new java.io.FileOutputStream("/tmp/g/slot.png")) { shot.compress(Bitmap.CompressFormat.PNG, 100, fo); } catch (Exception e) { throw new RuntimeException(e); }
        dump(dv, "");
        byte[] pt = {29, 9, 3, 2, 0, 4, 0, 5, 10, 25, 9, 4, 10, 0x40|50, 0, 0x40|58, 3, 0x40|40, 15};
        try {
            d.handleEvent((app.protocol.GameEvent) app.wire.Message2.read(new app.wire.WireInputStream(new java.io.ByteArrayInputStream(pt))));
        } catch (java.io.IOException e) { throw new RuntimeException(e); }
        android.view.ViewGroup ptv = d.findViewById(R.id.pay_table_view);
        System.out.println("PT0 [" + ((TextView) ((android.view.ViewGroup) ptv.getChildAt(0)).getChildAt(0).findViewById(R.id.txt)).getText() + "]");
        System.out.println("PT9 [" + ((TextView) ((android.view.ViewGroup) ptv.getChildAt(1)).getChildAt(4).findViewById(R.id.txt)).getText() + "]");
        System.out.println("spinning after " + m.isBoardBusy() + " won " + ((TextView) d.findViewById(R.id.txt_won)).getText());
    }
}
