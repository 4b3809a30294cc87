/*
 * Gives the check-record tests their shared setup and helpers. Before each test the Record table
 * is emptied; tests then seed records through DefaultCheckRecordService, start activities with
 * Robolectric and follow the intents they start, and idle the main looper or await a condition
 * before reading views.
 */
package com.dallelio.checkitem;

import java.util.function.BooleanSupplier;
import com.dallelio.easy.core.Waits;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.dallelio.checkitem.entity.CheckRecord;
import com.dallelio.checkitem.service.DefaultCheckRecordService;
import com.dallelio.easy.core.db.Database;

import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.Date;

/** Shared steps of the check-record tests: a clean Record table, saved records, waits and views. */
public abstract class CheckRecordTestSupport {

    /**
     * Opened anew before each test; tests use it to query and change the Record table directly.
     */
    protected Database db;

    @Before
    public void clearRecords() {
        db = new Database(RuntimeEnvironment.getApplication());
        // Every row is removed, diaries included, so counts and positions in each test start from
        // an empty table.
        db.getWritableDatabase().delete("Record", null, null);
    }

    /**
     * Takes item id and value pairs: save(3, t, 0, "120", 1, "80") stores item 0 = 120 and item 1
     * = 80. An odd count throws ArrayIndexOutOfBoundsException and a wrong type throws
     * ClassCastException. The id the service returns is set on the record so tests can match
     * stored rows.
     */
    protected CheckRecord save(int categoryId, long time, Object... idsAndValues) {
        CheckRecord record = new CheckRecord(0, categoryId, new Date(time));
        for (int i = 0; i < idsAndValues.length; i += 2) {
            record.addRecord((Integer) idsAndValues[i], (String) idsAndValues[i + 1]);
        }
        record.setId(new DefaultCheckRecordService().save(RuntimeEnvironment.getApplication(), record));
        return record;
    }

    protected static <T extends Activity> ActivityController<T> start(Class<T> type, Intent intent) {
        // setup() takes the activity through create, start and resume, so its views exist on
        // return.
        return Robolectric.buildActivity(type, intent).setup();
    }

    /** Starts the activity that the given one started last, with its intent. */
    protected static <T extends Activity> ActivityController<T> next(Activity from, Class<T> type) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        // Fails unless the started intent names the expected class.
        org.junit.Assert.assertEquals(type.getName(), intent.getComponent().getClassName());
        return start(type, intent);
    }

    protected static void idle() {
        // Runs the tasks already posted to the main looper.
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected static void await(BooleanSupplier condition) {
        Waits.await(condition);
    }

    /** The list screen's cards once its refresh has shown count of them. */
    protected static RecyclerView cards(Activity list, int count) {
        RecyclerView recyclerView = list.findViewById(com.dallelio.easy.core.R.id.recyclerView);
        // Both counts are awaited because the adapter can hold the items before the RecyclerView
        // has laid out its children.
        await(() -> recyclerView.getAdapter().getItemCount() == count && recyclerView.getChildCount() == count);
        return recyclerView;
    }

    protected static View fragmentView(FragmentActivity activity) {
        Fragment fragment = activity.getSupportFragmentManager().findFragmentById(com.dallelio.easy.core.R.id.container);
        // Returns the view of the fragment in the container; if no fragment is there,
        // findFragmentById gives null and this throws NullPointerException.
        return fragment.getView();
    }

    protected static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }
}
