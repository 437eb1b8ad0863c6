/*
 * Works out how large a loan a given monthly repayment can carry, from that payment, an annual
 * rate and a term of 10 to 35 years, under either level payments or equal principal. Input comes
 * from an on-screen keypad through onButtonClicked into whichever field has focus, while the soft
 * keyboard stays hidden. Four radio slots each keep their own inputs in the default
 * SharedPreferences, under keys ending in the slot number. Switching slots saves the old slot
 * before loading the new one, and onStop saves the current slot and its number for onStart to
 * restore. The calculate button passes the inputs to one of two searches that step an amount down
 * from near the int limit.
 */
package com.ixdavel.loanrepaymentsimulator;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.AppCompatActivity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;

import layout.OnButtonClickedListener;

public class FromMonthly extends AppCompatActivity implements OnButtonClickedListener{
    SharedPreferences preferences;
    EditText amount_monthly, rate_for_lent;
    RadioGroup from_monthly_rg1, from_monthly_rg2;
    RadioButton frm_rb1, frm_rb2, frm_rb3, frm_rb4, frm_pieven, frm_flat;
    Button frm_calculate;
    TextView frm_answer;
    Spinner frm_years;
    /**
     * Number of the slot whose inputs are on screen; the radio listener sets it to 1 to 4, and
     * saveParameters and restoreParameters use it as the key suffix.
     */
    int id;
    /**
     * Term in years, where an item's position plus 10 gives its value; the calculation relies on
     * this when it turns the selected position into months (position 25 is 35 years, 420 months).
     */
    private Integer[] spinnerItems = {10, 11, 12, 13, 14, 15, 16, 17, 18, 19, 20, 21, 22, 23, 24, 25, 26, 27, 28, 29, 30, 31, 32, 33, 34, 35};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_from_monthly);

        // キーボードを出さなくする
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // findViews also fetches the preferences, so views and preferences are bound anew on each
        // start, before anything below or onStop uses them.
        findViews();

        //スピナーを作る
        ArrayAdapter<Integer> adapter = new ArrayAdapter<Integer>(this, android.R.layout.simple_spinner_item, spinnerItems);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_item);
        frm_years.setAdapter(adapter);
        // Position 25 is the last item, 35 years; restoreParameters below replaces it with the
        // slot's saved position.
        frm_years.setSelection(25);

        // Consuming the touch stops the EditText's own handling, so no soft keyboard opens and the
        // field only gains focus, which decides where keypad input from onButtonClicked goes.
        amount_monthly.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                InputMethodManager imm = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
                //　タッチされたViewからWindowのトークンを取得し、還す
                imm.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                view.requestFocus();
                return true;
            }
        });
        // The text is edited through the keypad handler rather than by cursor, so the cursor is
        // hidden.
        amount_monthly.setCursorVisible(false);

        rate_for_lent.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                InputMethodManager imm = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
                //　タッチされたViewからWindowのトークンを取得し、還す
                imm.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                view.requestFocus();
                return true;
            }
        });

        rate_for_lent.setCursorVisible(false);

        //前回起動時に選択されていたラジオボタンをチェック（初回起動時はFRM_rb１）
        id = (preferences.getInt("FRM_ID", 0) == 0) ? 1 : preferences.getInt("FRM_ID", 0);
        switch (id){
            case 1:
                frm_rb1.setChecked(true);
                break;
            case 2:
                frm_rb2.setChecked(true);
                break;
            case 3:
                frm_rb3.setChecked(true);
                break;
            case 4:
                frm_rb4.setChecked(true);
                break;
        }
        // The radio listener is registered after this, so checking a button above does not fire it
        // on the first start; the slot's inputs are loaded here directly instead.
        restoreParameters(id);

//      ラジオボタンが選択されたら、現在の入力を保存して選択先の入力を復元する
        from_monthly_rg1.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int checkedId) {
                // Saving has to come before id changes, otherwise the screen's inputs would be
                // written under the new slot's keys and overwrite that slot.
                switch (checkedId){
                    case R.id.frm_rb1:
                        saveParameters(id);
                        id = 1;
                        break;
                    case R.id.frm_rb2:
                        saveParameters(id);
                        id = 2;
                        break;
                    case R.id.frm_rb3:
                        saveParameters(id);
                        id = 3;
                        break;
                    case R.id.frm_rb4:
                        saveParameters(id);
                        id = 4;
                        break;
                }
                restoreParameters(id);
                // Any earlier result belongs to the old slot's inputs, so it is cleared.
                frm_answer.setText("");
            }
        });
        frm_calculate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // 毎月の返済額と金利が0でない場合のみ計算する
                if (new NumberFormat().makePlaneNum(amount_monthly.getText().toString()) != 0 && Double.parseDouble(rate_for_lent.getText().toString()) != 0){
                    int total_amount;
                    if (frm_pieven.isChecked()){
                        // Level payments take the monthly growth factor, so 12% a year gives 0.12
                        // / 12 + 1 = 1.01; months are (position + 10) * 12.
                        total_amount = getTotalAmount(new NumberFormat().makePlaneNum(amount_monthly.getText().toString()),((frm_years.getSelectedItemPosition() + 10) * 12),Double.parseDouble(rate_for_lent.getText().toString()) / 100 / 12 + 1);
                        frm_answer.setText(new NumberFormat().makeNumberFromNumber(total_amount));
                    } else {
                        // Equal principal takes the bare monthly rate, 0.01 for 12% a year,
                        // without the added 1.
                        total_amount = getTotalAmountFlat(new NumberFormat().makePlaneNum(amount_monthly.getText().toString()),((frm_years.getSelectedItemPosition() + 10) * 12),Double.parseDouble(rate_for_lent.getText().toString()) / 100 / 12);
                        frm_answer.setText(new NumberFormat().makeNumberFromNumber(total_amount));
                    }
                }
            }
        });
    }

    @Override
    protected void onStop() {
        super.onStop();
        // The slot number and its inputs are stored here so onStart can bring back the same slot
        // and values.
        preferences.edit().putInt("FRM_ID", id).apply();

        saveParameters(id);
    }

    /**
     * Besides the views this binds preferences, which the other methods read, so it has to run
     * before them.
     */
    private void findViews(){
        preferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        amount_monthly          = (EditText) findViewById(R.id.amount_monthly);
        rate_for_lent           = (EditText) findViewById(R.id.rate_for_lent);
        from_monthly_rg1        = (RadioGroup) findViewById(R.id.frm_rg);
        from_monthly_rg2        = (RadioGroup) findViewById(R.id.frm_rg2);
        frm_rb1                 = (RadioButton) findViewById(R.id.frm_rb1);
        frm_rb2                 = (RadioButton) findViewById(R.id.frm_rb2);
        frm_rb3                 = (RadioButton) findViewById(R.id.frm_rb3);
        frm_rb4                 = (RadioButton) findViewById(R.id.frm_rb4);
        frm_pieven              = (RadioButton) findViewById(R.id.frm_rb_pieven);
        frm_flat                = (RadioButton) findViewById(R.id.frm_rb_flat);
        frm_calculate           = (Button) findViewById(R.id.frm_calculate);
        frm_answer              = (TextView) findViewById(R.id.frm_answer);
        frm_years               = (Spinner) findViewById(R.id.frm_years);
    }

    /**
     * Writes the term position, the two field texts as shown, and the method as a pair of flags
     * under keys ending in tid; exactly one of the two flags is true.
     */
    private void saveParameters(int tid){
        preferences.edit().putInt("FRM_YEARS" + String.valueOf(tid), frm_years.getSelectedItemPosition()).apply();
        preferences.edit().putString("FRM_AMOUNT_MONTHLY" + String.valueOf(tid), amount_monthly.getText().toString()).apply();
        preferences.edit().putString("FRM_RATE_FOR_LENT" + String.valueOf(tid), rate_for_lent.getText().toString()).apply();
        if (frm_pieven.isChecked()){
            preferences.edit().putBoolean("FRM_RB_PIEVEN" + String.valueOf(tid), true).apply();
            preferences.edit().putBoolean("FRM_RB_FLAT" + String.valueOf(tid), false).apply();
        } else {
            preferences.edit().putBoolean("FRM_RB_PIEVEN" + String.valueOf(tid), false).apply();
            preferences.edit().putBoolean("FRM_RB_FLAT" + String.valueOf(tid), true).apply();
        }
    }

    /**
     * Reads back what saveParameters wrote for tid; a slot never saved shows position 25, amount
     * "0", rate "0.0" and level payments.
     */
    private void restoreParameters(int tid){
        frm_years.setSelection(preferences.getInt("FRM_YEARS" + String.valueOf(tid), 25));
        amount_monthly.setText(preferences.getString("FRM_AMOUNT_MONTHLY" + String.valueOf(tid), "0"));
        rate_for_lent.setText(preferences.getString("FRM_RATE_FOR_LENT" + String.valueOf(tid), "0.0"));
        boolean rbPieven = preferences.getBoolean("FRM_RB_PIEVEN" + String.valueOf(tid), false);
        boolean rbFlat = preferences.getBoolean("FRM_RB_FLAT" + String.valueOf(tid), false);
        // Both flags being false means the slot was never saved, so level payments are the
        // default.
        if (!rbPieven && !rbFlat){
            frm_pieven.setChecked(true);
        } else if(rbPieven){
            frm_pieven.setChecked(true);
        } else {
            frm_flat.setChecked(true);
        }
    }

    @Override
    public void onButtonClicked(String str) {
        // 金利表示のエディットテキストに「.」を入れ、消す際はラベルを消す。この時金利の初期値は「0.0」とする。
        String rateInit = "0.0";
        // Keys act only on the focused field: C resets it, BS drops the last digit or character,
        // "." adds a point to the rate, ZT appends two zeros and anything else is appended as
        // typed.
        switch(str){
            case "C":
                if (amount_monthly.hasFocus()){
                    amount_monthly.setText("0");}
                if (rate_for_lent.hasFocus()){
                    rate_for_lent.setText(rateInit);
                }
                break;
            case "BS":
                if (amount_monthly.hasFocus()){
                    // 全て削除する場合は初期値の0を表示する為、amountTextを使用する
                    String amountText = amount_monthly.getText().toString();
                    if (amountText.length() != 0) {
                        // The text is parsed back to a plain int first, so dropping a digit works
                        // on the value: 1234 / 10 = 123, and a single digit drops to 0.
                        int amount = new NumberFormat().makePlaneNum(amountText);
                        // 1桁削除する為、10で割る
                        int currentValue = amount / 10;
                        amount_monthly.setText(new NumberFormat().makeNumberFromNumber(currentValue));
                    }
                } else if (rate_for_lent.hasFocus()) {
                    /*
                    例）0.09 →  バックスペースを4回押した場合、3回押した場合、2回押した場合
                    0.09 → 0.0 → 0.→ 0
                     */
                    rate_for_lent.setText(
                            (rate_for_lent.getText().toString().substring(0, rate_for_lent.getText().toString().length() - 1).length() != 0) ?
                                    rate_for_lent.getText().toString().substring(0, rate_for_lent.getText().toString().length() - 1) : rateInit);
                    }
                break;
            case ".":
                // Only the rate takes a point; "0.0" becomes "0." so the next digit follows the
                // point, and a second point is ignored.
                if (rate_for_lent.hasFocus()) {
                    if (rate_for_lent.getText().toString().trim().equals("0.0")) {
                        rate_for_lent.setText("0.");
                    } else if (!rate_for_lent.getText().toString().trim().contains(".")) {
                        rate_for_lent.setText(rate_for_lent.getText().toString().trim() + ".");
                    }
                }
                break;
            case "ZT":
                if (amount_monthly.hasFocus()){
                    // 金額表示が0の場合は何もしない
                    if (!amount_monthly.getText().toString().equals("0")) {
                        // The product is taken as a long and capped at Integer.MAX_VALUE, so 123
                        // becomes 12,300 while a very large amount stops at the int limit instead
                        // of wrapping.
                        int amount = new NumberFormat().makePlaneNum(amount_monthly.getText().toString());
                        // 2桁増やす為、100を掛ける
                        int currentValue = (int) Math.min(amount * 100L, Integer.MAX_VALUE);
                        amount_monthly.setText(new NumberFormat().makeNumberFromNumber(currentValue));
                    }
                } else if (rate_for_lent.hasFocus()){
                    // The rate gets two zeros appended as text, so 1.5 becomes 1.500 and 1 becomes
                    // 100.
                    rate_for_lent.setText(rate_for_lent.getText().toString() + "00");
                }
                break;
            default:
                if (amount_monthly.hasFocus()){
                    // A lone "0" is replaced rather than extended, so typing 5 gives 5, not 05;
                    // otherwise the joined text goes back through NumberFormat.makeNumber.
                    if (amount_monthly.getText().toString().trim().equals("0")) {
                        amount_monthly.setText(str);
                    } else {
                        amount_monthly.setText(new NumberFormat().makeNumber(amount_monthly.getText().toString().trim() + str));
                    }
                }
                if (rate_for_lent.hasFocus()){
                    //金利に文字列を入力する場合は、初期値の（0.0）の場合は 0 を消す
                    if (rate_for_lent.getText().toString().trim().equals("0.0")){
                        rate_for_lent.setText(str);
                    } else  {
                        rate_for_lent.setText(rate_for_lent.getText().toString().trim() + str);
                    }
                }
                break;
        }
    }

    //毎月の返済額が等しくなる方法（ピーエブン）
    //毎月の返済額が一致するまで、amountを減算・加算しループさせる
    //@Param
    // payment 毎月の返済額
    // times 返済回数
    // monthlyRate　月利 + 1
    private int getTotalAmount(int payment, int times, double monthlyRate) {
        // The search starts at the largest int on the 10,000 grid, so the 1-up steps stay under
        // 10,000; a payment that no int amount carries stops at the largest int.
        int amount = Integer.MAX_VALUE / 10000 * 10000;
        // The first loop stops at the highest grid amount whose floored payment is not above the
        // target; the second then climbs by 1 until the payment is no longer below it.
        while(getMonthlyPayment(amount, times, monthlyRate) > payment) {
            amount -= 10000;
        }
        while(getMonthlyPayment(amount, times, monthlyRate) < payment && amount < Integer.MAX_VALUE) {
            amount++;
        }
        return amount;
    }

    /**
     * Same two-step search for equal principal, testing the first month's payment: an equal share
     * of the principal by integer division plus a month's interest on the whole amount. With
     * 1,200,000 over 120 months at 0.001 that is 10,000 + 1,200 = 11,200.
     */
    private int getTotalAmountFlat(int payment, int times, double monthlyRate){
        int amount = Integer.MAX_VALUE / 10000 * 10000;
        while ((amount/times) + (amount * monthlyRate) > payment){
            amount = amount - 10000;
        }
        while ((amount/times) + (amount * monthlyRate) < payment && amount < Integer.MAX_VALUE){
            amount++;
        }
        return amount;
    }

    /**
     * Level payment for amount over times months, with monthlyRate as the growth factor q: amount
     * * q^n * (1 - q) / (1 - q^n), floored. For 1,000,000 with q = 1.01 over 12 months, q^12 is
     * about 1.126825 and the payment comes to 88,848.
     */
    private int getMonthlyPayment(int amount, int times, double monthlyRate) {
        double d_payment =  amount * Math.pow(monthlyRate, times) * (1 - monthlyRate) / ((1 - Math.pow(monthlyRate, times)));
        return (int) Math.floor(d_payment);
    }

        @Override
        public boolean onKeyDown(int keyCode, KeyEvent event) {
            // Back opens AdviseMenu, clearing activities above it if it is already in the task,
            // then finishes this one; returning false without calling super skips the default back
            // handling.
            if (keyCode == KeyEvent.KEYCODE_BACK) {
                Intent intent = new Intent(FromMonthly.this, AdviseMenu.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);

                finish();
                return false;
            }
            return super.onKeyDown(keyCode, event);
        }
    }
