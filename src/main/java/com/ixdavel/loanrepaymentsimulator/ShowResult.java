/*
 * Shows one saved result, chosen by two Intent extras: course picks one of four preference key
 * prefixes, and id picks the entry stored under that prefix. onCreate reads the saved totals from
 * the default SharedPreferences into two TextViews. It shows the maximum preserved tax only for
 * courses 3 and 4. It then decodes the saved JSON table of integer rows and hands it to a
 * CustomAdapter2 list. The course field set here is read again by onKeyDown to send the back key
 * to the matching input screen.
 */
package com.ixdavel.loanrepaymentsimulator;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.AppCompatActivity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.List;

public class ShowResult extends AppCompatActivity {

    SharedPreferences preferences;

    int course;
    int id;

    TextView totalInterest;
    TextView total;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_show_result);

        //検知方法コード
        try {
            // If the activity was brought to the front of an existing task rather than newly
            // launched, it closes at once and skips all setup; any exception from this check is
            // ignored.
            if ((getIntent().getFlags() & Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT) != 0) {

                finish();
                return;
            }
        }catch (Exception e){

        }

        //広告の整理
        MobileAds.initialize(getApplicationContext(),"ca-app-pub-0000000000000000~0000000000");
        AdView bannerAd = findViewById(R.id.bannerAd);
        AdRequest adRequest = new AdRequest.Builder().build();
        bannerAd.loadAd(adRequest);

        //変数定義
        LinearLayout preservedTaxLayout = findViewById(R.id.preservedTax);
        TextView maxPreservedTaxView = findViewById(R.id.max_preserved_tax);
        preferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        // Both extras default to 1; for example, course 3 with id 2 reads the keys fbmresultlist2,
        // fbmtotalinterest2, fbmalltotal2 and fbmpreservedtax2.
        course = getIntent().getIntExtra("course",1);
        id = getIntent().getIntExtra("id",1);
        totalInterest = findViewById(R.id.totalInterest);
        total = findViewById(R.id.total);


        // Stays empty for a course outside 1 to 4, in which case no totals are written to the
        // views.
        String json = "";
        //各コース別処理
        switch (course){
            // Courses 1 and 2 hide the preserved tax row, while 3 and 4 show it and fill it.
            case 1:
            preservedTaxLayout.setVisibility(View.GONE);

            json = preferences.getString("cpresultlist" + String.valueOf(id),"");
            // %1$,3d adds thousands separators and pads to at least three characters, so 2500000
            // shows as 2,500,000; a missing key shows 0.
            totalInterest.setText(String.format("%1$,3d"
                                ,preferences.getInt("cptotalinterest" + String.valueOf(id),0)));

            // The total key suffix differs by course (cptotalpayment here, fralltotal and
            // fbmalltotal below), so each key must match exactly the name the value was stored
            // under.
            total.setText(String.format("%1$,3d"
                                ,preferences.getInt("cptotalpayment" + String.valueOf(id),0)));
                break;

            case 2:
                preservedTaxLayout.setVisibility(View.GONE);

                json = preferences.getString("frresultlist" + String.valueOf(id),"");
                totalInterest.setText(String.format("%1$,3d"
                                ,preferences.getInt("frtotalinterest" + String.valueOf(id),0)));

                total.setText(String.format("%1$,3d"
                                ,preferences.getInt("fralltotal" + String.valueOf(id),0)));

                break;

            case 3:
                preservedTaxLayout.setVisibility(View.VISIBLE);
                // The tax is formatted through NumberFormat with the yen sign appended, so 120000
                // becomes 120,000円.
                maxPreservedTaxView.setText(new NumberFormat().makeNumberFromNumber(preferences.getInt("fbmpreservedtax" + String.valueOf(id),0)) + "円");

                json = preferences.getString("fbmresultlist" + String.valueOf(id),"");
                totalInterest.setText(String.format("%1$,3d"
                                ,preferences.getInt("fbmtotalinterest" + String.valueOf(id),0)));

                total.setText(String.format("%1$,3d"
                                ,preferences.getInt("fbmalltotal" + String.valueOf(id),0)));

                break;

            case 4:
                preservedTaxLayout.setVisibility(View.VISIBLE);
                // Course 4 reads its tax under the pieMaxPreservedTax prefix, but its list under
                // piresultlist.
                maxPreservedTaxView.setText(new NumberFormat().makeNumberFromNumber(preferences.getInt("pieMaxPreservedTax" + String.valueOf(id),0)) + "円");

                json = preferences.getString("piresultlist" + String.valueOf(id),"");
                totalInterest.setText(String.format("%1$,3d"
                        ,preferences.getInt("pietotalinterest" + String.valueOf(id),0)));

                total.setText(String.format("%1$,3d"
                        ,preferences.getInt("pietotalpayment" + String.valueOf(id),0)));
                break;

        }

        // The TypeToken keeps the generic type List<List<Integer>>, so Gson yields nested Integer
        // lists rather than untyped numbers.
        TypeToken<List<List<Integer>>> token = new TypeToken<List<List<Integer>>>() {};
        List<List<Integer>> finallist = new Gson().fromJson(json,token.getType());

        ListView listView = findViewById(R.id.result);

        // Row layout and display are left to CustomAdapter2, which receives the decoded rows as
        // they are.
        CustomAdapter2 adapter2 = new CustomAdapter2(this.getBaseContext(),0,finallist);
        listView.setAdapter(adapter2);
    }


    //back
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // Only the back key is intercepted; every other key goes to the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK){
            Intent intent = null;

            // The course saved in onCreate picks which of the four input screens the back key
            // returns to.
            switch (course){
                case 1:
                    intent = new Intent(this,ConstantPayment.class);
                    break;

                case 2:
                    intent = new Intent(this,FlatRevolving.class);
                    break;

                case 3:
                    intent = new Intent(this,FlatBaseMoneyMortgage2.class);
                    break;

                case 4:
                    intent = new Intent(this,PIevenMortgage2.class);
                    break;

            }

            // CLEAR_TOP removes any activities above an existing instance of the target screen.
            // Finishing this screen afterwards keeps it from being returned to.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            finish();
            // Because super.onKeyDown is skipped on this path, the default back behaviour does not
            // also run, even though false is returned.
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }
}
