/*
 * Shows a saved comparison: onStart reads a Gson JSON list of ComparedList2 from the default
 * shared preferences under "piecomparelist" and shows it through CustomAdapterCompareAll. The list
 * is wrapped as the only element of an outer list, so the adapter gets one item holding every
 * compared entry. The back button and the back key both open PIevenMortgage2 with CLEAR_TOP; the
 * back key also finishes this screen.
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

public class ComparePIE extends AppCompatActivity {


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_compare_pie2);

        // Mobile Ads is initialised before the banner request, once per creation.
        MobileAds.initialize(getApplicationContext(), "ca-app-pub-0000000000000000~0000000000");

        AdView adView = (AdView) findViewById(R.id.bannerAd3);
        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);
    }

    @Override
    protected void onStart(){
        super.onStart();

        Button back = (Button) findViewById(R.id.back);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent=new Intent(ComparePIE.this,PIevenMortgage2.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK |Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
            }
        });

        // The comparison is reloaded on each start, so an updated "piecomparelist" written by
        // PIevenMortgage2 shows the next time this screen becomes visible.
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        Gson gson = new Gson();
        String json = preferences.getString("piecomparelist","");
        List<ComparedList2> comparedLists = gson.fromJson(json,new TypeToken<List<ComparedList2>>(){}.getType());

        List<List<ComparedList2>> comparedAllList = new ArrayList<>();
        comparedAllList.add(comparedLists);

        CustomAdapterCompareAll comparedAll =new CustomAdapterCompareAll(this.getBaseContext(),0,comparedAllList);
        ListView piAll = (ListView) findViewById(R.id.compare_all);
        piAll.setAdapter(comparedAll);
    }

    /**
     *戻るキーが押されたときのイベント
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key is consumed here and returns false after finishing, so the default back
        // handling does not also run.
        if (keyCode ==KeyEvent.KEYCODE_BACK ) {
            Intent intent = new Intent(ComparePIE.this, PIevenMortgage2.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK |Intent.FLAG_ACTIVITY_CLEAR_TOP );
            startActivity(intent);
            finish();

            return false;
        }
        return super.onKeyDown(keyCode, event);
    }
}
