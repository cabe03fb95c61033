/*
 * Robolectric tests for the entry rearrangement screen. One test stores three entries for a day,
 * drags the first row by its handle past the last with synthetic touch events, leaves the screen
 * and checks the stored order. The other opens the screen without a day and expects it to finish
 * cancelled. The static helpers drive the RecyclerView by hand: each touch is dispatched and then
 * followed by a fixed 480 by 800 measure and layout pass, so rows move and their view holders can
 * still be found.
 */
package com.velderia.diary.app.entry.rearrangement;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.velderia.diary.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

import app.diary.Day;
import app.diary.Entry;
import app.diary.EntryDao;
import app.diary.EntryData;
import app.diary.EntryOrder;
import app.diary.PreferenceStore;

@RunWith(RobolectricTestRunner.class)
public class EntryRearrangementJobsTest {

    private final Context app = RuntimeEnvironment.getApplication();

    /**
     * Measures and lays out the list at exactly 480 by 800 pixels;
     * findViewHolderForAdapterPosition only finds rows that a layout pass has placed, so this runs
     * before any row is looked up.
     */
    private static void layout(RecyclerView list) {
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
    }

    /**
     * Dispatches one event whose down time and event time are both now, then recycles it and lays
     * out again so moved rows take their new places before the next event arrives.
     */
    private static void touch(RecyclerView list, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
        list.dispatchTouchEvent(event);
        event.recycle();
        layout(list);
    }

    @Test
    public void draggedOrderIsStoredWhenTheScreenIsLeft() {
        Day day = new Day(2020, 7, 7);
        EntryDao dao = new PreferenceStore(app).getDataRepository();
        for (String text : new String[] {"first", "second", "third"}) {
            dao.replaceEntry(day, day, Entry.EMPTY.withText(text));
        }
        ActivityController<EntryRearrangementActivity> controller = Robolectric.buildActivity(
                EntryRearrangementActivity.class, EntryRearrangementActivity.createIntent(app, day)).setup();
        RecyclerView list = controller.get().findViewById(android.R.id.list);
        layout(list);
        assertEquals(3, list.getAdapter().getItemCount());

        // Drag the first row by its handle below the last one, a few pixels at a time.
        View first = list.findViewHolderForAdapterPosition(0).itemView;
        View handle = first.findViewById(R.id.drag_handle);
        float x = handle.getWidth() / 2f;
        float y = handle.getHeight() / 2f;
        // Turns the handle's centre into list coordinates by adding each ancestor's left and top
        // offsets up to the list; the loop relies on the handle sitting inside the list.
        for (View v = handle; v != list; v = (View) v.getParent()) {
            x += v.getLeft();
            y += v.getTop();
        }
        float bottom = list.findViewHolderForAdapterPosition(2).itemView.getBottom();
        touch(list, MotionEvent.ACTION_DOWN, x, y);
        // Moves in 4-pixel steps from the handle centre down to the bottom edge of the third row,
        // so the drag passes over each row in turn.
        for (float dy = y; dy < bottom; dy += 4) {
            touch(list, MotionEvent.ACTION_MOVE, x, dy);
        }
        touch(list, MotionEvent.ACTION_UP, x, bottom);
        // The test relies on leaving the screen (pause, stop, destroy) to write the new order
        // before it is read back.
        controller.pause().stop().destroy();

        List<String> texts = new ArrayList<>();
        for (EntryData entry : dao.listEntryDataForDay(day, EntryOrder.ORDER_BY_WHEN_CREATED)) {
            texts.add(entry.getText());
        }
        // The dragged first entry ends last while the other two keep their relative order.
        assertEquals(List.of("second", "third", "first"), texts);
    }

    @Test
    public void withoutDayTheScreenClosesCancelled() {
        Activity activity = Robolectric.buildActivity(EntryRearrangementActivity.class,
                new Intent(app, EntryRearrangementActivity.class)).setup().get();
        // Runs any posted main-thread work before checking that the activity finished with
        // RESULT_CANCELED.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
    }
}
