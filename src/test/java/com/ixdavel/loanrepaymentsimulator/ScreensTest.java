/*
 * Starts each keypad screen in Robolectric and checks that its keypad fragment has a view, then
 * starts two further screens.
 */
package com.ixdavel.loanrepaymentsimulator;

import static org.junit.Assert.assertNotNull;

import android.support.v7.app.AppCompatActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ScreensTest {

    @Test
    public void eachInputScreenOpensWithItsKeypad() {
        Class<?>[] padScreens = {PIevenMortgage2.class, FlatBaseMoneyMortgage2.class, FlatRevolving.class, ConstantPayment.class,
                KuriageSetting.class, KuriageFlatSetting.class, MonthlyPayment.class, HowMuch.class, FromMonthly.class};
        for (Class<?> screen : padScreens) {
            // asSubclass throws ClassCastException for any listed class that is not an
            // AppCompatActivity; setup drives the screen through create, start and resume.
            AppCompatActivity activity = Robolectric.buildActivity(screen.asSubclass(AppCompatActivity.class)).setup().get();
            // The simple name labels a failure, so the report names the screen without a keypad
            // view.
            assertNotNull(screen.getSimpleName(), activity.getSupportFragmentManager().findFragmentById(R.id.button_pad).getView());
        }
        // These two are only started, with no keypad check.
        Robolectric.setupActivity(AdviseMenu.class);
        Robolectric.setupActivity(Add_Rate.class);
    }
}
