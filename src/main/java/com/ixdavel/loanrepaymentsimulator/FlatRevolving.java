/*
 * Collects a loan amount, a yearly rate in percent and a fixed monthly principal payment, then
 * opens a repayment schedule screen. Input comes from on-screen key buttons through
 * onButtonClicked, which edits whichever field has focus. Four radio buttons select slots 1–4;
 * each slot keeps its own values in the default SharedPreferences under a key prefix constant plus
 * the slot number held in id. onStart restores the saved slot and attaches watchers that save
 * every edit and toggle the calculate button, onPause saves the selected slot, and onStop removes
 * the watchers. Calculate builds a FlatRevolvingClass and stores its totals and JSON schedule
 * under slot keys before starting ShowResult.
 */
package com.ixdavel.loanrepaymentsimulator;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Toast;

import com.google.gson.Gson;

import java.util.Calendar;
import java.util.List;

import layout.OnButtonClickedListener;

public class FlatRevolving extends AppCompatActivity implements OnButtonClickedListener {
    private EditText amountFlatRevolving;
    private EditText interestFlatRevolving;
    private EditText paymentFlatRevolving;
    RadioGroup frRadioGroup;
    RadioButton frRadio1;
    RadioButton frRadio2;
    RadioButton frRadio3;
    RadioButton frRadio4;
    Button frCalculate;
    CheckBox frCheck;
    /**
     * Slot currently shown in the fields, 1 to 4. Every per-slot key is a prefix plus this number,
     * so slot 2's amount is stored under "frAmount2".
     */
    int id;
    TextWatcher amountWatcher;
    TextWatcher interestWatcher;
    TextWatcher paymentWatcher;
    /**
     * Key for the last selected slot, without a slot suffix; the rest below are used as prefixes
     * followed by the slot number.
     */
    public static final String PARAMETER = "frid";
    public static final String PARAMETER2 = "frAmount";
    public static final String PARAMETER3 = "frInterest";
    public static final String PARAMETER4 = "frChecked";
    public static final String PARAMETER5 = "frPayment";

    /**
     * Written under the slot suffix: whether calculate is enabled, the schedule as JSON, the total
     * interest and the total of all payments.
     */
    public static final String PARAMETER6 = "frok";
    public static final String PARAMETER7 = "frresultlist";
    public static final String PARAMETER8 = "frtotalinterest";
    public static final String PARAMETER9 = "fralltotal";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The soft keyboard is kept hidden because digits arrive from the key buttons, not from
        // typing.
        this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        setContentView(R.layout.activity_flat_revolving);
        amountFlatRevolving = (EditText) findViewById(R.id.amountFlatRevolving);
        amountFlatRevolving.setFocusable(true);
        amountFlatRevolving.setCursorVisible(false);
        amountFlatRevolving.setWidth(200);
        amountFlatRevolving.setGravity(Gravity.RIGHT);
        // Returning true consumes the touch, so the EditText's own touch handling does not run;
        // the field only takes focus, and that focus is what onButtonClicked uses to choose which
        // field to edit.
        amountFlatRevolving.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(v.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                v.requestFocus();
                return true;
            }
        });
        // Same touch handling as the amount field, so the rate field is also edited only through
        // the key buttons.
        interestFlatRevolving = (EditText) findViewById(R.id.interestFlatRevolving);
        interestFlatRevolving.setFocusable(true);
        interestFlatRevolving.setCursorVisible(false);
        interestFlatRevolving.setWidth(200);
        interestFlatRevolving.setGravity(Gravity.RIGHT);
        interestFlatRevolving.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(v.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                v.requestFocus();
                return true;
            }
        });
        // Same touch handling again for the monthly payment field.
        paymentFlatRevolving = (EditText) findViewById(R.id.frpayment);
        paymentFlatRevolving.setFocusable(true);
        paymentFlatRevolving.setCursorVisible(false);
        paymentFlatRevolving.setWidth(200);
        paymentFlatRevolving.setGravity(Gravity.RIGHT);
        paymentFlatRevolving.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(v.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                v.requestFocus();
                return true;
            }
        });
    }
    @Override
    protected void onStart() {
        super.onStart();
        // Views must be looked up before the switch below, which checks the radio buttons.
        findViews();
        final SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        // Defaults to slot 1 when nothing was saved. A value outside 1–4 matches no case, so no
        // button is checked and no values are restored.
        id = pref.getInt(PARAMETER, 1);
        switch (id){
            case 1:
                frRadio1.setChecked(true);
                restoreString(String.valueOf(id));
                break;
            case 2:
                frRadio2.setChecked(true);
                restoreString(String.valueOf(id));
                break;
            case 3:
                frRadio3.setChecked(true);
                restoreString(String.valueOf(id));
                break;
            case 4:
                frRadio4.setChecked(true);
                restoreString(String.valueOf(id));
                break;
        }
        // On a slot change, id must be set before restoreString: restoring calls setText, which
        // fires the text watchers, and they save under the current id. With the old id still set,
        // the new slot's values would overwrite the old slot's.
        frRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                switch (checkedId){
                    case R.id.frr1:
                        // 今のデータを保存して
                        saveString(String.valueOf(id));
                        // idを代入して読み込む
                        id = 1;
                        restoreString("1");
                        break;
                    case R.id.frr2:
                        saveString(String.valueOf(id));
                        id = 2;
                        restoreString("2");
                        break;
                    case R.id.frr3:
                        saveString(String.valueOf(id));
                        id = 3;
                        restoreString("3");
                        break;
                    case R.id.frr4:
                        saveString(String.valueOf(id));
                        id = 4;
                        restoreString("4");
                        break;
                }
            }
        });

        // Initial state of the calculate button, using text tests only. Amount "0", payment "0",
        // or rate "0.0" or "0." disable it, while a rate such as "0.00" does not match. The result
        // is also saved as the slot's enabled flag.
        if(amountFlatRevolving.getText().toString().trim().equals("0") || interestFlatRevolving.getText().toString().trim().equals("0.0") || interestFlatRevolving.getText().toString().trim().equals("0.") || paymentFlatRevolving.getText().toString().trim().equals("0")){
            frCalculate.setEnabled(false);
            pref.edit().putBoolean(PARAMETER6 + id, false).apply();
        }else{
            frCalculate.setEnabled(true);
            pref.edit().putBoolean(PARAMETER6 + id, true).apply();
        }

        // The watcher is kept in a field so that onStop can remove it. onStart runs again after
        // every stop and would otherwise add a second watcher.
        amountFlatRevolving.addTextChangedListener(amountWatcher = new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }
            @Override
            public void afterTextChanged(Editable s) {
                // Each edit is saved at once under the current slot, so a change is kept even if
                // the activity stops before onPause saves it.
                pref.edit().putString(PARAMETER2 + id ,s.toString()).apply();
                // Same test as at start, except the amount is taken from the edited text itself.
                if(s.toString().trim().equals("0") || interestFlatRevolving.getText().toString().trim().equals("0.0") || interestFlatRevolving.getText().toString().trim().equals("0.") || paymentFlatRevolving.getText().toString().trim().equals("0")){
                    frCalculate.setEnabled(false);
                    pref.edit().putBoolean(PARAMETER6 + id, false).apply();
                }else{
                    frCalculate.setEnabled(true);
                    pref.edit().putBoolean(PARAMETER6 + id, true).apply();
                }
            }
        });

        interestFlatRevolving.addTextChangedListener(interestWatcher = new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }
            @Override
            public void afterTextChanged(Editable s) {
                pref.edit().putString(PARAMETER3 + id ,s.toString()).apply();
                // Unlike the other two watchers, this one checks amount and payment as numbers
                // through makePlaneNum, and the rate through Double.parseDouble. That makes "0.00"
                // count as zero here, so calculate is disabled for it.
                if(s.toString().equals("0.0") || s.toString().equals("0.") || new NumberFormat().makePlaneNum(amountFlatRevolving.getText().toString().trim()) == 0 || Double.parseDouble(s.toString()) == 0.0 || new NumberFormat().makePlaneNum(paymentFlatRevolving.getText().toString().trim()) == 0){
                    frCalculate.setEnabled(false);
                    pref.edit().putBoolean(PARAMETER6 + id, false).apply();
                }else{
                    frCalculate.setEnabled(true);
                    pref.edit().putBoolean(PARAMETER6 + id, true).apply();
                }
            }
        });

        // Kept in a field for removal in onStop, like the other two watchers.
        paymentFlatRevolving.addTextChangedListener(paymentWatcher = new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }
            @Override
            public void afterTextChanged(Editable s) {
                pref.edit().putString(PARAMETER5 + id ,s.toString()).apply();
                // Text tests only, like the amount watcher, with the payment taken from the edited
                // text.
                if(amountFlatRevolving.getText().toString().trim().equals("0") || s.toString().trim().equals("0") || interestFlatRevolving.getText().toString().trim().equals("0.0") || interestFlatRevolving.getText().toString().trim().equals("0.")){
                    frCalculate.setEnabled(false);
                    pref.edit().putBoolean(PARAMETER6 + id, false).apply();
                }else{
                    frCalculate.setEnabled(true);
                    pref.edit().putBoolean(PARAMETER6 + id, true).apply();
                }
            }
        });

        frCalculate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Amount and payment are turned into ints by makePlaneNum. The rate is read as a
                // percentage and divided by 100, so "15" becomes 0.15 per year; FlatRevolvingClass
                // divides it by 12 to get a monthly rate.
                NumberFormat nf = new NumberFormat();
                int amount = nf.makePlaneNum(amountFlatRevolving.getText().toString().trim());
                double rate = Double.parseDouble(interestFlatRevolving.getText().toString().trim());
                rate = rate / 100;
                int price = nf.makePlaneNum(paymentFlatRevolving.getText().toString().trim());
                // The current month is the schedule's starting row, and FlatRevolvingClass moves
                // this Calendar forward one month per payment.
                Calendar now = Calendar.getInstance();
                FlatRevolvingClass frc = new FlatRevolvingClass(amount, price, rate, now);
                /*
                 * <List<Integer>>は{回数、日付、残高、支払い、支払い利息、支払い合計}
                 *                  0      1     2     3       4         5
                 *
                 */
                List<List<Integer>> list = frc.eachTimes;
                // The list is null when more than 1200 payments would be needed. For example, an
                // amount of 1,300,000 paid at 1,000 a month needs 1300 payments, so no schedule is
                // built and the toast is shown instead.
                if(list != null){
                    // Totals and the Gson JSON of the rows are written under the slot suffix, and
                    // the intent carries course 2 and the slot number.
                    pref.edit().putInt(PARAMETER8 + id, frc.getTotalInterest()).apply();
                    pref.edit().putInt(PARAMETER9 + id, frc.getTotalPaymentAmount()).apply();
                    Gson gson = new Gson();
                    String json = gson.toJson(list);
                    pref.edit().putString(PARAMETER7 + id, json).apply();
                    Intent intent = new Intent(FlatRevolving.this, ShowResult.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.putExtra("course", 2);
                    intent.putExtra("id", id);
                    startActivity(intent);
                }else{
                    Toast.makeText(getApplicationContext(), "支払い期間が長ぎます", Toast.LENGTH_LONG).show();
                }
            }
        });
    }

    @Override
    protected void onPause() {
        super.onPause();
        final SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        // The checked button is saved as the last slot and its fields are saved, so onStart opens
        // the same slot next time. If no button is checked, nothing is saved.
        switch (frRadioGroup.getCheckedRadioButtonId()){
            case R.id.frr1:
                pref.edit().putInt(PARAMETER, 1).apply();
                saveString("1");
                break;
            case R.id.frr2:
                pref.edit().putInt(PARAMETER, 2).apply();
                saveString("2");
                break;
            case R.id.frr3:
                pref.edit().putInt(PARAMETER, 3).apply();
                saveString("3");
                break;
            case R.id.frr4:
                pref.edit().putInt(PARAMETER, 4).apply();
                saveString("4");
                break;
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // onStart adds the watchers again, so the ones it added are taken off here.
        amountFlatRevolving.removeTextChangedListener(amountWatcher);
        interestFlatRevolving.removeTextChangedListener(interestWatcher);
        paymentFlatRevolving.removeTextChangedListener(paymentWatcher);
    }
    /**
     * Only the radio group, its buttons, the calculate button and the check box are looked up
     * here; the three EditTexts are found in onCreate.
     */
    public void findViews(){
        frRadioGroup = (RadioGroup) findViewById(R.id.frrg);
        frRadio1 = (RadioButton) findViewById(R.id.frr1);
        frRadio2 = (RadioButton) findViewById(R.id.frr2);
        frRadio3 = (RadioButton) findViewById(R.id.frr3);
        frRadio4 = (RadioButton) findViewById(R.id.frr4);

        frCalculate = (Button) findViewById(R.id.frcaluclate);
        frCheck = (CheckBox) findViewById(R.id.frcheck);
    }
    @Override
    public void onButtonClicked(String value) {
        // The value is a key label. Only the focused field changes, so a key does nothing when
        // none of the three fields has focus.
        switch (value){
            // Each field is reset to the same zero text that the watchers test for, which disables
            // calculate.
            case "C":
                if(amountFlatRevolving.hasFocus()){
                    amountFlatRevolving.setText("0");
                }
                if(interestFlatRevolving.hasFocus()){
                    interestFlatRevolving.setText("0.0");
                }
                if(paymentFlatRevolving.hasFocus()){
                    paymentFlatRevolving.setText("0");
                }
                break;
            // A point applies only to the rate field. "0.0" becomes "0." so the next digit gives
            // "0.5". Otherwise a point is added only if the text has none, so "3.5" stays
            // unchanged.
            case ".":
                if(interestFlatRevolving.hasFocus()){
                    if(interestFlatRevolving.getText().toString().trim().equals("0.0")){
                        interestFlatRevolving.setText("0.");
                    }else{
                        if(!interestFlatRevolving.getText().toString().trim().contains(".")){
                            interestFlatRevolving.setText(interestFlatRevolving.getText().toString().trim() + ".");
                        }
                    }
                }
                break;
            // "ZT" multiplies an amount by 100 (1,234 becomes 123,400), stopping at the int limit
            // as the digit keys' makeNumber does. On the rate field it only appends "00" to the text.
            case "ZT":
                if(amountFlatRevolving.hasFocus()){
                    if(!amountFlatRevolving.getText().toString().equals("0")){
                        int add = new NumberFormat().makePlaneNum(amountFlatRevolving.getText().toString());
                        add = (int) Math.min(add * 100L, Integer.MAX_VALUE);
                        amountFlatRevolving.setText(new NumberFormat().makeNumberFromNumber(add));
                    }
                }else if (paymentFlatRevolving.hasFocus()){
                    if(!paymentFlatRevolving.getText().toString().equals("0")){
                        int add = new NumberFormat().makePlaneNum(paymentFlatRevolving.getText().toString());
                        add = (int) Math.min(add * 100L, Integer.MAX_VALUE);
                        paymentFlatRevolving.setText(new NumberFormat().makeNumberFromNumber(add));
                    }
                }else if(interestFlatRevolving.hasFocus()){
                    interestFlatRevolving.setText(interestFlatRevolving.getText().toString() + "00");
                }
                break;
            // For amount and payment, the value is divided by 10 and reformatted, which drops the
            // last digit: 12345 becomes 1234, and a single digit 7 becomes 0. Empty text is left
            // as it is.
            case "BS":
                if(amountFlatRevolving.hasFocus()){
                    String current = amountFlatRevolving.getText().toString();
                    if(current.length() != 0){
                        int divided = new NumberFormat().makePlaneNum(current) / 10;
                        amountFlatRevolving.setText(new NumberFormat().makeNumberFromNumber(divided));
                    }
                }else if(paymentFlatRevolving.hasFocus()){
                    String current = paymentFlatRevolving.getText().toString();
                    if(current.length() != 0){
                        int divided = new NumberFormat().makePlaneNum(current) / 10;
                        paymentFlatRevolving.setText(new NumberFormat().makeNumberFromNumber(divided));
                    }
                }
                else if(interestFlatRevolving.hasFocus()){
                    // Removes the last character of the rate text, so "3.5" becomes "3.". When
                    // that would leave nothing, as with "3", the field is set to "0.0".
                    interestFlatRevolving.setText(interestFlatRevolving.getText().toString().substring(0, interestFlatRevolving.getText().toString().length() -1).length() != 0 ? interestFlatRevolving.getText().toString().substring(0, interestFlatRevolving.getText().toString().length() -1) : "0.0");
                }

                break;
            // Digit keys. A field holding its zero text ("0", or "0.0" for rate) is replaced by
            // the digit. Otherwise the digit is appended, passed through makeNumber for amount and
            // payment, and added as raw text for the rate.
            default:
                if(amountFlatRevolving.hasFocus()){
                    if(amountFlatRevolving.getText().toString().trim().equals("0")){
                        amountFlatRevolving.setText(value);
                    }else{
                        amountFlatRevolving.setText(new NumberFormat().makeNumber(amountFlatRevolving.getText().toString().trim() + value));
                    }
                }
                if(interestFlatRevolving.hasFocus()){
                    if(interestFlatRevolving.getText().toString().trim().equals("0.0")){
                        interestFlatRevolving.setText(value);
                    }else{
                        interestFlatRevolving.setText(interestFlatRevolving.getText().toString().trim() + value);
                    }
                }
                if(paymentFlatRevolving.hasFocus()){
                    if(paymentFlatRevolving.getText().toString().trim().equals("0")){
                        paymentFlatRevolving.setText(value);
                    }else{
                        paymentFlatRevolving.setText(new NumberFormat().makeNumber(paymentFlatRevolving.getText().toString().trim() + value));
                    }
                }
        }
    }

    /**
     * The defaults "0", "0.0" and "0" are the zero texts the enable checks look for, so an unused
     * slot starts with calculate disabled. When watchers are attached, each setText here triggers
     * them.
     */
    public void restoreString(String id){
        final SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        amountFlatRevolving.setText(pref.getString(PARAMETER2 + id, "0"));
        interestFlatRevolving.setText(pref.getString(PARAMETER3 + id, "0.0"));
        paymentFlatRevolving.setText(pref.getString(PARAMETER5 + id, "0"));
        frCheck.setChecked(pref.getBoolean(PARAMETER4 + id, false));
    }
    /**
     * Text is saved trimmed. The check box state is saved only here and in restoreString; no
     * watcher writes it.
     */
    public void saveString(String id){
        final SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        pref.edit().putString(PARAMETER2 + id, amountFlatRevolving.getText().toString().trim()).apply();
        pref.edit().putString(PARAMETER3 + id, interestFlatRevolving.getText().toString().trim()).apply();
        pref.edit().putString(PARAMETER5 + id, paymentFlatRevolving.getText().toString().trim()).apply();
        pref.edit().putBoolean(PARAMETER4 + id, frCheck.isChecked()).apply();
    }

    /**
     * Back opens MainActivity with clear-top, finishes this activity and returns false instead of
     * passing the key on.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                final Intent intent = new Intent(this, MainActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
                finish();
                return false;
        }
        return super.onKeyDown(keyCode, event);
    }
}
