/*
 * Shows a saved comparison: onStart reads a Gson JSON list of ResultList from the default shared
 * preferences under "fbmcomparelists" and shows it through CustomAdapterCompareFBMAll. The list is
 * wrapped as the only element of an outer list, so the adapter receives one item holding the whole
 * comparison. The back button and the back key both open FlatBaseMoneyMortgage2 with CLEAR_TOP and
 * finish this screen.
 */
package com.ixdavel.loanrepaymentsimulator;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.AppCompatActivity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

public class CompareFBMMortgage extends AppCompatActivity {



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_compare_fbmmortgage);

        // The ad SDK is initialised and the banner loaded once per creation, not on each start.
        MobileAds.initialize(getApplicationContext(), "ca-app-pub-0000000000000000~1111111111");

        AdView adView = (AdView) findViewById(R.id.bannerAd10);
        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);
    }

    @Override
    protected void onStart(){
        super.onStart();

        Button back = (Button) findViewById(R.id.back_fbm);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent=new Intent(CompareFBMMortgage.this,FlatBaseMoneyMortgage2.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK |Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                finish();
            }
        });

        // The comparison is read again on every start, so a comparison saved by
        // FlatBaseMoneyMortgage2 appears when this screen is opened again.
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        Gson gson = new Gson();
        String json = preferences.getString("fbmcomparelists","");
        List<ResultList> resultLists = gson.fromJson(json,new TypeToken<List<ResultList>>(){}.getType());

        List<List<ResultList>> comparedLists = new ArrayList<>();
        comparedLists.add(resultLists);

        // The adapter takes a list of lists; only one inner list is ever added here.
        CustomAdapterCompareFBMAll comparedAll =new CustomAdapterCompareFBMAll(this.getBaseContext(),0,comparedLists);
        ListView fbmAll = (ListView) findViewById(R.id.compare_fbm_all);
        fbmAll.setAdapter(comparedAll);
    }

    /**
     *戻るキーが押されたときのイベント
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode ==KeyEvent.KEYCODE_BACK ) {
            Intent intent = new Intent(CompareFBMMortgage.this, FlatBaseMoneyMortgage2.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK |Intent.FLAG_ACTIVITY_CLEAR_TOP );
            startActivity(intent);
            finish();

            return false;
        }
        return super.onKeyDown(keyCode, event);
    }
}
