/*
 * Shows one stored result that has no course or id in its keys. It decodes the JSON table saved
 * under FinalList into a CustomAdapter3 list. It also shows the totalInterest and totalPayAmount
 * ints as comma-grouped text. The back key goes to MainActivity rather than to the previous
 * screen.
 */
package com.ixdavel.loanrepaymentsimulator;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.AppCompatActivity;
import android.view.KeyEvent;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.List;

public class ShowResult2 extends AppCompatActivity {

    SharedPreferences preferences;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_show_result2);

        //広告の準備
        MobileAds.initialize(getApplicationContext(),"ca-app-pub-0000000000000000~0000000000");
        AdView bannerAd = findViewById(R.id.bannerAd2);
        AdRequest adRequest = new AdRequest.Builder().build();

        bannerAd.loadAd(adRequest);

        preferences = PreferenceManager.getDefaultSharedPreferences(this.getApplicationContext());

        // With fixed key names, only one result of this kind can be stored and shown at a time.
        String json = preferences.getString("FinalList", "");

        TypeToken<List<List<Integer>>> token = new TypeToken<List<List<Integer>>>() {};
        // Same nested-list decoding as in ShowResult, so each inner list holds Integer values.
        List<List<Integer>> finallist = new Gson().fromJson(json,token.getType());

        ListView listView = findViewById(R.id.result2);

        CustomAdapter3 adapter3 = new CustomAdapter3(this.getBaseContext(),0,finallist);
        listView.setAdapter(adapter3);

        TextView totalInterest = findViewById(R.id.totalInterest);
        // The int becomes a string and passes through makeNumber, which strips commas, parses and
        // reformats it, so 35000 shows as 35,000.
        totalInterest.setText(new NumberFormat().makeNumber(String.valueOf(preferences.getInt("totalInterest",0))));

        TextView total = findViewById(R.id.total);
        total.setText(new NumberFormat().makeNumber(String.valueOf(preferences.getInt("totalPayAmount",0))));
    }
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        if (keyCode == KeyEvent.KEYCODE_BACK){
            Intent intent = new Intent(ShowResult2.this,MainActivity.class);
            // CLEAR_TOP drops any activities above an existing MainActivity, and finish then
            // closes this screen.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            finish();
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }
}
