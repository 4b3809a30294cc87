package com.dallelio.health;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.dallelio.health.activity.AboutUsActivity;
import com.dallelio.health.tools.CcrCalculatorActivity;
import com.dallelio.health.tools.CcrCalculatorResultActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class OlderScreensTest {

    private static Activity start(Intent intent) throws ClassNotFoundException {
        return Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class),
                intent).setup().get();
    }

    @Test
    public void oldAboutMailsAndOldCalculatorShowsTheClearance() throws Exception {
        Activity about = start(new Intent(RuntimeEnvironment.getApplication(), AboutUsActivity.class));
        about.findViewById(R.id.email).performClick();
        Intent mail = shadowOf(about).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("mailto:support@health-app.example", mail.getDataString());

        Activity calculator = start(new Intent(RuntimeEnvironment.getApplication(), CcrCalculatorActivity.class));
        ((Spinner) calculator.findViewById(R.id.gender_spinner)).setSelection(1);
        ((EditText) calculator.findViewById(R.id.age_text)).setText("60");
        ((EditText) calculator.findViewById(R.id.weight_text)).setText("70");
        ((EditText) calculator.findViewById(R.id.CCr_text)).setText("100");
        calculator.findViewById(R.id.calculate).performClick();
        Intent next = shadowOf(calculator).getNextStartedActivity();
        assertEquals(CcrCalculatorResultActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("58.19 ml/min", ((TextView) start(next).findViewById(R.id.result_text)).getText().toString());
    }
}
