package com.ixdavel.loanrepaymentsimulator;

import static org.junit.Assert.assertTrue;

import android.widget.Button;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void showsItsSevenButtons() {
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        int[] ids = {R.id.goPlay, R.id.pieven, R.id.flatBaseMoney, R.id.flatRevolving, R.id.constantPayment, R.id.all, R.id.loan_advise_menu};
        for (int id : ids) {
            Button button = main.findViewById(id);
            assertTrue(button.isShown());
        }
    }
}
