/*
 * Lets the user build a table of payment tiers for the loan whose id is stored under the
 * preference key "cpid". Each tier pairs a starting amount (moneyFrom) with an amount to pay
 * (moneyForPay). onStart loads the table as Gson JSON from the default shared preferences under
 * "list" plus that id, then wires an on-screen keypad that edits whichever of the two fields has
 * focus. OK adds a tier and runs optimiseList, which sorts and prunes the table. Close and onPause
 * write the table back, and close and the back key return to ConstantPayment. rankList is the
 * state every handler reads or replaces, and viewDelete follows each change so the delete button
 * matches it.
 */
package com.ixdavel.loanrepaymentsimulator;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.AppCompatActivity;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

public class Add_Rate extends AppCompatActivity {

    /**
     * Default shared preferences, reassigned in onStart and in the close handler; they hold the
     * current loan id "cpid" and each loan's tier table as JSON.
     */
    SharedPreferences preferences;

    /**
     * Amount-to-pay field. It is filled only through the keypad and holds formatted text, so
     * makePlaneNum is needed to read it as a number.
     */
    EditText payment;
    /**
     * Starting-amount field for a tier, edited the same way as payment.
     */
    EditText price;

    Button clear;
    Button ok;
    Button close;

    Button zero;
    Button one;
    Button two;
    Button three;
    Button four;
    Button five;
    Button six;
    Button seven;
    Button eight;
    Button nine;
    Button delete;

    Button zero_two;
    Button bs;

    /**
     * Current tier table. After onStart it is never null; OK replaces it with the new list
     * optimiseList returns and delete replaces it with an empty one, so an adapter must be rebuilt
     * after each replacement.
     */
    List<PaymentRank> rankList;
    CustomAdapter customAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps the system keyboard hidden on entry, since all digits come from the keypad
        // buttons.
        this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        setContentView(R.layout.activity_add_rate);

    }

    @Override
    public void onStart() {
        super.onStart();

        preferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        Gson gson = new Gson();
        // With the default of 0, a missing "cpid" still reads and writes the table under the key
        // "list0".
        int cpid = preferences.getInt("cpid",0);
        String json = preferences.getString("list" + String.valueOf(cpid),"");
        rankList = gson.fromJson(json,new TypeToken<List<PaymentRank>>(){}.getType());

        ListView listView = (ListView) findViewById(R.id.payList);
        // The adapter is attached only when saved tiers exist; otherwise rankList becomes an empty
        // list, so the add call in OK always has a list to work on.
        if(rankList != null && !rankList.isEmpty()) {
            customAdapter = new CustomAdapter(getBaseContext(), 0, rankList);

            listView.setAdapter(customAdapter);
        }else{
            rankList = new ArrayList<>();
        }

        // findViews must run before viewDelete and before the listener set-up below, because both
        // use the button fields it fills.
        findViews();

        viewDelete();

        // The field is given a width of 200 pixels with right-aligned text, so numbers grow
        // leftward as digits are typed.
        price = (EditText) findViewById(R.id.price);
        price.setWidth(200);
        price.setGravity(Gravity.RIGHT);
        //シングルタップで選択できるようにするため
        price.setFocusable(true);

        price.setCursorVisible(false);
        // Returning true consumes the touch, so the EditText's own handling, which would show a
        // keyboard and place a cursor, does not run. Focus is requested by hand instead, and the
        // focused field is the one the keypad edits.
        price.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // ソフトキーボード表示を無効
                InputMethodManager im =(InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                im.hideSoftInputFromWindow(v.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);

                // タッチ時にフォーカスを当てる
                v.requestFocus();
                return true;
            }
        });

        payment = findViewById(R.id.payment);
        payment.setWidth(200);
        payment.setGravity(Gravity.RIGHT);
        //シングルタップで選択できるようにするため
        payment.setFocusable(true);

        payment.setCursorVisible(false);
        // Same touch handling as price, so either field takes focus on a single tap and no
        // keyboard appears.
        payment.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // ソフトキーボード表示を無効
                InputMethodManager im =(InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                im.hideSoftInputFromWindow(v.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);

                // タッチ時にフォーカスを当てる
                v.requestFocus();
                return true;
            }
        });

        // One formatter is shared by the digit, zero and OK listeners below.
        NumberFormat numberFormat = new NumberFormat();

        // Each digit key appends its digit to the focused field's text and lets makeNumber
        // reformat the result. The two hasFocus checks are independent, but only one view holds
        // focus at a time, so one field changes.
        one.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(price.hasFocus()) {
                    price.setText(numberFormat.makeNumber(price.getText().toString() + "1"));
                }

                if(payment.hasFocus()){
                    payment.setText(numberFormat.makeNumber(payment.getText().toString() + "1"));
                }
            }
        });
        two.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(price.hasFocus()) {
                    price.setText(numberFormat.makeNumber(price.getText().toString() + "2"));
                }
                if(payment.hasFocus()){
                    payment.setText(numberFormat.makeNumber(payment.getText().toString() + "2"));
                }
            }
        });
        three.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(price.hasFocus()) {
                    price.setText(numberFormat.makeNumber(price.getText().toString() + "3"));
                }
                if(payment.hasFocus()){
                    payment.setText(numberFormat.makeNumber(payment.getText().toString() + "3"));
                }
            }
        });
        four.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(price.hasFocus()) {
                    price.setText(numberFormat.makeNumber(price.getText().toString() + "4"));
                }
                if(payment.hasFocus()){
                    payment.setText(numberFormat.makeNumber(payment.getText().toString() + "4"));
                }
            }
        });
        five.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(price.hasFocus()) {
                    price.setText(numberFormat.makeNumber(price.getText().toString() + "5"));
                }

                if(payment.hasFocus()){
                    payment.setText(numberFormat.makeNumber(payment.getText().toString() + "5"));
                }
            }
        });
        six.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(price.hasFocus()) {
                    price.setText(numberFormat.makeNumber(price.getText().toString() + "6"));
                }

                if(payment.hasFocus()){
                    payment.setText(numberFormat.makeNumber(payment.getText().toString() + "6"));
                }
            }
        });
        seven.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(price.hasFocus()) {
                    price.setText(numberFormat.makeNumber(price.getText().toString() + "7"));
                }
                if(payment.hasFocus()){
                    payment.setText(numberFormat.makeNumber(payment.getText().toString() + "7"));
                }
            }
        });
        eight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(price.hasFocus()) {
                    price.setText(numberFormat.makeNumber(price.getText().toString() + "8"));
                }
                if(payment.hasFocus()){
                    payment.setText(numberFormat.makeNumber(payment.getText().toString() + "8"));
                }
            }
        });
        nine.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(price.hasFocus()) {
                    price.setText(numberFormat.makeNumber(price.getText().toString() + "9"));
                }
                if(payment.hasFocus()){
                    payment.setText(numberFormat.makeNumber(payment.getText().toString() + "9"));
                }
            }
        });
        zero.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Zero is ignored while the field shows exactly "0", so repeated presses never
                // build "00".
                if(price.hasFocus() && !price.getText().toString().equals("0")) {
                    price.setText(numberFormat.makeNumber(price.getText().toString() + "0"));
                }
                if(payment.hasFocus() && !payment.getText().toString().equals("0")){
                    payment.setText(numberFormat.makeNumber(payment.getText().toString() + "0"));
                }
            }
        });
        clear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(price.hasFocus()) {
                    // Clear sets the focused field to "0" rather than emptying it.
                    price.setText("0");
                }
                if(payment.hasFocus()){
                    payment.setText("0");
                }
            }
        });
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // OK needs text in both fields. The tier stores plain ints from makePlaneNum, not
                // the formatted strings.
                if(!price.getText().toString().equals("") && !payment.getText().toString().equals("")) {
                    PaymentRank paymentRank = new PaymentRank();

                    paymentRank.setMoneyFrom(numberFormat.makePlaneNum(price.getText().toString()));
                    paymentRank.setMoneyForPay(numberFormat.makePlaneNum(payment.getText().toString()));

                    // After the add, the whole table is re-sorted and pruned, so the new tier can
                    // replace an older tier with the same start or be dropped; see optimiseList.
                    rankList.add(paymentRank);
                    rankList = optimiseList();

                    // optimiseList returns a new list, so a new adapter over that list is built;
                    // the previous adapter still refers to the old list.
                    customAdapter = new CustomAdapter(getBaseContext(), 0, rankList);

                    ListView list = (ListView) findViewById(R.id.payList);
                    list.setAdapter(customAdapter);

                    viewDelete();
                }
            }
        });
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Saves the table under the current loan's key before opening ConstantPayment.
                // CLEAR_TOP closes any activities above an existing ConstantPayment instead of
                // stacking a new one on top.
                preferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
                Gson gson = new Gson();
                String json = gson.toJson(rankList);

                int cpid = preferences.getInt("cpid",0);
                preferences.edit().putString("list" + String.valueOf(cpid),json).apply();

                Intent intent = new Intent(Add_Rate.this, ConstantPayment.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK |Intent.FLAG_ACTIVITY_CLEAR_TOP );

                startActivity(intent);

            }
        });
        delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ListView list = (ListView) findViewById(R.id.payList);

                // The list view gets an adapter with no items, and rankList is replaced by a fresh
                // empty list, so the next OK starts a new table.
                customAdapter = new CustomAdapter(getBaseContext(), 0, rankList);
                customAdapter.clear();
                rankList = new ArrayList<>();
                list.setAdapter(customAdapter);

                viewDelete();
            }
        });
        zero_two.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only a non-empty field that is not "0" is scaled, since multiplying zero changes
                // nothing. The price branch takes precedence through else-if.
                if(price.hasFocus()) {
                    if(!price.getText().toString().equals("0") && price.getText().length() != 0) {
                        // Multiplies the plain value by 100, e.g. 35 becomes 3500, stopping at the
                        // int limit as makeNumber does for the digit keys.
                        int priceNum = (int) Math.min(new NumberFormat().makePlaneNum(price.getText().toString()) * 100L, Integer.MAX_VALUE);
                        price.setText(new NumberFormat().makeNumberFromNumber(priceNum));
                    }
                }else if(payment.hasFocus()) {
                    if(!payment.getText().toString().equals("0") && payment.getText().length() != 0) {
                        int paymentNum = (int) Math.min(new NumberFormat().makePlaneNum(payment.getText().toString()) * 100L, Integer.MAX_VALUE);
                        payment.setText(new NumberFormat().makeNumberFromNumber(paymentNum));
                    }
                }
            }
        });
        bs.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(price.hasFocus()){
                    String number = price.getText().toString();
                    if(number.length() != 0) {
                        // Backspace removes the last digit arithmetically: the plain value is
                        // divided by 10 with integer division. For example, 1234 becomes 123, and
                        // a single digit 7 becomes 0, which is shown through makeNumberFromNumber.
                        int planeNum = new NumberFormat().makePlaneNum(number) / 10;

                        price.setText(new NumberFormat().makeNumberFromNumber(planeNum));
                    }
                }else if(payment.hasFocus()){
                    String number = payment.getText().toString();
                    if(number.length() != 0) {
                        int planeNum = new NumberFormat().makePlaneNum(number) / 10;

                        payment.setText(new NumberFormat().makeNumberFromNumber(planeNum));
                    }
                }
            }
        });

    }

    @Override
    protected void onPause(){
        super.onPause();

        // Writes under the same key the close button uses, so the table is also kept when the
        // screen is left by the back key or by the system.
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        Gson gson = new Gson();

        if(rankList != null || !rankList.isEmpty()) {
            String json = gson.toJson(rankList);

            int cpid = preferences.getInt("cpid",0);
            preferences.edit().putString("list" + String.valueOf(cpid),json).apply();
        }
    }

    /**
     * Must run after setContentView; every listener set up in onStart relies on the fields bound
     * here.
     */
    protected void findViews(){
        zero = (Button) findViewById(R.id.zero2);
        one = (Button) findViewById(R.id.one2);
        two = (Button) findViewById(R.id.two2);
        three = (Button) findViewById(R.id.three2);
        four = (Button) findViewById(R.id.four2);
        five = (Button) findViewById(R.id.five2);
        six = (Button) findViewById(R.id.six2);
        seven = (Button) findViewById(R.id.seven2);
        eight = (Button) findViewById(R.id.eight2);
        nine = (Button) findViewById(R.id.nine2);
        clear = (Button) findViewById(R.id.clear2);
        ok = (Button) findViewById(R.id.ok2);
        close = (Button)findViewById(R.id.close2);
        delete = (Button) findViewById(R.id.deleteList);
        zero_two = (Button) findViewById(R.id.zero_two2);
        bs = (Button) findViewById(R.id.backSpace2);
    }

    /**
     * Sorts rankList in place by moneyFrom and returns a separate pruned list, so rankList itself
     * ends up sorted but not pruned and callers must assign the result. A lone entry has its
     * moneyFrom forced to 1, so the only tier starts at 1.
     */
    public List<PaymentRank> optimiseList(){
        List<PaymentRank> toList = new ArrayList<>();
        List<PaymentRank> addList = new ArrayList<>();
        int i;

        if(rankList.size() == 1) {
            rankList.get(0).setMoneyFrom(1);
        }

        /*rankListをmoneyFromの低い順に並び替え*/
        Collections.sort(rankList, new Comparator<PaymentRank>() {
            @Override
            public int compare(PaymentRank rank1, PaymentRank rank2) {
                // Orders by ascending moneyFrom. Collections.sort is stable, so entries with the
                // same start keep their insertion order, and a tier just added by OK sorts after
                // an older tier with the same start.
                return rank1.getMoneyFrom() - rank2.getMoneyFrom();
            }
        });

        /*隣り合う要素が同じmoneyFromをもつときは後ろの要素のみにする*/
        for(i = 0; i < rankList.size(); i++) {
            // For an adjacent pair with equal moneyFrom, only the later (newer) entry is kept and
            // i skips past it. For example, starts 100, 100 and 200 yield the second 100 and the
            // 200.
            if(i != rankList.size()-1 && rankList.get(i).getMoneyFrom() == rankList.get(i+1).getMoneyFrom()) {
                toList.add(rankList.get(i+1));
                i++;
            }else {
                toList.add(rankList.get(i));
            }
        }

        /*moneyForPayが直前に残した要素より大きい要素のみ残す*/
        Iterator<PaymentRank> iterator = toList.iterator();
        // An entry is kept only if its moneyForPay exceeds the last kept one, starting from a
        // fresh PaymentRank's value, so kept payments rise strictly as moneyFrom rises. For
        // example, (100, 10), (200, 5), (300, 20) lose the 200 tier because 5 is not above 10.
        PaymentRank lastRank = new PaymentRank();
        int lastMoneyForPay;
        while( iterator.hasNext() ){
            PaymentRank rank = iterator.next();
            lastMoneyForPay = lastRank.getMoneyForPay();

            if( rank.getMoneyForPay() > lastMoneyForPay) {
                addList.add(rank);
                lastRank = rank;
            }
        }

        return addList;
    }

    /**
     * Shows the delete button only while the table has entries; it is called after loading, after
     * OK and after delete.
     */
    public void viewDelete(){
        if(rankList == null || rankList.isEmpty()){
            delete.setVisibility(View.GONE);
        }else{
            delete.setVisibility(View.VISIBLE);
        }
    }

    /**
     *戻るキーが押されたときのイベント
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back opens ConstantPayment and finishes this screen without the explicit save that close
        // performs; the write then comes from onPause.
        if (keyCode ==KeyEvent.KEYCODE_BACK ) {
            Intent intent = new Intent(Add_Rate.this,ConstantPayment.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK |Intent.FLAG_ACTIVITY_CLEAR_TOP );
            startActivity(intent);
            finish();

            return false;
        }
        return super.onKeyDown(keyCode, event);
    }

}
