/*
 * Drives the two kidney-function calculator screens through Robolectric: fill the form, tap
 * calculate, then open the result screen with the intent that was started and read its text. Each
 * calculator screen keeps its last valid inputs in shared preferences named "remember." plus the
 * fragment name, and refills them when the screen opens again. The expected results are traced
 * from the inputs so that a formula change shows up as a different string. Tests with refused
 * input check that no intent was started, that the field shows an error, and that nothing was
 * saved.
 */
package com.brirotor.health.tools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.brirotor.health.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CalculatorsTest {

    @Before
    public void forget() {
        for (String name : new String[]{"CcrCalculatorFragment", "GfrCalculatorFragment"}) {
            RuntimeEnvironment.getApplication().getSharedPreferences("remember." + name, Context.MODE_PRIVATE)
                    .edit().clear().commit();
        }
    }

    /**
     * setup() takes the activity through create, start and resume, so its views are inflated and
     * any remembered inputs are already filled in when the test reads them.
     */
    private static Activity open(Class<? extends Activity> screen) {
        return Robolectric.buildActivity(screen, new Intent(RuntimeEnvironment.getApplication(), screen)).setup().get();
    }

    private static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    /** Fills the form (height only where given), taps calculate and returns the intent it started, if any. */
    private static Intent calculate(Activity a, int gender, String age, String weight, String height,
                                    String creatinine, int unit) {
        ((Spinner) a.findViewById(R.id.gender_spinner)).setSelection(gender);
        ((Spinner) a.findViewById(R.id.unit)).setSelection(unit);
        type(a, R.id.age_text, age);
        type(a, R.id.weight_text, weight);
        if (height != null) type(a, R.id.height_text, height);
        type(a, R.id.CCr_text, creatinine);
        a.findViewById(R.id.calculate).performClick();
        // Robolectric returns null here when calculate started nothing, which is how the refusal
        // tests see that the input was rejected.
        return shadowOf(a).getNextStartedActivity();
    }

    /**
     * This first checks that the intent targets the expected result screen, then launches that
     * screen with the same intent so that its extras alone decide what is shown.
     */
    private static String shown(Class<? extends Activity> screen, Intent result) {
        assertEquals(screen.getName(), result.getComponent().getClassName());
        Activity a = Robolectric.buildActivity(screen, result).setup().get();
        return ((TextView) a.findViewById(R.id.result_text)).getText().toString();
    }

    /**
     * This returns null when the field has no error, so a test can tell "no error" apart from an
     * empty message.
     */
    private static String error(Activity a, int id) {
        CharSequence e = ((EditText) a.findViewById(id)).getError();
        return e == null ? null : e.toString();
    }

    @Test
    public void listOpensBothCalculators() {
        Activity list = open(CalculatorListActivity.class);
        ListView listView = list.findViewById(R.id.calculator_list);
        assertEquals("肌酐清除率", listView.getAdapter().getItem(0));
        assertEquals("肾小球滤过率", listView.getAdapter().getItem(1));
        // Position 0 opens the creatinine clearance screen and position 1 opens the GFR screen;
        // the view argument can be null because only the position and id are used.
        listView.performItemClick(null, 0, 0);
        assertEquals(CcrCalculatorActivity.class.getName(), shadowOf(list).getNextStartedActivity().getComponent().getClassName());
        listView.performItemClick(null, 1, 1);
        assertEquals(GfrCalculatorActivity.class.getName(), shadowOf(list).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void creatinineClearanceShowsTheResultAndRemembersTheInputs() {
        // female, 40 years, 60 kg, 100 µmol/L: 6000 / 81.8 × 0.85
        Intent result = calculate(open(CcrCalculatorActivity.class), 1, "40", "60", null, "100", 0);
        // (140 − 40) × 60 = 6000, and 6000 / 81.8 = 73.35; the female factor 0.85 then gives
        // 62.35, formatted to two decimals.
        assertEquals("62.35 ml/min", shown(CcrCalculatorResultActivity.class, result));

        Activity again = open(CcrCalculatorActivity.class);
        assertEquals(1, ((Spinner) again.findViewById(R.id.gender_spinner)).getSelectedItemPosition());
        assertEquals("40", ((EditText) again.findViewById(R.id.age_text)).getText().toString());
        // The weight comes back as "60.0" while the age comes back as "40", so weight is stored as
        // a floating-point number and age as an integer; creatinine is not remembered at all.
        assertEquals("60.0", ((EditText) again.findViewById(R.id.weight_text)).getText().toString());
        assertEquals("", ((EditText) again.findViewById(R.id.CCr_text)).getText().toString());
    }

    @Test
    public void gfrShowsTheResultAndRemembersTheHeight() {
        // male, 40 years, 60 kg, 170 cm, 100 µmol/L: 73.35 × 0.84 × 1.73 / 1.70
        Intent result = calculate(open(GfrCalculatorActivity.class), 0, "40", "60", "170", "100", 0);
        // 73.35 × 0.84 = 61.61; multiplied by 1.73 and divided by 1.70 that gives 62.70, shown in
        // the per-1.73 m² unit.
        assertEquals("62.70 ml/min/1.73m²", shown(GfrCalculatorResultActivity.class, result));
        assertEquals("170.0", ((EditText) open(GfrCalculatorActivity.class).findViewById(R.id.height_text)).getText().toString());
    }

    @Test
    public void milligramsPerDecilitreTakeTheFactor72() {
        // Unit position 1 is mg/dL, so the denominator is 72 × 1.0 = 72, and 6000 / 72 = 83.33;
        // the patient is male, so no 0.85 factor applies.
        Intent result = calculate(open(CcrCalculatorActivity.class), 0, "40", "60", null, "1.0", 1);
        assertEquals("83.33 ml/min", shown(CcrCalculatorResultActivity.class, result));
    }

    @Test
    public void missingOrZeroInputIsRefusedAndNothingRemembered() {
        Activity ccr = open(CcrCalculatorActivity.class);
        assertNull(calculate(ccr, 0, "", "60", null, "100", 0));
        assertEquals("请输入正确的年龄", error(ccr, R.id.age_text));
        // A creatinine of "0" is refused just like an empty field, so the formula never divides by
        // zero.
        assertNull(calculate(ccr, 0, "40", "60", null, "0", 0));
        assertEquals("请输入肌酐值", error(ccr, R.id.CCr_text));

        Activity gfr = open(GfrCalculatorActivity.class);
        assertNull(calculate(gfr, 0, "40", "60", "", "100", 0));
        assertEquals("请输入正确的身高", error(gfr, R.id.height_text));
        // The second refused attempt had age "40"; an empty age on a fresh screen therefore proves
        // that refused input was never saved.
        assertEquals("", ((EditText) open(CcrCalculatorActivity.class).findViewById(R.id.age_text)).getText().toString());
    }
}
