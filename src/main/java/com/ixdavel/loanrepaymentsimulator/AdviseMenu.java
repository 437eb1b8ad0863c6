/*
 * Menu screen that shows a banner ad and sends the user to one of three calculators: FromMonthly,
 * HowMuch or MonthlyPayment. Each button starts its target with NEW_TASK and CLEAR_TOP and then
 * finishes the menu, so the menu is not left underneath. The back key does the same, returning to
 * MainActivity.
 */
package com.ixdavel.loanrepaymentsimulator;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;

public class AdviseMenu extends AppCompatActivity {

    Button from_monhtly;
    Button how_much;
    Button pay_amount;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_advise_menu);

        // Mobile Ads is initialised before the banner request is built. The banner loads once per
        // creation, not on every start.
        MobileAds.initialize(getApplicationContext(), "ca-app-pub-0000000000000000~0000000000");

        AdView adView = (AdView) findViewById(R.id.bannerAd4);
        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);
    }

    @Override
    protected void onStart(){
        super.onStart();

        // The listeners are attached in onStart, so they are set again each time the screen
        // becomes visible. The calculate_loan_amount button opens FromMonthly,
        // calculate_loanable_amount opens HowMuch and calculate_pay_amount opens MonthlyPayment.
        from_monhtly = findViewById(R.id.calculate_loan_amount);
        from_monhtly.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(AdviseMenu.this,FromMonthly.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK |Intent.FLAG_ACTIVITY_CLEAR_TOP );

                startActivity(intent);
                finish();
            }
        });

        how_much = findViewById(R.id.calculate_loanable_amount);
        how_much.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(AdviseMenu.this,HowMuch.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK |Intent.FLAG_ACTIVITY_CLEAR_TOP );

                startActivity(intent);
                finish();
            }
        });

        pay_amount = findViewById(R.id.calculate_pay_amount);
        pay_amount.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(AdviseMenu.this,MonthlyPayment.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK |Intent.FLAG_ACTIVITY_CLEAR_TOP );

                startActivity(intent);
                finish();
            }
        });
    }

    /**
     *戻るキーが押されたときのイベント
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key is handled here and returns false, instead of falling through to the
        // default handling that would just close the menu.
        if (keyCode ==KeyEvent.KEYCODE_BACK ) {
            Intent intent = new Intent(AdviseMenu.this,MainActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK |Intent.FLAG_ACTIVITY_CLEAR_TOP );
            startActivity(intent);
            finish();

            return false;
        }
        return super.onKeyDown(keyCode, event);
    }
}
