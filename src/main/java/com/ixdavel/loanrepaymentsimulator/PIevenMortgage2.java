/*
 * Collects loan inputs for four numbered patterns and runs them through PIEvenClass, or
 * PIEvenClass2 when the kuriage check is on. Every input is kept in the default SharedPreferences
 * under a PARAMETER key plus the pattern number. onStart restores the shown pattern and attaches
 * all listeners, the pattern radio group saves the old pattern before loading the new one, and
 * onPause saves the last state. An on-screen keypad edits whichever text field has focus through
 * onButtonClicked. Each text or spinner change reruns one validity test that enables the calculate
 * button and records the result per pattern, and the compare button reads those results for all
 * four patterns.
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
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import layout.OnButtonClickedListener;

/**
 * Implements OnButtonClickedListener so keypad tags, not the system keyboard, feed the four text
 * fields; the fields hide the soft keyboard on touch and only take focus.
 */
public class PIevenMortgage2 extends AppCompatActivity implements OnButtonClickedListener {

    /**
     * Amount and bonus hold formatted whole numbers that are read back with
     * NumberFormat.makePlaneNum; the two rate fields hold plain percent text read with
     * Double.parseDouble and divided by 100.
     */
    private EditText amount;
    private EditText bonus;
    private EditText firstInterest;
    private EditText interest;
    /**
     * Spinner positions are zero-based and every read adds 1: position 9 means 10 years or 10
     * payments on the two span spinners, and month 10 on the start and bonus spinners.
     */
    private Spinner firstInterestSpan;
    private Spinner paymentSpan;
    private Spinner bonusMonth;
    private Spinner bonusMonth2;
    private Spinner startPayment;
    private CheckBox pieCheck;
    private CheckBox pieCompareCheck;
    private RadioGroup pieRadio;
    private RadioButton pieRadio1;
    private RadioButton pieRadio2;
    private RadioButton pieRadio3;
    private RadioButton pieRadio4;
    /**
     * Chooses whether the two span spinners count years (1 to 35) or single payments (1 to 420);
     * the choice is stored per pattern under PARAMETER17 and PARAMETER18.
     */
    private RadioGroup pieRadioYearOrTimes;
    private RadioButton pieRadioYear;
    private RadioButton pieRadioTimes;
    private Button pieCalculate;
    private Button pieKuriageButton;
    private Button pieCompare;
    private TextView tv_year_or_times;
    /**
     * When checked, the term shrinks to the first-rate period, the later-rate and payment-span
     * inputs are hidden, and calculation passes the stored kuriage values to PIEvenClass2.
     */
    private CheckBox pieKuriageCheck;
    private TextView ikouriritu;
    private TextView ikouwariai;
    private TextView goukeikikan;
    /**
     * Kept in fields so onStop can detach exactly the instances that onStart attached.
     */
    private TextWatcher amountWatcher;
    private TextWatcher firstInterestWatcher;
    private TextWatcher bonusWatcher;
    private TextWatcher interestWatcher;
    /**
     * Year choices for the two span spinners in the year unit.
     */
    private Integer[] spinnerItems = {1,2,3,4,5,6,7,8,9,10,11,12,13,14,15,16,17,18,19,20,21,22,23,24,25,26,27,
            28,29,30,31,32,33,34,35};
    /**
     * Start-month choices 1 to 12, used by the start spinner.
     */
    private Integer[] spinnerItems2 = {1,2,3,4,5,6,7,8,9,10,11,12};
    /**
     * Month choices shared by both bonus spinners, so their positions can be compared directly.
     */
    private Integer[] spinnerItem3 = {1,2,3,4,5,6,7,8,9,10,11,12};
    /**
     * Pattern currently shown, 1 to 4 once onStart has run; every listener reads it at event time
     * as the suffix of the preference keys it writes.
     */
    private int id = 0;
    /**
     * Payment-count choices 1 to 420, filled in onCreate; 420 is 35 years of monthly payments, the
     * top of the year list times 12.
     */
    private Integer[] spinnerItem4 = new Integer[420];


    /**
     * Key for the last shown pattern number; unlike the keys below it takes no pattern suffix.
     */
    public static final String PARAMETER = "pieid";
    /**
     * The keys below are joined with the pattern number, e.g. "pieamount" + "2" holds pattern 2's
     * amount text.
     */
    public static final String PARAMETER2 = "pieamount";
    public static final String PARAMETER3 = "piebonus";
    public static final String PARAMETER4 = "piefirstinterest";
    public static final String PARAMETER5 = "pieinterest";
    public static final String PARAMETER6 = "firstinterestspan";
    public static final String PARAMETER7 = "piepaymentspan";
    public static final String PARAMETER8 = "piefirstbonusmonth";
    public static final String PARAMETER9 = "piestartpayment";
    public static final String PARAMETER10 = "piechecked";
    /**
     * The compare button includes a pattern only when this flag is true for it.
     */
    public static final String PARAMETER11 = "pieok";//calculateを押したときに条件がそろっているか
    /**
     * Holds the calculator's eachStatus lists as Gson JSON.
     */
    public static final String PARAMETER12 = "piresultlist";
    public static final String PARAMETER13 = "pietotalinterest";
    /**
     * Holds the total interest plus the principal amount.
     */
    public static final String PARAMETER14 = "pietotalpayment";
    public static final String PARAMETER15 = "piecomparechk";
    /**
     * One key shared by all patterns: the JSON list of ComparedList2 entries handed to ComparePIE.
     */
    public static final String PARAMETER16 = "piecomparelist";
    /**
     * Unit flags per pattern: the year flag alone, or neither flag, selects the year list; the
     * times flag alone selects the 420-item list.
     */
    public static final String PARAMETER17 = "pieselectyear";
    public static final String PARAMETER18 = "pieselecttimes";
    /**
     * Last span positions kept separately per unit, since position 9 means 10 years in one list
     * and 10 payments in the other.
     */
    public static final String PARAMETER19 = "pieitemselectionfirstbonusYears";
    public static final String PARAMETER20 = "pieitemselectionpaymentspanYears";
    public static final String PARAMETER21 = "pieitemselectionfirstbonusTimes";
    public static final String PARAMETER22 = "pieitemselectionpaymentspanTimes";
    /**
     * Position of the second bonus month spinner.
     */
    public static final String PARAMETER23 = "pieSecondBonusMonth";
    /**
     * Holds the getPreservedTax value of the last calculation for the pattern.
     */
    public static final String PARAMETER24 = "pieMaxPreservedTax";
    /**
     * Kuriage checkbox state; the compare button reads the same key through the literal
     * "pieKuriageCheck", so the two strings must stay equal.
     */
    public static final String PARAMETER25 = "pieKuriageCheck";


    /**
     * Builds the spinner adapters and configures the four entry fields; the remaining controls are
     * resolved and every listener is attached later in onStart.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The soft keyboard is kept hidden; input arrives only through onButtonClicked.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        setContentView(R.layout.activity_pieven);
        // Fills spinnerItem4 with 1 to 420 through a list, since the array is declared with 420
        // empty slots.
        List<Integer> list = new ArrayList<Integer>();
        for (int i = 1; i < 421; i++) {
            list.add(i);
        }
        list.toArray(spinnerItem4);
        final SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        // Reads the stored pattern so the span spinners open in that pattern's unit; this local
        // shadows the id field, which is still 0 at this point.
        final int id = preferences.getInt(PIevenMortgage2.PARAMETER,1);
        ArrayAdapter<Integer> adapter = null;
        // Year list when the year flag is the only flag set or neither is set, so a pattern with
        // nothing stored starts in years; the 420-item list when only the times flag is set.
        if((preferences.getBoolean(PARAMETER17+id,false) && !preferences.getBoolean(PARAMETER18+id,false))
                || (!preferences.getBoolean(PARAMETER17+id,false) && !preferences.getBoolean(PARAMETER18+id,false))){

            adapter = new ArrayAdapter<Integer>(this,android.R.layout.simple_spinner_item,spinnerItems);
        }else if(!preferences.getBoolean(PARAMETER17+id,false) && preferences.getBoolean(PARAMETER18+id,false)){

            adapter = new ArrayAdapter<Integer>(this,android.R.layout.simple_spinner_item,spinnerItem4);
        }
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_item);
        firstInterestSpan = (Spinner)findViewById(R.id.firstInterestSpan);
        firstInterestSpan.setAdapter(adapter);
        paymentSpan = (Spinner)findViewById(R.id.paymentSpan);
        // Both span spinners share one adapter, so their positions index the same list and can be
        // compared in the enable test.
        paymentSpan.setAdapter(adapter);
        ArrayAdapter<Integer> adapter2 = new ArrayAdapter<Integer>(this,android.R.layout.simple_spinner_item,spinnerItems2);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_item);
        ArrayAdapter<Integer> adapter3 = new ArrayAdapter<Integer>(this,android.R.layout.simple_spinner_item,spinnerItem3);
        // Both bonus spinners share the month list; position 0 is month 1.
        bonusMonth = (Spinner)findViewById(R.id.firstBonusMonth);
        bonusMonth2 = (Spinner)findViewById(R.id.secondBonusMonth);
        startPayment = (Spinner)findViewById(R.id.startPayment);
        bonusMonth.setAdapter(adapter3);
        bonusMonth2.setAdapter(adapter3);
        startPayment.setAdapter(adapter2);

        //amount
        amount = (EditText)findViewById(R.id.amount);
        amount.setFocusable(true);
        // The hidden cursor and fixed width suit keypad entry: the field shows its value
        // right-aligned and only marks itself as the keypad target.
        amount.setCursorVisible(false);
        amount.setWidth(200);
        amount.setGravity(Gravity.RIGHT);
        // Consuming the touch and hiding the soft keyboard stops the system keyboard from opening,
        // while requestFocus makes this field the one onButtonClicked edits, since each keypad
        // case tests hasFocus.
        amount.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(v.getWindowToken(),InputMethodManager.HIDE_NOT_ALWAYS);
                v.requestFocus();
                return true;
            }
        });
        //bonus
        bonus = (EditText)findViewById(R.id.bonus);
        bonus.setFocusable(true);
        bonus.setCursorVisible(false);
        bonus.setWidth(200);
        bonus.setGravity(Gravity.RIGHT);
        // Same touch handling for the bonus field: focus for the keypad, no soft keyboard.
        bonus.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(v.getWindowToken(),InputMethodManager.HIDE_NOT_ALWAYS);
                v.requestFocus();
                return true;
            }
        });
        //firstInterest
        firstInterest = (EditText)findViewById(R.id.firstInterest);
        firstInterest.setFocusable(true);
        firstInterest.setCursorVisible(false);
        firstInterest.setWidth(200);
        firstInterest.setGravity(Gravity.RIGHT);
        // Same touch handling for the first rate.
        firstInterest.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(v.getWindowToken(),InputMethodManager.HIDE_NOT_ALWAYS);
                v.requestFocus();
                return true;
            }
        });
        //interest
        interest = (EditText)findViewById(R.id.interest);
        interest.setFocusable(true);
        interest.setCursorVisible(false);
        interest.setWidth(200);
        interest.setGravity(Gravity.RIGHT);
        // Same touch handling for the later rate.
        interest.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(v.getWindowToken(),InputMethodManager.HIDE_NOT_ALWAYS);
                v.requestFocus();
                return true;
            }
        });

    }

    /**
     * Runs on each return to the screen: resolves views, restores the stored pattern, seeds
     * default bonus months, attaches every listener and sets the calculate button's first enabled
     * state.
     */
    @Override
    protected void onStart() {
        super.onStart();
        final SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        findViews();
        // From here on the field id names the pattern; listeners read it at event time, so
        // changing it redirects every later preference write.
        id = preferences.getInt(PARAMETER, 1);
        // An id outside 1 to 4 leaves every pattern radio unchecked.
        switch (id) {
            case 1:
                pieRadio1.setChecked(true);
                break;
            case 2:
                pieRadio2.setChecked(true);
                break;
            case 3:
                pieRadio3.setChecked(true);
                break;
            case 4:
                pieRadio4.setChecked(true);
                break;
        }
        // Restoring before the text watchers are attached means these setText calls do not write
        // back to preferences; onStop removes the previous watchers, so this holds on every start.
        restoreParameters(String.valueOf(id));
        // With no first bonus month stored for this pattern, the spinner defaults to position 5,
        // month 6.
        if(preferences.getInt(PARAMETER8+String.valueOf(id),-1) == -1){
            preferences.edit().putInt(PARAMETER8,5).apply();
            bonusMonth.setSelection(5);
        }
        // Likewise the second bonus month defaults to position 11, month 12, so the two differ and
        // the same-month check passes.
        if(preferences.getInt(PARAMETER23+String.valueOf(id),-1) == -1){
            preferences.edit().putInt(PARAMETER23,11).apply();
            bonusMonth2.setSelection(11);
        }
        // For suffixes 0 to 4, a suffix with neither bonus month stored gets positions 5 and 11;
        // the compare button's test that stored months differ would otherwise see both defaults as
        // 0 and skip an untouched pattern.
        for(int j = 0;j < 5; j++) {
            int bonusM = preferences.getInt(PARAMETER8 + String.valueOf(j), -1);
            int bonusM2 = preferences.getInt(PARAMETER23 + String.valueOf(j), -1);
            // bonusM == -1 together with bonusM == bonusM2 means both keys are missing.
            if (bonusM == -1 && bonusM == bonusM2) {
                preferences.edit().putInt(PARAMETER8 + String.valueOf(j), 5).apply();
                preferences.edit().putInt(PARAMETER23 + String.valueOf(j), 11).apply();
            }
        }
        // The current inputs are saved under the old id first, then id changes and the new pattern
        // is loaded; the reverse order would store one pattern's inputs under the other's keys.
        pieRadio.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                //一度選択したチェックボックの状態を保持
                saveParameters(String.valueOf(id));
                // Bonus positions are written again under the old id, the same values
                // saveParameters has just stored.
                preferences.edit().putInt(PARAMETER8+String.valueOf(id),bonusMonth.getSelectedItemPosition()).apply();
                preferences.edit().putInt(PARAMETER23+String.valueOf(id),bonusMonth2.getSelectedItemPosition()).apply();


                // Maps the checked radio's view id to pattern 1 to 4; any other view id leaves the
                // pattern unchanged.
                switch (checkedId) {
                    case R.id.pierb1:
                        id = 1;
                        break;
                    case R.id.pierb2:
                        id = 2;
                        break;
                    case R.id.pierb3:
                        id = 3;
                        break;
                    case R.id.pierb4:
                        id = 4;
                        break;
                }
                //保存されている値を各項目に入れ込む
                restoreParameters(String.valueOf(id));
                //過去に一度も繰り上げ返済の設定をしたことなかったら繰り上げチェックボックをfalseにしバツを出しておく
                if(preferences.getInt("kariage_number" + String.valueOf(id),0) == 0){
                    // A kuriage count of 0, which is also the default when none is stored, means
                    // the pattern has no kuriage setting, so the check is cleared and locked; any
                    // other count re-enables it.
                    pieKuriageCheck.setChecked(false);
                    pieKuriageCheck.setEnabled(false);
                }else{
                    pieKuriageCheck.setEnabled(true);
                }
                //コンボボックスに値を設定
                if(preferences.getInt(PARAMETER8+String.valueOf(id),-1) == -1){
                    preferences.edit().putInt(PARAMETER8,5).apply();
                    bonusMonth.setSelection(5);
                }
                if(preferences.getInt(PARAMETER23+String.valueOf(id),-1) == -1){
                    preferences.edit().putInt(PARAMETER23,11).apply();
                    bonusMonth2.setSelection(11);
                }
                // Restores the pattern's bonus positions with month 6 and month 12 as defaults.
                bonusMonth.setSelection(preferences.getInt(PARAMETER8 + String.valueOf(id), 5));
                bonusMonth2.setSelection(preferences.getInt(PARAMETER23+String.valueOf(id),11));
                // Falls back to the year unit when the loaded pattern has neither unit flag.
                setRbYearOrTimes();
            }
        });

        // A pattern with neither unit flag stored starts in years.
        if (!pieRadioYear.isChecked() && !pieRadioTimes.isChecked()) {
            pieRadioYear.setChecked(true);
        }
        // Switching unit swaps the adapter on both span spinners; the leaving unit's positions are
        // saved first and the arriving unit's restored after, because a position means a different
        // length in each list.
        pieRadioYearOrTimes.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                switch (checkedId) {
                    case R.id.rb_select_year:
                        saveItemSelectionFirstInterestTimes(String.valueOf(id));
                        saveItemSelectionPaymentSpanTimes(String.valueOf(id));
                        // A new adapter is built on each switch and shared by both span spinners,
                        // as in onCreate.
                        ArrayAdapter<Integer> adapter1 = new ArrayAdapter<Integer>(getApplicationContext(),
                                android.R.layout.simple_spinner_item, spinnerItems);
                        adapter1.setDropDownViewResource(android.R.layout.simple_spinner_item);
                        firstInterestSpan.setAdapter(adapter1);
                        paymentSpan.setAdapter(adapter1);
                        restoreItemSelectionFirstInterestYears(String.valueOf(id));
                        restoreItemSelectionPaymentSpanYears(String.valueOf(id));
                        pieRadioYear.setChecked(true);
                        // The label after the spans shows the year unit here and the payment-count
                        // unit in the other case.
                        tv_year_or_times.setText("年");
                        break;
                    case R.id.rb_select_times:
                        // Leaving the year unit: its positions go to PARAMETER19 and PARAMETER20
                        // before the 420-item list replaces it.
                        saveItemSelectionFirstInterestYears(String.valueOf(id));
                        saveItemSelectionPaymentSpanYears(String.valueOf(id));
                        ArrayAdapter<Integer> adapter2 = new ArrayAdapter<Integer>(getApplicationContext(),
                                android.R.layout.simple_spinner_item, spinnerItem4);
                        adapter2.setDropDownViewResource(android.R.layout.simple_spinner_item);
                        firstInterestSpan.setAdapter(adapter2);
                        paymentSpan.setAdapter(adapter2);
                        restoreItemSelectionFirstInterestTimes(String.valueOf(id));
                        restoreItemSelectionPaymentSpanTimes(String.valueOf(id));
                        tv_year_or_times.setText("回");
                        break;
                }
            }
        });
        // Initial visibility follows the restored kuriage state: checked hides the later-rate
        // labels, the later rate, the payment span and its unit label.
        if(pieKuriageCheck.isChecked()){
            ikouriritu.setVisibility(View.GONE);
            ikouwariai.setVisibility(View.GONE);
            goukeikikan.setVisibility(View.GONE);
            interest.setVisibility(View.GONE);
            paymentSpan.setVisibility(View.GONE);
            tv_year_or_times.setVisibility(View.GONE);
        }else{
            ikouriritu.setVisibility(View.VISIBLE);
            ikouwariai.setVisibility(View.VISIBLE);
            goukeikikan.setVisibility(View.VISIBLE);
            interest.setVisibility(View.VISIBLE);
            paymentSpan.setVisibility(View.VISIBLE);
            tv_year_or_times.setVisibility(View.VISIBLE);
        }
        // Same lock as in the pattern listener, applied to the pattern shown at start.
        if(preferences.getInt("kariage_number" + String.valueOf(id),0) == 0){
            pieKuriageCheck.setChecked(false);
            pieKuriageCheck.setEnabled(false);
        }
        // Checking also moves the payment span onto the first-rate period, so the hidden span
        // equals that period and the enable test's equal-period case holds.
        pieKuriageCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if(isChecked){
                    ikouriritu.setVisibility(View.GONE);
                    ikouwariai.setVisibility(View.GONE);
                    goukeikikan.setVisibility(View.GONE);
                    interest.setVisibility(View.GONE);
                    paymentSpan.setVisibility(View.GONE);
                    tv_year_or_times.setVisibility(View.GONE);
                    // This setSelection fires the payment span listener, which stores the new
                    // position and reruns the enable test.
                    paymentSpan.setSelection(firstInterestSpan.getSelectedItemPosition());
                }else{
                    ikouriritu.setVisibility(View.VISIBLE);
                    ikouwariai.setVisibility(View.VISIBLE);
                    goukeikikan.setVisibility(View.VISIBLE);
                    interest.setVisibility(View.VISIBLE);
                    paymentSpan.setVisibility(View.VISIBLE);
                    tv_year_or_times.setVisibility(View.VISIBLE);
                }
            }
        });
        if (pieRadioYear.isChecked()) {
            restoreItemSelectionFirstInterestYears(String.valueOf(id));
            restoreItemSelectionPaymentSpanYears(String.valueOf(id));
        } else {
            restoreItemSelectionFirstInterestTimes(String.valueOf(id));
            restoreItemSelectionPaymentSpanTimes(String.valueOf(id));
            tv_year_or_times.setText("回");
        }

        // Stores the compare flag at once, so the compare button sees it for this pattern without
        // waiting for onPause.
        pieCompareCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                preferences.edit().putBoolean(PARAMETER15+String.valueOf(id),isChecked).apply();
            }
        });

        // amountが０じゃなく、firstinterestが０じゃなく、bonusが金額越えておらず、paymentspanがfirstinterestspanと同じ or 以降金利が０より大きい
        if (judgeSameMonth()
                || amount.getText().toString().trim().equals("0")
                || Double.parseDouble(firstInterest.getText().toString()) == 0
                || !judgeBonus()
                || (!(paymentSpan.getSelectedItemPosition() + 1 - (firstInterestSpan.getSelectedItemPosition() + 1) == 0) && !(paymentSpan.getSelectedItemPosition() + 1 - (firstInterestSpan.getSelectedItemPosition() + 1) > 0 && Double.parseDouble(interest.getText().toString().trim()) > 0))) {
            // Calculation is disabled when the bonus months match, the amount text is exactly "0",
            // the first rate is 0, the bonus exceeds the amount, or the payment span is shorter
            // than the first-rate span, or longer while the later rate is not above 0. Example:
            // first span 10 and payment span 35 with later rate 1.2 enables; the same with 0.0
            // disables; 10 and 10 enables whatever the later rate.
            pieCalculate.setEnabled(false);
            // The outcome is kept per pattern under PARAMETER11, which the compare button requires
            // before it includes a pattern.
            preferences.edit().putBoolean(PARAMETER11 + String.valueOf(id), false).apply();
        } else {
            pieCalculate.setEnabled(true);
            preferences.edit().putBoolean(PARAMETER11 + String.valueOf(id), true).apply();
        }

        // Every text watcher stores the raw text for the current pattern and reruns the enable
        // test, so the button always reflects the latest keystroke.
        amount.addTextChangedListener(amountWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Stored untrimmed on each change, while saveParameters stores a trimmed copy.
                preferences.edit().putString(PARAMETER2+String.valueOf(id),s.toString()).apply();
                // As in onStart, a payment period equal to the first-rate period needs no later
                // rate, and a longer one a later rate above 0; a shorter one is refused.
                if(judgeSameMonth()
                        || s.toString().trim().equals("0")
                        || Double.parseDouble(firstInterest.getText().toString()) == 0
                        || !judgeBonus()
                        ||(!(paymentSpan.getSelectedItemPosition() + 1 - (firstInterestSpan.getSelectedItemPosition() + 1) == 0) && !(paymentSpan.getSelectedItemPosition() + 1 - (firstInterestSpan.getSelectedItemPosition() + 1) > 0 && Double.parseDouble(interest.getText().toString().trim()) > 0))) {
                    pieCalculate.setEnabled(false);
                    preferences.edit().putBoolean(PARAMETER11+String.valueOf(id),false).apply();
                }else{
                    pieCalculate.setEnabled(true);
                    preferences.edit().putBoolean(PARAMETER11+String.valueOf(id),true).apply();
                }
            }
        });
        // The first-rate watcher tests the new text s directly; it is the same value the field now
        // holds.
        firstInterest.addTextChangedListener(firstInterestWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // A rate of "0.0", "0" or "0." parses to 0 and keeps calculation disabled.
                preferences.edit().putString(PARAMETER4+String.valueOf(id),s.toString()).apply();
                // amountが０じゃなく、firstinterestがそろっていてbonusの金額、期間が適切な場合
                if (judgeSameMonth()
                        || amount.getText().toString().trim().equals("0")
                        || Double.parseDouble(s.toString()) == 0
                        || !judgeBonus()
                        || (!(paymentSpan.getSelectedItemPosition() + 1 - (firstInterestSpan.getSelectedItemPosition() + 1) == 0) && !(paymentSpan.getSelectedItemPosition() + 1 - (firstInterestSpan.getSelectedItemPosition() + 1) > 0 && Double.parseDouble(interest.getText().toString().trim()) > 0))) {
                    pieCalculate.setEnabled(false);
                    preferences.edit().putBoolean(PARAMETER11 + String.valueOf(id), false).apply();
                } else {
                    pieCalculate.setEnabled(true);
                    preferences.edit().putBoolean(PARAMETER11 + String.valueOf(id),true).apply();
                }
            }
        });
        // The bonus watcher matters for judgeBonus: a bonus above the amount disables calculation.
        bonus.addTextChangedListener(bonusWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {

                // Stores the bonus text for the current pattern before the test below reads it
                // back through judgeBonus.
                preferences.edit().putString(PARAMETER3+String.valueOf(id),s.toString()).apply();
                //ここも上と同様
                if(judgeSameMonth()
                   || amount.getText().toString().trim().equals("0")
                   || Double.parseDouble(firstInterest.getText().toString()) == 0
                   || !judgeBonus()
                   ||(!(paymentSpan.getSelectedItemPosition() + 1 - (firstInterestSpan.getSelectedItemPosition() + 1) == 0) && !(paymentSpan.getSelectedItemPosition() + 1 - (firstInterestSpan.getSelectedItemPosition() + 1) > 0 &&  Double.parseDouble(interest.getText().toString().trim()) > 0))){
                    pieCalculate.setEnabled(false);
                    preferences.edit().putBoolean(PARAMETER11+String.valueOf(id),false).apply();
                }else{
                    pieCalculate.setEnabled(true);
                    preferences.edit().putBoolean(PARAMETER11+String.valueOf(id),true).apply();
                }
            }
        });
        // The later rate only matters when the payment span is longer than the first-rate span;
        // with equal spans the test ignores it.
        interest.addTextChangedListener(interestWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Stores the later-rate text for the current pattern on each change.
                preferences.edit().putString(PARAMETER5+String.valueOf(id),s.toString()).apply();
                //ここも同様
                if(judgeSameMonth()
                        || amount.getText().toString().trim().equals("0")
                        || Double.parseDouble(firstInterest.getText().toString()) == 0
                        || !judgeBonus()
                        || ((!(paymentSpan.getSelectedItemPosition() + 1 - (firstInterestSpan.getSelectedItemPosition() + 1) == 0) && !(paymentSpan.getSelectedItemPosition() + 1 - (firstInterestSpan.getSelectedItemPosition() + 1) > 0 && Double.parseDouble(interest.getText().toString().trim()) > 0)))) {
                    pieCalculate.setEnabled(false);
                    preferences.edit().putBoolean(PARAMETER11+String.valueOf(id),false).apply();
                }else{
                    pieCalculate.setEnabled(true);
                    preferences.edit().putBoolean(PARAMETER11+String.valueOf(id),true).apply();
                }
            }
        });
        //スピナーの値の変更も監視しselectedItemPositionに随時反映
        paymentSpan.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long rowId) {
                // Spinner listeners also run calculateBonusTimes, which disables calculation when
                // a bonus amount is set but no bonus month falls inside the term; the text
                // watchers do not run that check.
                preferences.edit().putInt(PARAMETER7+String.valueOf(id),position).apply();
                // ↑と同様、最終的に計算ボタンを有効にするかしないか分ける
                if (calculateBonusTimes()
                        || judgeSameMonth()
                        || amount.getText().toString().trim().equals("0")
                        || Double.parseDouble(firstInterest.getText().toString()) == 0
                        || !judgeBonus()
                        || (!(position + 1 - (firstInterestSpan.getSelectedItemPosition() + 1) == 0) && !(position + 1 - (firstInterestSpan.getSelectedItemPosition() + 1) > 0 &&  Double.parseDouble(interest.getText().toString().trim()) > 0))) {
                    pieCalculate.setEnabled(false);
                    preferences.edit().putBoolean(PARAMETER11+String.valueOf(id),false).apply();
                } else {
                    pieCalculate.setEnabled(true);
                    preferences.edit().putBoolean(PARAMETER11+String.valueOf(id),true).apply();
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        firstInterestSpan.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long rowId) {
                // The position is stored first so a later save, restore or comparison reads the
                // new span.
                preferences.edit().putInt(PARAMETER6+String.valueOf(id),position).apply();
                //初回金利期間が返済期間より長い場合、返済期間を合わせる
                if (position > paymentSpan.getSelectedItemPosition()) {
                    // A first-rate span longer than the payment span drags the payment span up to
                    // the same position, so a shorter term cannot be chosen from this spinner.
                    paymentSpan.setSelection(position);
                    preferences.edit().putInt(PARAMETER7+String.valueOf(id),position).apply();
                }
                //同様
                if (judgeSameMonth()
                        || amount.getText().toString().trim().equals("0")
                        || Double.parseDouble(firstInterest.getText().toString()) == 0
                        || !judgeBonus()
                        || (!(paymentSpan.getSelectedItemPosition() + 1 - (position + 1) == 0) && !(paymentSpan.getSelectedItemPosition() + 1 - (position + 1) > 0 && Double.parseDouble(interest.getText().toString().trim()) > 0))) {
                    pieCalculate.setEnabled(false);
                    preferences.edit().putBoolean(PARAMETER11+String.valueOf(id),false).apply();
                } else {
                    pieCalculate.setEnabled(true);
                    preferences.edit().putBoolean(PARAMETER11+String.valueOf(id),true).apply();
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        bonusMonth.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long rowId) {
                // A bonus month change can make the two months equal or move every bonus outside a
                // short term, so both checks run.
                preferences.edit().putInt(PARAMETER8+String.valueOf(id),position).apply();
                if (calculateBonusTimes()
                        || judgeSameMonth()
                        || amount.getText().toString().trim().equals("0")
                        || Double.parseDouble(firstInterest.getText().toString()) == 0
                        || !judgeBonus()
                        || (!(paymentSpan.getSelectedItemPosition() + 1 - (firstInterestSpan.getSelectedItemPosition() + 1) == 0) && !(paymentSpan.getSelectedItemPosition() + 1 - (firstInterestSpan.getSelectedItemPosition() + 1) > 0 &&  Double.parseDouble(interest.getText().toString().trim()) > 0))) {
                    pieCalculate.setEnabled(false);
                    preferences.edit().putBoolean(PARAMETER11+String.valueOf(id),false).apply();
                } else {
                    pieCalculate.setEnabled(true);
                    preferences.edit().putBoolean(PARAMETER11+String.valueOf(id),true).apply();
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        bonusMonth2.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long rowId) {
                // Same handling for the second bonus month, stored under PARAMETER23.
                preferences.edit().putInt(PARAMETER23+String.valueOf(id),position).apply();
                if (calculateBonusTimes() || judgeSameMonth()
                        || amount.getText().toString().trim().equals("0")
                        || Double.parseDouble(firstInterest.getText().toString()) == 0
                        || !judgeBonus()
                        || (!(paymentSpan.getSelectedItemPosition() + 1 - (firstInterestSpan.getSelectedItemPosition() + 1) == 0) && !(paymentSpan.getSelectedItemPosition() + 1 - (firstInterestSpan.getSelectedItemPosition() + 1) > 0 && Double.parseDouble(interest.getText().toString().trim()) > 0))) {
                    pieCalculate.setEnabled(false);
                    preferences.edit().putBoolean(PARAMETER11+String.valueOf(id),false).apply();
                } else {
                    pieCalculate.setEnabled(true);
                    preferences.edit().putBoolean(PARAMETER11+String.valueOf(id),true).apply();
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        startPayment.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long rowId) {
                // The start month changes which calendar months the term covers, which
                // calculateBonusTimes depends on.
                preferences.edit().putInt(PARAMETER9+String.valueOf(id),position).apply();
                if (calculateBonusTimes() || judgeSameMonth()
                        || amount.getText().toString().trim().equals("0")
                        || Double.parseDouble(firstInterest.getText().toString()) == 0
                        || !judgeBonus()
                        || (!(paymentSpan.getSelectedItemPosition() + 1 - (firstInterestSpan.getSelectedItemPosition() + 1) == 0) && !(paymentSpan.getSelectedItemPosition() + 1 - (firstInterestSpan.getSelectedItemPosition() + 1) > 0 &&  Double.parseDouble(interest.getText().toString().trim()) > 0))) {
                    pieCalculate.setEnabled(false);
                    preferences.edit().putBoolean(PARAMETER11+String.valueOf(id),false).apply();
                } else {
                    pieCalculate.setEnabled(true);
                    preferences.edit().putBoolean(PARAMETER11+String.valueOf(id),true).apply();
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        //いよいよ計算のボタンを押したときの処理
        pieCalculate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without kuriage the full payment span is the term and PIEvenClass computes the
                // result.
                if(!pieKuriageCheck.isChecked()) {
                    System.out.println("kuriageCheck = " + pieKuriageCheck.isChecked());
                    //formatの用意
                    NumberFormat numberFormat = new NumberFormat();
                    //まず各Stringを数値に変換
                    int classAmount = numberFormat.makePlaneNum(amount.getText().toString().trim());
                    // Rates are entered in percent: 1.2 becomes 0.012.
                    double firstRatio = Double.parseDouble(firstInterest.getText().toString().trim()) / 100;
                    double ratio = Double.parseDouble(interest.getText().toString().trim()) / 100;
                    int classBonus;
                    // A bonus of exactly "0" is taken as 0 without calling makePlaneNum.
                    if (bonus.getText().toString().trim().equals("0")) {
                        classBonus = 0;
                    } else {
                        classBonus = numberFormat.makePlaneNum(bonus.getText().toString().trim());
                    }
                    // The length of the first-rate period in the spinner's unit.
                    int firstRatePeriod = firstInterestSpan.getSelectedItemPosition() + 1;
                    //選んだのが返済期間が年ベースなら年→月に直す
                    int times;
                    // The year unit multiplies by 12: position 34 gives 35 years, 420 payments;
                    // the count unit uses the number as it is.
                    if (pieRadioYear.isChecked()) {
                        times = (paymentSpan.getSelectedItemPosition() + 1) * 12;
                    } else {
                        times = paymentSpan.getSelectedItemPosition() + 1;
                    }
                    //ボーナス月を設定
                    int bonusMonth = PIevenMortgage2.this.bonusMonth.getSelectedItemPosition() + 1;
                    int bonusMonth2 = PIevenMortgage2.this.bonusMonth2.getSelectedItemPosition() + 1;
                    // Equal bonus months stop the calculation with a toast about equal bonus
                    // months, before anything is stored.
                    if (bonusMonth == bonusMonth2) {
                        Toast.makeText(getApplicationContext(), "ボーナス月が同じです", Toast.LENGTH_LONG).show();
                        return;
                    }
                    //月の若い順に直す
                    int tempMonth;
                    // Sorted so bonusMonth is the earlier month, which the branches that find the
                    // first bonus payment assume.
                    if (bonusMonth > bonusMonth2) {
                        tempMonth = bonusMonth;
                        bonusMonth = bonusMonth2;
                        bonusMonth2 = tempMonth;
                    }


                    // Start month 1 to 12 from the spinner position.
                    int startPaymentMonth = startPayment.getSelectedItemPosition() + 1;
                    //開始月が今月より前なら翌年から返済開始
                    Calendar calendar = Calendar.getInstance();
                    // The calendar ends up on the month before the first payment: MONTH is
                    // zero-based, so startPaymentMonth - 2 is one month earlier, and a start month
                    // already past this year moves to next year. Example: in May with start 3 it
                    // becomes February of next year; start 1 in February sets MONTH -1, which the
                    // lenient calendar reads as December of last year, and the added year makes it
                    // December of this year.
                    if (calendar.get(Calendar.MONTH) + 1 > startPaymentMonth) {
                        calendar.set(Calendar.MONTH, startPaymentMonth - 2);
                        calendar.add(Calendar.YEAR, 1);
                    } else {
                        calendar.set(Calendar.MONTH, startPaymentMonth - 2);
                    }
                    //返済開始から最初のボーナス支払いまでの回数
                    int bonusTimes;
                    // Number of the payment that first falls in a bonus month. Examples: start 1,
                    // bonus 6 gives 6; start 8, bonus 6/12 gives 12 - 8 + 1 = 5 (month 12); start
                    // 12, bonus 3/9 gives 12 - 12 + 1 + 3 = 4 (month 3 next year).
                    if (startPaymentMonth > bonusMonth) {
                        // Start past both bonus months: the first bonus payment is the earlier
                        // month of next year.
                        if (startPaymentMonth > bonusMonth2) {
                            bonusTimes = 12 - startPaymentMonth + 1 + bonusMonth;
                        } else if (startPaymentMonth == bonusMonth2) {
                            // Start in the later bonus month makes the very first payment a bonus
                            // payment.
                            bonusTimes = 1;
                        } else {
                            bonusTimes = bonusMonth2 - startPaymentMonth + 1;
                        }
                    } else {
                        // Start on or before the earlier bonus month reaches that month first;
                        // starting in it gives 1.
                        bonusTimes = bonusMonth - startPaymentMonth + 1;
                    }
                    //金利マップ設定
                    Map<Integer, Double> getEachInterestRatio1 = new LinkedHashMap<>();
                    // Rate table: each map sends the payment number at which a rate begins to that
                    // rate, and payment 1 begins at the first rate.
                    getEachInterestRatio1.put(1, firstRatio);
                    List<Map<Integer, Double>> firstInterestList = new ArrayList<>();
                    firstInterestList.add(getEachInterestRatio1);
                    Map<Integer, Double> getEachInterestRatio2 = new LinkedHashMap<>();
                    // The later rate begins right after the first-rate period: 10 years gives
                    // payment 121, a count of 60 gives payment 61.
                    if (pieRadioYear.isChecked()) {
                        getEachInterestRatio2.put(firstRatePeriod * 12 + 1, ratio);
                    } else {
                        getEachInterestRatio2.put(firstRatePeriod + 1, ratio);
                    }
                    firstInterestList.add(getEachInterestRatio2);


                    //金額とか適当にセット
                    PIEvenClass pieeven = new PIEvenClass(classAmount, times, classBonus, bonusTimes, firstRatio, calendar, firstInterestList, bonusMonth, bonusMonth2);
                    // eachStatus is read straight from the calculator's field after construction.
                    List<List<Integer>> eachStatus = pieeven.eachStatus;
                    //必要な値を取得しそれぞれpreferenceに渡す
                    preferences.edit().putInt(PARAMETER24 + String.valueOf(id), pieeven.getPreservedTax()).apply();
                    preferences.edit().putInt(PARAMETER13 + String.valueOf(id), pieeven.getTotalMonthlyInterest()).apply();
                    preferences.edit().putInt(PARAMETER14 + String.valueOf(id), pieeven.getTotalMonthlyInterest() + pieeven.amount).apply();
                    // The eachStatus lists are stored as Gson JSON under PARAMETER12 for the
                    // current pattern.
                    String json = new Gson().toJson(eachStatus);
                    preferences.edit().putString(PARAMETER12 + String.valueOf(id), json).apply();
                    Intent intent = new Intent(PIevenMortgage2.this, ShowResult.class);
                    //小細工のフラグ
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    intent.putExtra("course", 4);
                    intent.putExtra("id", id);
                    startActivity(intent);
                }else{
                    //数値処理の準備
                    NumberFormat numberFormat = new NumberFormat();
                    //まず各Stringを数値に変換
                    int classAmount = numberFormat.makePlaneNum(amount.getText().toString().trim());
                    double firstRatio = Double.parseDouble(firstInterest.getText().toString().trim()) / 100;
                    double ratio = Double.parseDouble(interest.getText().toString().trim()) / 100;
                    int classBonus;
                    //ボーナスが設定されていない時、０にする
                    if (bonus.getText().toString().trim().equals("0")) {
                        classBonus = 0;
                    } else {
                        classBonus = numberFormat.makePlaneNum(bonus.getText().toString().trim());
                    }
                    //繰り上げ返済で初回を起点にするときは、固定なので各項目従って設定
                    int firstRatePeriod = firstInterestSpan.getSelectedItemPosition() + 1;
                    int times;
                    if (pieRadioYear.isChecked()) {
                        // With kuriage the term is the first-rate period alone, converted the same
                        // way; the payment span spinner is not read.
                        times = (PIevenMortgage2.this.firstInterestSpan.getSelectedItemPosition() + 1) * 12;
                    } else {
                        times = (PIevenMortgage2.this.firstInterestSpan.getSelectedItemPosition() + 1);
                    }
                    int bonusMonth = PIevenMortgage2.this.bonusMonth.getSelectedItemPosition() + 1;
                    int bonusMonth2 = PIevenMortgage2.this.bonusMonth2.getSelectedItemPosition() + 1;
                    if (bonusMonth == bonusMonth2) {
                        Toast.makeText(getApplicationContext(), "ボーナス月が同じです", Toast.LENGTH_LONG).show();
                        return;
                    }
                    //月の小さい順に直す
                    int tempMonth;
                    if (bonusMonth > bonusMonth2) {
                        tempMonth = bonusMonth;
                        bonusMonth = bonusMonth2;
                        bonusMonth2 = tempMonth;
                    }
                    //スタート月を取得
                    int startPaymentMonth = startPayment.getSelectedItemPosition() + 1;
                    //繰り上げ回目の計算
                    int timesForKuriage1 = calculateTimes(startPaymentMonth, times, preferences.getInt("kariage_year" + String.valueOf(id), 1) + 1, preferences.getInt("kariage_month" + String.valueOf(id), 1) + 1);
                    //0なら繰り上げの年月が返済期間外なので戻す
                    if (timesForKuriage1 == 0) {
                        // Each of the three kuriage positions comes from stored year and month
                        // keys, read with default 1 and then raised by 1, and calculateTimes turns
                        // them into a payment number; a 0 result cancels the calculation with an
                        // out-of-range toast before anything is stored.
                        Toast.makeText(getBaseContext(), "繰上の年月が範囲外です", Toast.LENGTH_LONG).show();
                        return;
                    }
                    //繰り上げ2のこと
                    int timesForKuriage2 = calculateTimes(startPaymentMonth, times, preferences.getInt("kariage_year2" + String.valueOf(id), 1) + 1, preferences.getInt("kariage_month2" + String.valueOf(id), 1) + 1);
                    // The second and third positions are checked the same way, so all three must
                    // lie inside the term for the calculation to proceed.
                    if (timesForKuriage2 == 0) {
                        Toast.makeText(getBaseContext(), "繰上の年月が範囲外です", Toast.LENGTH_LONG).show();
                        return;
                    }
                    int timesForKuriage3 = calculateTimes(startPaymentMonth, times, preferences.getInt("kariage_year3" + String.valueOf(id), 1) + 1, preferences.getInt("kariage_month3" + String.valueOf(id), 1) + 1);
                    if (timesForKuriage3 == 0) {
                        Toast.makeText(getBaseContext(), "繰上の年月が範囲外です", Toast.LENGTH_LONG).show();
                        return;
                    }
                    //開始月が今月より前なら翌年から返済開始
                    Calendar calendar = Calendar.getInstance();
                    if (calendar.get(Calendar.MONTH) + 1 > startPaymentMonth) {
                        calendar.set(Calendar.MONTH, startPaymentMonth - 2);
                        calendar.add(Calendar.YEAR, 1);
                    } else {
                        calendar.set(Calendar.MONTH, startPaymentMonth - 2);
                    }
                    //返済開始から最初のボーナス支払いまでの回数
                    int bonusTimes;
                    if (startPaymentMonth > bonusMonth) {
                        if (startPaymentMonth > bonusMonth2) {
                            bonusTimes = 12 - startPaymentMonth + 1 + bonusMonth;
                        } else if (startPaymentMonth == bonusMonth2) {
                            bonusTimes = 1;
                        } else {
                            bonusTimes = bonusMonth2 - startPaymentMonth + 1;
                        }
                    } else {
                        bonusTimes = bonusMonth - startPaymentMonth + 1;
                    }
                    //金利マップ設定
                    Map<Integer, Double> getEachInterestRatio1 = new LinkedHashMap<>();
                    getEachInterestRatio1.put(1, firstRatio);
                    List<Map<Integer, Double>> firstInterestList = new ArrayList<>();
                    firstInterestList.add(getEachInterestRatio1);
                    Map<Integer, Double> getEachInterestRatio2 = new LinkedHashMap<>();
                    if (pieRadioYear.isChecked()) {
                        getEachInterestRatio2.put(firstRatePeriod * 12 + 1, ratio);
                    } else {
                        getEachInterestRatio2.put(firstRatePeriod + 1, ratio);

                    }
                    firstInterestList.add(getEachInterestRatio2);
                    // PIEvenClass2 takes the same inputs as PIEvenClass plus the three payment
                    // numbers and the pattern's stored kuriage_number values, each defaulting to
                    // 0.
                    PIEvenClass2 pieEven2 = new PIEvenClass2(classAmount, times, classBonus, bonusTimes, firstRatio, calendar, firstInterestList, bonusMonth, bonusMonth2,
                            timesForKuriage1, preferences.getInt("kariage_number" + String.valueOf(id), 0), timesForKuriage2, preferences.getInt("kariage_number2" + String.valueOf(id), 0),
                            timesForKuriage3, preferences.getInt("kariage_number3" + String.valueOf(id), 0));
                    System.out.println("id = " + id + " amount = " + classAmount + "times = " + times + "bonus =" + classBonus + " firstBonus = " + bonusTimes + " firstRatio = " + firstRatio + " bonusMonth = " + bonusMonth + " bonusMonth2 = " + bonusMonth2 + " times2 = " + timesForKuriage1 + " kuriage" + preferences.getInt("kariage_number" + String.valueOf(id), 0));
                    List<List<Integer>> eachStatus = pieEven2.eachStatus;
                    // Stored under the same keys as the plain calculation, so each kind of
                    // calculation overwrites the other's results for the pattern.
                    preferences.edit().putInt(PARAMETER24 + String.valueOf(id), pieEven2.getPreservedTax()).apply();
                    preferences.edit().putInt(PARAMETER13 + String.valueOf(id), pieEven2.getTotalMonthlyInterest()).apply();
                    preferences.edit().putInt(PARAMETER14 + String.valueOf(id), pieEven2.getTotalMonthlyInterest() + pieEven2.amount).apply();
                    String json = new Gson().toJson(eachStatus);
                    preferences.edit().putString(PARAMETER12 + String.valueOf(id), json).apply();
                    Intent intent = new Intent(PIevenMortgage2.this, ShowResult.class);
                    //小細工のフラグ
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    intent.putExtra("course", 4);
                    intent.putExtra("id", id);
                    System.out.println("number = "+String.valueOf(preferences.getInt("kariage_number"+String.valueOf(id),0)));
                    startActivity(intent);
                }
            }
        });
        // Opens KuriageSetting for the current pattern, passing id as an extra.
        pieKuriageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //Intentを設定（アクティビティの切り替え）
                Intent intent = new Intent(PIevenMortgage2.this,KuriageSetting.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.putExtra("id",id);
                //遷移を開始
                startActivity(intent);
            }
        });
        // Declared outside the click listener, so one list serves every click; the listener clears
        // it at the end of each click.
        final List<ComparedList2> comparedLists2 = new ArrayList<>();
        pieCompare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Marks which of the four patterns produced a real entry; ifAny decides from it
                // whether to open the comparison.
                boolean[] checkList = new boolean[4];
                // Patterns 1 to 4 are visited in order and each adds exactly one entry, an empty
                // ComparedList2 when skipped, so list position equals pattern number minus 1.
                for (int i = 1; i < 5; i++) {
                    //繰り上げ返済項目のとき
                    if (pieKuriageCheck.isChecked()) {
                        // The current screen's kuriage check picks this branch for every pattern,
                        // not only the shown one. A pattern joins only when it passed the enable
                        // test, has its compare flag set and has two different stored bonus
                        // months.
                        if(preferences.getBoolean(PARAMETER11+String.valueOf(i),false) && preferences.getBoolean(PARAMETER15+String.valueOf(i),false)
                           && preferences.getInt(PARAMETER8+String.valueOf(i),0) != preferences.getInt(PARAMETER23+String.valueOf(i),0)){

                            checkList[i-1] = true;
                            //現在表示中のパターン
                            if(id == i){
                                //formatの用意
                                NumberFormat numberFormat = new NumberFormat();
                                // For the shown pattern the live field and spinner values are used
                                // rather than the stored ones.
                                int classAmount = numberFormat.makePlaneNum(amount.getText().toString().trim());
                                double firstRatio = Double.parseDouble(firstInterest.getText().toString().trim()) / 100;
                                double ratio = Double.parseDouble(interest.getText().toString().trim()) / 100;
                                int classBonus;
                                if (bonus.getText().toString().trim().equals("0")) {
                                    classBonus = 0;
                                } else {
                                    classBonus = numberFormat.makePlaneNum(bonus.getText().toString().trim());
                                }
                                int firstRatePeriod = firstInterestSpan.getSelectedItemPosition() + 1;
                                int times;
                                if (pieRadioYear.isChecked()) {
                                    // As in calculation with kuriage, the term is the first-rate
                                    // period alone.
                                    times = (PIevenMortgage2.this.firstInterestSpan.getSelectedItemPosition() + 1) * 12;
                                } else {
                                    times = (PIevenMortgage2.this.firstInterestSpan.getSelectedItemPosition() + 1);
                                }
                                int bonusMonth = PIevenMortgage2.this.bonusMonth.getSelectedItemPosition() + 1;
                                int bonusMonth2 = PIevenMortgage2.this.bonusMonth2.getSelectedItemPosition() + 1;
                                int tempMonth;
                                if (bonusMonth > bonusMonth2) {
                                    tempMonth = bonusMonth;
                                    bonusMonth = bonusMonth2;
                                    bonusMonth2 = tempMonth;
                                }
                                int startPaymentMonth = startPayment.getSelectedItemPosition() + 1;
                                //繰り上げ回目の計算、範囲外なら繰り上げなしで計算する
                                boolean kuriageError = false;
                                int timesForKuriage1 = calculateTimes(startPaymentMonth, times, preferences.getInt("kariage_year" + String.valueOf(id), 1) + 1, preferences.getInt("kariage_month" + String.valueOf(id), 1) + 1);
                                // Unlike the calculate button, an out-of-range kuriage month does
                                // not stop the comparison: it shows a toast, sets kuriageError,
                                // and the pattern is computed with PIEvenClass without kuriage.
                                if (timesForKuriage1 == 0) {
                                    Toast.makeText(getBaseContext(), "パターン" + String.valueOf(i) + "繰上の年月が範囲外です", Toast.LENGTH_LONG).show();
                                    kuriageError = true;
                                }
                                //繰り上げ2のこと
                                int timesForKuriage2 = calculateTimes(startPaymentMonth, times, preferences.getInt("kariage_year2" + String.valueOf(id), 1) + 1, preferences.getInt("kariage_month2" + String.valueOf(id), 1) + 1);
                                if (timesForKuriage2 == 0) {
                                    Toast.makeText(getBaseContext(), "パターン" + String.valueOf(i) + "繰上の年月が範囲外です", Toast.LENGTH_LONG).show();
                                    kuriageError = true;
                                }
                                int timesForKuriage3 = calculateTimes(startPaymentMonth, times, preferences.getInt("kariage_year3" + String.valueOf(id), 1) + 1, preferences.getInt("kariage_month3" + String.valueOf(id), 1) + 1);
                                if (timesForKuriage3 == 0) {
                                    Toast.makeText(getBaseContext(), "パターン" + String.valueOf(i) + "繰上の年月が範囲外です", Toast.LENGTH_LONG).show();
                                    kuriageError = true;
                                }
                                //開始月が今月より前なら翌年から返済開始
                                Calendar calendar = Calendar.getInstance();
                                if (calendar.get(Calendar.MONTH) + 1 > startPaymentMonth) {
                                    calendar.set(Calendar.MONTH, startPaymentMonth - 2);
                                    calendar.add(Calendar.YEAR, 1);
                                } else {
                                    calendar.set(Calendar.MONTH, startPaymentMonth - 2);
                                }
                                //返済開始から最初のボーナス支払いまでの回数
                                int bonusTimes;
                                if (startPaymentMonth > bonusMonth) {
                                    if (startPaymentMonth > bonusMonth2) {
                                        bonusTimes = 12 - startPaymentMonth + 1 + bonusMonth;
                                    } else if (startPaymentMonth == bonusMonth2) {
                                        bonusTimes = 1;
                                    } else {
                                        bonusTimes = bonusMonth2 - startPaymentMonth + 1;
                                    }
                                } else {
                                    bonusTimes = bonusMonth - startPaymentMonth + 1;
                                }
                                //金利マップ設定
                                Map<Integer, Double> getEachInterestRatio1 = new LinkedHashMap<>();
                                getEachInterestRatio1.put(1, firstRatio);
                                List<Map<Integer, Double>> firstInterestList = new ArrayList<>();
                                firstInterestList.add(getEachInterestRatio1);
                                Map<Integer, Double> getEachInterestRatio2 = new LinkedHashMap<>();
                                if (pieRadioYear.isChecked()) {
                                    getEachInterestRatio2.put(firstRatePeriod * 12 + 1, ratio);
                                } else {
                                    getEachInterestRatio2.put(firstRatePeriod + 1, ratio);
                                }
                                firstInterestList.add(getEachInterestRatio2);
                                ComparedList2 comparedList2 = new ComparedList2();
                                // The fallback sets isTimes when the stored year flag is off; both
                                // paths then also set it from the live year radio below.
                                if (kuriageError) {
                                    PIEvenClass pieEven = new PIEvenClass(classAmount, times, classBonus, bonusTimes, firstRatio, calendar, firstInterestList, bonusMonth, bonusMonth2);
                                    comparedList2.firstMonthlyPayment = pieEven.getFirstMonthlyPayment();
                                    comparedList2.firstBonusPayment = pieEven.getFirstBonusPayment();
                                    comparedList2.secondMonthlyPayment = pieEven.getSecondMonthlyPayment();
                                    comparedList2.secondBonusPayment = pieEven.getSecondBonusPayment();
                                    comparedList2.totalInterest = pieEven.getTotalInterest();
                                    comparedList2.classAmount = classAmount;
                                    comparedList2.times = times;
                                    comparedList2.firstRate = firstRatio;
                                    comparedList2.secondRate = ratio;
                                    // secondTimes holds firstRatePeriod + 1 in the spinner's unit:
                                    // 10 years gives 11, while the rate table key for the same
                                    // case is 121.
                                    comparedList2.secondTimes = firstRatePeriod + 1;
                                    comparedList2.preservedTax = pieEven.getPreservedTax();
                                    if (!preferences.getBoolean(PARAMETER17 + String.valueOf(i), false)) {
                                        comparedList2.isTimes = true;
                                    }
                                } else {
                                    PIEvenClass2 pieEven2 = new PIEvenClass2(classAmount, times, classBonus, bonusTimes, firstRatio, calendar, firstInterestList, bonusMonth, bonusMonth2,
                                            timesForKuriage1, preferences.getInt("kariage_number" + String.valueOf(i), 0), timesForKuriage2, preferences.getInt("kariage_number2" + String.valueOf(i), 0),
                                            timesForKuriage3, preferences.getInt("kariage_number3" + String.valueOf(i), 0));
                                    comparedList2.firstMonthlyPayment = pieEven2.getFirstMonthlyPayment();
                                    comparedList2.firstBonusPayment = pieEven2.getFirstBonusPayment();
                                    comparedList2.secondMonthlyPayment = pieEven2.getSecondMonthlyPayment();
                                    comparedList2.secondBonusPayment = pieEven2.getSecondBonusPayment();
                                    comparedList2.totalInterest = pieEven2.getTotalInterest();
                                    comparedList2.classAmount = classAmount;
                                    comparedList2.times = times;
                                    comparedList2.firstRate = firstRatio;
                                    comparedList2.secondRate = ratio;
                                    comparedList2.secondTimes = firstRatePeriod + 1;
                                    comparedList2.preservedTax = pieEven2.getPreservedTax();
                                }
                                if (!pieRadioYear.isChecked()) {
                                    comparedList2.isTimes = true;
                                }
                                comparedLists2.add(comparedList2);

                            }else{

                                NumberFormat numberFormat = new NumberFormat();
                                // Other patterns are rebuilt from stored preferences;
                                // "pieKuriageCheck" is the key PARAMETER25 names.
                                boolean kuriageCheck = preferences.getBoolean("pieKuriageCheck"+String.valueOf(i),false);
                                int classAmount_n = numberFormat.makePlaneNum(preferences.getString(PARAMETER2+String.valueOf(i),""));
                                int classBonus_n = numberFormat.makePlaneNum(preferences.getString(PARAMETER3+String.valueOf(i),""));
                                // The stored rate strings are parsed directly and divided by 100;
                                // the stored amount and bonus go through makePlaneNum as on the
                                // live path.
                                double firstRatio_n = Double.parseDouble(preferences.getString(PARAMETER4+String.valueOf(i),""))/100;
                                double interest_n = Double.parseDouble(preferences.getString(PARAMETER5+String.valueOf(i),""))/100;
                                if(classBonus_n == 0){
                                    classBonus_n = 0;
                                }
                                int firsetInterestSpan_n = preferences.getInt(PARAMETER6+String.valueOf(i),0)+1;
                                int paymentSpan_n;
                                // The pattern's stored kuriage flag picks the term: the payment
                                // span without kuriage, the first-rate span with it, each
                                // multiplied by 12 unless the times flag is the only one set.
                                if(!kuriageCheck) {
                                    if (!preferences.getBoolean(PARAMETER17 + String.valueOf(i), false) && preferences.getBoolean(PARAMETER18+String.valueOf(i),false)) {
                                        paymentSpan_n = (preferences.getInt(PARAMETER7 + String.valueOf(i), 0) + 1);
                                    } else {
                                        paymentSpan_n = (preferences.getInt(PARAMETER7 + String.valueOf(i), 0) + 1) * 12;
                                    }
                                }else{
                                    if(!preferences.getBoolean(PARAMETER17+String.valueOf(i),false) && preferences.getBoolean(PARAMETER18+String.valueOf(i),false)){
                                        paymentSpan_n = preferences.getInt(PARAMETER6+String.valueOf(i),0)+1;
                                    }else{
                                        paymentSpan_n = (preferences.getInt(PARAMETER6+String.valueOf(i),0)+1)*12;
                                    }

                                }
                                int bonusMonth_n = preferences.getInt(PARAMETER8+String.valueOf(i),0)+1;
                                int bonusMonth2_n = preferences.getInt(PARAMETER23+String.valueOf(i),0)+1;
                                int temp = 0;
                                // The swap through temp puts the smaller month first, the same
                                // order the live path produces.
                                if(bonusMonth_n > bonusMonth2_n){
                                    temp = bonusMonth2_n;
                                    bonusMonth2_n = bonusMonth_n;
                                    bonusMonth_n = temp;
                                }
                                int startPayment_n = preferences.getInt(PARAMETER9+String.valueOf(i),0)+1;
                                int timesForKuriage1_n = 0;
                                int timesForKuriage2_n = 0;
                                int timesForKuriage3_n = 0;
                                boolean e1 = false;
                                // Kuriage positions are computed only when the pattern's stored
                                // flag is set; any 0 sets e1 and the pattern is computed without
                                // kuriage, with no toast in this branch.
                                if(kuriageCheck){
                                    timesForKuriage1_n = calculateTimes(startPayment_n,paymentSpan_n, preferences.getInt("kariage_year"+String.valueOf(i),1)+1, preferences.getInt("kariage_month"+String.valueOf(i),1)+1);
                                    if(timesForKuriage1_n == 0){
                                        e1 = true;
                                    }
                                    timesForKuriage2_n = calculateTimes(startPayment_n,paymentSpan_n, preferences.getInt("kariage_year2"+String.valueOf(i),1)+1, preferences.getInt("kariage_month2"+String.valueOf(i),1)+1);
                                    if(timesForKuriage2_n == 0){
                                        e1 = true;
                                    }
                                    timesForKuriage3_n = calculateTimes(startPayment_n,paymentSpan_n, preferences.getInt("kariage_year3"+String.valueOf(i),1)+1, preferences.getInt("kariage_month3"+String.valueOf(i),1)+1);
                                    if(timesForKuriage3_n == 0){
                                        e1 = true;
                                    }
                                }
                                Calendar calendar_n = Calendar.getInstance();
                                // Same month-before-start calendar rule as on the calculate
                                // button, using the stored start month.
                                if(calendar_n.get(Calendar.MONTH)+1 > startPayment_n){
                                    calendar_n.set(Calendar.MONTH,startPayment_n-2);
                                    calendar_n.add(Calendar.YEAR,1);
                                }else{
                                    calendar_n.set(Calendar.MONTH,startPayment_n-2);
                                }
                                int firstBonusMonths_n;
                                if(startPayment_n > bonusMonth_n){
                                    if(startPayment_n > bonusMonth2_n){
                                        firstBonusMonths_n = 12 - startPayment_n + 1 + bonusMonth_n;
                                    }else if(startPayment_n == bonusMonth2_n){
                                        firstBonusMonths_n = 1;
                                    }else{
                                        firstBonusMonths_n = bonusMonth2_n - startPayment_n + 1;
                                    }
                                }else{
                                    firstBonusMonths_n = bonusMonth_n - startPayment_n + 1;
                                }
                                List<Map<Integer,Double>> firstInterestList_n = new ArrayList<>();
                                Map<Integer,Double> eachInterestRatio1_n = new LinkedHashMap<>();
                                eachInterestRatio1_n.put(1,firstRatio_n);
                                firstInterestList_n.add(eachInterestRatio1_n);
                                Map<Integer,Double> eachInterestRatio2_n = new LinkedHashMap<>();
                                // The later-rate start follows the stored unit: the times unit
                                // uses span + 1, otherwise span * 12 + 1.
                                if(!preferences.getBoolean(PARAMETER17+String.valueOf(i),false) && preferences.getBoolean(PARAMETER18+String.valueOf(i),false)){
                                    eachInterestRatio2_n.put(firsetInterestSpan_n+1,interest_n);
                                }else{
                                    eachInterestRatio2_n.put(firsetInterestSpan_n*12+1,interest_n);
                                }
                                firstInterestList_n.add(eachInterestRatio2_n);


                                // Only one calculator is built; the other stays null, and the same
                                // flag test below picks which one is read.
                                PIEvenClass pieEven_n;
                                PIEvenClass2 pieEven2_n;
                                if(kuriageCheck && !e1){
                                    pieEven2_n = new PIEvenClass2(classAmount_n,paymentSpan_n,classBonus_n,firstBonusMonths_n,firstRatio_n,calendar_n,firstInterestList_n,bonusMonth_n,bonusMonth2_n,
                                            timesForKuriage1_n,preferences.getInt("kariage_number"+String.valueOf(i),0),timesForKuriage2_n,preferences.getInt("kariage_number2"+String.valueOf(i),0),
                                            timesForKuriage3_n,preferences.getInt("kariage_number3"+String.valueOf(i),0));
                                    pieEven_n = null;
                                }else{
                                    pieEven_n = new PIEvenClass(classAmount_n,paymentSpan_n,classBonus_n,firstBonusMonths_n,firstRatio_n,calendar_n,firstInterestList_n,bonusMonth_n,bonusMonth2_n);
                                    pieEven2_n = null;
                                }

                                ComparedList2 comparedList2 = new ComparedList2();
                                if(kuriageCheck && !e1){
                                    comparedList2.firstMonthlyPayment = pieEven2_n.getFirstMonthlyPayment();
                                    comparedList2.firstBonusPayment = pieEven2_n.getFirstBonusPayment();
                                    comparedList2.secondMonthlyPayment = pieEven2_n.getSecondMonthlyPayment();
                                    comparedList2.secondBonusPayment = pieEven2_n.getSecondBonusPayment();
                                    comparedList2.totalInterest = pieEven2_n.getTotalInterest();
                                    comparedList2.classAmount = classAmount_n;
                                    comparedList2.times = paymentSpan_n;
                                    comparedList2.firstRate = firstRatio_n;
                                    comparedList2.secondRate = interest_n;
                                    comparedList2.secondTimes = firsetInterestSpan_n+1;
                                    comparedList2.preservedTax = pieEven2_n.getPreservedTax();
                                    if(!preferences.getBoolean(PARAMETER17+String.valueOf(i),false)){
                                        comparedList2.isTimes = true;
                                    }
                                }else{
                                    comparedList2.firstMonthlyPayment = pieEven_n.getFirstMonthlyPayment();
                                    comparedList2.firstBonusPayment = pieEven_n.getFirstBonusPayment();
                                    comparedList2.secondMonthlyPayment = pieEven_n.getSecondMonthlyPayment();
                                    comparedList2.secondBonusPayment = pieEven_n.getSecondBonusPayment();
                                    comparedList2.totalInterest = pieEven_n.getTotalInterest();
                                    comparedList2.classAmount = classAmount_n;
                                    comparedList2.times = paymentSpan_n;
                                    comparedList2.firstRate = firstRatio_n;
                                    comparedList2.secondRate = interest_n;
                                    comparedList2.secondTimes = firsetInterestSpan_n+1;
                                    comparedList2.preservedTax = pieEven_n.getPreservedTax();
                                    if(!preferences.getBoolean(PARAMETER17+String.valueOf(i),false)){
                                        comparedList2.isTimes = true;
                                    }
                                }
                                comparedLists2.add(comparedList2);
                            }

                        }else{
                            // A skipped pattern still takes a slot, so every later entry keeps its
                            // pattern's position in the list.
                            ComparedList2 comparedList2 = new ComparedList2();
                            //空欄
                            comparedLists2.add(comparedList2);
                        }
                    }
                    //繰り上げ返済項目じゃないとき
                    else{
                        // Same entry rule as in the kuriage branch: enable test passed, compare
                        // flag set, stored bonus months different.
                        if(preferences.getBoolean(PARAMETER11+String.valueOf(i),false) && preferences.getBoolean(PARAMETER15+String.valueOf(i),false)
                                && preferences.getInt(PARAMETER8+String.valueOf(i),0) != preferences.getInt(PARAMETER23+String.valueOf(i),0)){

                            checkList[i-1] = true;
                            //現在表示中のパターン
                            if(id == i){
                                //formatの用意
                                NumberFormat numberFormat = new NumberFormat();
                                // The shown pattern uses the full payment span and PIEvenClass
                                // here, whatever its stored kuriage values.
                                int classAmount = numberFormat.makePlaneNum(amount.getText().toString().trim());
                                double firstRatio = Double.parseDouble(firstInterest.getText().toString().trim()) / 100;
                                double ratio = Double.parseDouble(interest.getText().toString().trim()) / 100;
                                int classBonus;
                                if (bonus.getText().toString().trim().equals("0")) {
                                    classBonus = 0;
                                } else {
                                    classBonus = numberFormat.makePlaneNum(bonus.getText().toString().trim());
                                }
                                int firstRatePeriod = firstInterestSpan.getSelectedItemPosition() + 1;
                                int times;
                                if (pieRadioYear.isChecked()) {
                                    times = (paymentSpan.getSelectedItemPosition() + 1) * 12;
                                } else {
                                    times = paymentSpan.getSelectedItemPosition() + 1;
                                }
                                int bonusMonth = PIevenMortgage2.this.bonusMonth.getSelectedItemPosition() + 1;
                                int bonusMonth2 = PIevenMortgage2.this.bonusMonth2.getSelectedItemPosition() + 1;
                                int tempMonth;
                                if (bonusMonth > bonusMonth2) {
                                    tempMonth = bonusMonth;
                                    bonusMonth = bonusMonth2;
                                    bonusMonth2 = tempMonth;
                                }
                                int startPaymentMonth = startPayment.getSelectedItemPosition() + 1;
                                //開始月が今月より前なら翌年から返済開始
                                Calendar calendar = Calendar.getInstance();
                                if (calendar.get(Calendar.MONTH) + 1 > startPaymentMonth) {
                                    calendar.set(Calendar.MONTH, startPaymentMonth - 2);
                                    calendar.add(Calendar.YEAR, 1);
                                } else {
                                    calendar.set(Calendar.MONTH, startPaymentMonth - 2);
                                }
                                //返済開始から最初のボーナス支払いまでの回数
                                int bonusTimes;
                                if (startPaymentMonth > bonusMonth) {
                                    if (startPaymentMonth > bonusMonth2) {
                                        bonusTimes = 12 - startPaymentMonth + 1 + bonusMonth;
                                    } else if (startPaymentMonth == bonusMonth2) {
                                        bonusTimes = 1;
                                    } else {
                                        bonusTimes = bonusMonth2 - startPaymentMonth + 1;
                                    }
                                } else {
                                    bonusTimes = bonusMonth - startPaymentMonth + 1;
                                }
                                //金利マップ設定
                                Map<Integer, Double> getEachInterestRatio1 = new LinkedHashMap<>();
                                getEachInterestRatio1.put(1, firstRatio);
                                List<Map<Integer, Double>> firstInterestList = new ArrayList<>();
                                firstInterestList.add(getEachInterestRatio1);
                                Map<Integer, Double> getEachInterestRatio2 = new LinkedHashMap<>();
                                if (pieRadioYear.isChecked()) {
                                    getEachInterestRatio2.put(firstRatePeriod * 12 + 1, ratio);
                                } else {
                                    getEachInterestRatio2.put(firstRatePeriod + 1, ratio);
                                }
                                firstInterestList.add(getEachInterestRatio2);
                                PIEvenClass pieEven = new PIEvenClass(classAmount, times, classBonus, bonusTimes, firstRatio, calendar, firstInterestList, bonusMonth, bonusMonth2);
                                ComparedList2 comparedList2 = new ComparedList2();
                                comparedList2.firstMonthlyPayment = pieEven.getFirstMonthlyPayment();
                                comparedList2.firstBonusPayment = pieEven.getFirstBonusPayment();
                                comparedList2.secondMonthlyPayment = pieEven.getSecondMonthlyPayment();
                                comparedList2.secondBonusPayment = pieEven.getSecondBonusPayment();
                                comparedList2.totalInterest = pieEven.getTotalInterest();
                                comparedList2.classAmount = classAmount;
                                comparedList2.times = times;
                                comparedList2.firstRate = firstRatio;
                                comparedList2.secondRate = ratio;
                                comparedList2.secondTimes = firstRatePeriod + 1;
                                comparedList2.preservedTax = pieEven.getPreservedTax();
                                if (!pieRadioYear.isChecked()) {
                                    comparedList2.isTimes = true;
                                }
                                comparedLists2.add(comparedList2);
                            }else{
                                //保存されているデータをもとに計算する

                                NumberFormat numberFormat = new NumberFormat();
                                // Stored patterns still follow their own kuriage flag in this
                                // branch, but the term stays the full payment span, while the
                                // kuriage branch uses the first-rate span.
                                boolean kuriageCheck = preferences.getBoolean("pieKuriageCheck"+String.valueOf(i),false);
                                int classAmount_n = numberFormat.makePlaneNum(preferences.getString(PARAMETER2+String.valueOf(i),""));
                                int classBonus_n = numberFormat.makePlaneNum(preferences.getString(PARAMETER3+String.valueOf(i),""));
                                double firstRatio_n = Double.parseDouble(preferences.getString(PARAMETER4+String.valueOf(i),""))/100;
                                double interest_n = Double.parseDouble(preferences.getString(PARAMETER5+String.valueOf(i),""))/100;
                                if(classBonus_n == 0){
                                    classBonus_n = 0;
                                }
                                int firsetInterestSpan_n = preferences.getInt(PARAMETER6+String.valueOf(i),0)+1;
                                int paymentSpan_n;
                                if(!preferences.getBoolean(PARAMETER17+String.valueOf(i),false) && preferences.getBoolean(PARAMETER18+String.valueOf(i),false)){
                                    paymentSpan_n = (preferences.getInt(PARAMETER7+String.valueOf(i),0)+1);
                                }else{
                                    paymentSpan_n = (preferences.getInt(PARAMETER7+String.valueOf(i),0)+1)*12;
                                }
                                int bonusMonth_n = preferences.getInt(PARAMETER8+String.valueOf(i),0)+1;
                                int bonusMonth2_n = preferences.getInt(PARAMETER23+String.valueOf(i),0)+1;
                                int temp = 0;
                                if(bonusMonth_n > bonusMonth2_n){
                                    temp = bonusMonth2_n;
                                    bonusMonth2_n = bonusMonth_n;
                                    bonusMonth_n = temp;
                                }
                                int startPayment_n = preferences.getInt(PARAMETER9+String.valueOf(i),0)+1;
                                int timesForKuriage1_n = 0;
                                int timesForKuriage2_n = 0;
                                int timesForKuriage3_n = 0;
                                boolean e1 = false;
                                boolean e2 = false;
                                boolean e3 = false;
                                // Each out-of-range kuriage month shows a toast and sets its own
                                // flag; any one of e1, e2 and e3 sends the pattern to PIEvenClass.
                                if(kuriageCheck){
                                    timesForKuriage1_n = calculateTimes(startPayment_n,paymentSpan_n, preferences.getInt("kariage_year"+String.valueOf(i),1)+1, preferences.getInt("kariage_month"+String.valueOf(i),1)+1);
                                    if(timesForKuriage1_n == 0){
                                        Toast.makeText(getBaseContext(),"パターン4"+String.valueOf(i)+"繰上の年月が範囲外です",Toast.LENGTH_LONG).show();
                                        e1 = true;
                                    }
                                    timesForKuriage2_n = calculateTimes(startPayment_n,paymentSpan_n, preferences.getInt("kariage_year2"+String.valueOf(i),1)+1, preferences.getInt("kariage_month2"+String.valueOf(i),1)+1);
                                    if(timesForKuriage2_n == 0){
                                        Toast.makeText(getBaseContext(),"パターン5"+String.valueOf(i)+"繰上の年月が範囲外です",Toast.LENGTH_LONG).show();
                                        e2 = true;
                                    }
                                    timesForKuriage3_n = calculateTimes(startPayment_n,paymentSpan_n, preferences.getInt("kariage_year3"+String.valueOf(i),1)+1, preferences.getInt("kariage_month3"+String.valueOf(i),1)+1);
                                    if(timesForKuriage3_n == 0){
                                        Toast.makeText(getBaseContext(),"パターン6"+String.valueOf(i)+"繰上の年月が範囲外です",Toast.LENGTH_LONG).show();
                                        e3 = true;
                                    }
                                }
                                Calendar calendar_n = Calendar.getInstance();
                                if(calendar_n.get(Calendar.MONTH)+1 > startPayment_n){
                                    calendar_n.set(Calendar.MONTH,startPayment_n-2);
                                    calendar_n.add(Calendar.YEAR,1);
                                }else{
                                    calendar_n.set(Calendar.MONTH,startPayment_n-2);
                                }
                                int firstBonusMonths_n;
                                if(startPayment_n > bonusMonth_n){
                                    if(startPayment_n > bonusMonth2_n){
                                        firstBonusMonths_n = 12 - startPayment_n + 1 + bonusMonth_n;
                                    }else if(startPayment_n == bonusMonth2_n){
                                        firstBonusMonths_n = 1;
                                    }else{
                                        firstBonusMonths_n = bonusMonth2_n - startPayment_n + 1;
                                    }
                                }else{
                                    firstBonusMonths_n = bonusMonth_n - startPayment_n  + 1;
                                }
                                List<Map<Integer,Double>> firstInterestList_n = new ArrayList<>();
                                Map<Integer,Double> eachInterestRatio1_n = new LinkedHashMap<>();
                                eachInterestRatio1_n.put(1,firstRatio_n);
                                firstInterestList_n.add(eachInterestRatio1_n);
                                Map<Integer,Double> eachInterestRatio2_n = new LinkedHashMap<>();
                                if(!preferences.getBoolean(PARAMETER17+String.valueOf(i),false) && preferences.getBoolean(PARAMETER18+String.valueOf(i),false)){
                                    eachInterestRatio2_n.put(firsetInterestSpan_n+1,interest_n);
                                }else{
                                    eachInterestRatio2_n.put(firsetInterestSpan_n*12+1,interest_n);
                                }
                                firstInterestList_n.add(eachInterestRatio2_n);
                                PIEvenClass pieEven_n;
                                PIEvenClass2 pieEven2_n;
                                // PIEvenClass2 is used only when the kuriage flag is set and all
                                // three positions fell inside the term.
                                if(kuriageCheck && (!e1 && !e2 && !e3)){
                                    pieEven2_n = new PIEvenClass2(classAmount_n,paymentSpan_n,classBonus_n,firstBonusMonths_n,firstRatio_n,calendar_n,firstInterestList_n,bonusMonth_n,bonusMonth2_n,
                                            timesForKuriage1_n,preferences.getInt("kariage_number"+String.valueOf(i),0),timesForKuriage2_n,preferences.getInt("kariage_number2"+String.valueOf(i),0),
                                            timesForKuriage3_n,preferences.getInt("kariage_number3"+String.valueOf(i),0));
                                    System.out.println("id = " + i + " amount = " + classAmount_n + "times = " + paymentSpan_n + "bonus =" + classBonus_n + " firstBonus = " + firstBonusMonths_n + " firstRatio = " + firstRatio_n + " bonusMonth = " + bonusMonth_n + " bonusMonth2 = " + bonusMonth2_n + " times2 = " + timesForKuriage1_n + " kuriage" + preferences.getInt("kariage_number" + String.valueOf(i), 0));
                                    pieEven_n = null;
                                }else{
                                    pieEven_n = new PIEvenClass(classAmount_n,paymentSpan_n,classBonus_n,firstBonusMonths_n,firstRatio_n,calendar_n,firstInterestList_n,bonusMonth_n,bonusMonth2_n);
                                    pieEven2_n = null;
                                }

                                ComparedList2 comparedList2 = new ComparedList2();
                                if(kuriageCheck && (!e1 && !e2 && !e3)){
                                    comparedList2.firstMonthlyPayment = pieEven2_n.getFirstMonthlyPayment();
                                    comparedList2.firstBonusPayment = pieEven2_n.getFirstBonusPayment();
                                    comparedList2.secondMonthlyPayment = pieEven2_n.getSecondMonthlyPayment();
                                    comparedList2.secondBonusPayment = pieEven2_n.getSecondBonusPayment();
                                    comparedList2.totalInterest = pieEven2_n.getTotalInterest();
                                    comparedList2.classAmount = classAmount_n;
                                    comparedList2.times = paymentSpan_n;
                                    comparedList2.firstRate = firstRatio_n;
                                    comparedList2.secondRate = interest_n;
                                    comparedList2.secondTimes = firsetInterestSpan_n+1;
                                    comparedList2.preservedTax = pieEven2_n.getPreservedTax();
                                    if(!preferences.getBoolean(PARAMETER17+String.valueOf(i),false)){
                                        comparedList2.isTimes = true;
                                    }
                                }else{
                                    comparedList2.firstMonthlyPayment = pieEven_n.getFirstMonthlyPayment();
                                    comparedList2.firstBonusPayment = pieEven_n.getFirstBonusPayment();
                                    comparedList2.secondMonthlyPayment = pieEven_n.getSecondMonthlyPayment();
                                    comparedList2.secondBonusPayment = pieEven_n.getSecondBonusPayment();
                                    comparedList2.totalInterest = pieEven_n.getTotalInterest();
                                    comparedList2.classAmount = classAmount_n;
                                    comparedList2.times = paymentSpan_n;
                                    comparedList2.firstRate = firstRatio_n;
                                    comparedList2.secondRate = interest_n;
                                    comparedList2.secondTimes = firsetInterestSpan_n+1;
                                    comparedList2.preservedTax = pieEven_n.getPreservedTax();
                                    if(!preferences.getBoolean(PARAMETER17+String.valueOf(i),false)){
                                        comparedList2.isTimes = true;
                                    }
                                }
                                comparedLists2.add(comparedList2);
                            }
                        }else{
                            //空欄
                            ComparedList2 comparedList2 = new ComparedList2();
                            comparedLists2.add(comparedList2);
                        }
                    }
                }
                // Opens the comparison only when at least one pattern produced an entry; the JSON
                // still includes the empty placeholders.
                if (ifAny(checkList)) {
                    String json = new Gson().toJson(comparedLists2);
                    // Written under the unsuffixed PARAMETER16 key, replacing the previous
                    // comparison.
                    preferences.edit().putString(PARAMETER16, json).apply();
                    Intent intent = new Intent(PIevenMortgage2.this, ComparePIE.class);
                    //小細工のフラグ
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                } else {
                    Toast.makeText(getApplicationContext(), "表示するリストがありません", Toast.LENGTH_LONG).show();
                }
                // Cleared on both paths so the next click starts from an empty list.
                comparedLists2.clear();
            }
        });

    }

    @Override
    protected void onStop() {
        super.onStop();
        // onStart adds the watchers again, so the ones it added are taken off here.
        amount.removeTextChangedListener(amountWatcher);
        firstInterest.removeTextChangedListener(firstInterestWatcher);
        bonus.removeTextChangedListener(bonusWatcher);
        interest.removeTextChangedListener(interestWatcher);
    }

    /**
     * Saves the shown pattern number and its inputs, then the span positions under the keys of
     * whichever unit is active, so onStart and the unit switch find them again.
     */
    @Override
    protected void onPause() {
        super.onPause();
        //最後に選択していたパターンを保存
        PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).edit().putInt(PARAMETER,id).apply();
        //最終のデータを保存
        saveParameters(String.valueOf(id));

        // Only the active unit's keys are written; the other unit's keys keep what the last unit
        // switch stored.
        if (pieRadioYear.isChecked()) {
            saveItemSelectionFirstInterestYears(String.valueOf(id));
            saveItemSelectionPaymentSpanYears(String.valueOf(id));
        } else {
            saveItemSelectionFirstInterestTimes(String.valueOf(id));
            saveItemSelectionPaymentSpanTimes(String.valueOf(id));
        }
    }

    //繰り上げ年月が返済の何回目にあたるかを返す、範囲外なら0
    private int calculateTimes(int startPaymentMonth, int times, int kuriageYear, int kuriageMonth) {
        // kuriageYear counts calendar years from the start, 1 being the year of the first payment,
        // and kuriageMonth is 1 to 12. In year 1 only the start month bounds the result and the
        // term length is not consulted: start 4, year 1, month 6 gives 3.
        if(kuriageYear == 1 && kuriageMonth < startPaymentMonth){
            return 0;
        }
        if(kuriageYear == 1){
            return (kuriageMonth - startPaymentMonth + 1);
        }
        // endMonth is the calendar month of the last payment, with December as 0, and endYear its
        // year number. Example: start 4 and 120 payments give endMonth 123 % 12 = 3 and endYear
        // (120 - 9 - 3) / 12 + 2 = 11, March of year 11.
        int endMonth = (startPaymentMonth + times - 1) % 12;
        int endYear = (times - (12 -startPaymentMonth +1) - endMonth)/12 + 1 + 1;

        // A month past the last payment gives 0. With endMonth 0 the end year admits no month,
        // matching a term that ends in December of the year before: start 4 and 117 payments give
        // endYear 11 and a last payment in December of year 10.
        if((kuriageYear > endYear) || (kuriageYear == endYear && kuriageMonth > endMonth)){
            return 0;
        }
        // Otherwise the payment number counts months from the start: start 4, year 3, month 6
        // gives 24 + 6 - 4 + 1 = 27.
        int kuriagePlace = (kuriageYear - 1) * 12 + kuriageMonth - startPaymentMonth + 1;
        System.out.println("times2 = " +kuriagePlace);
        return kuriagePlace;
    }

    /**
     * Returns true at the first set flag; an empty array gives false.
     */
    private boolean ifAny(boolean[] bools){
        boolean hantei = false;
        for(boolean bool:bools){
            if(bool){
                hantei = true;
                break;
            }
        }
        return hantei;
    }


    /**
     * Applies a keypad tag to whichever field has focus: C resets, ZT appends two zeros, BS
     * removes the last digit, "." starts a decimal part, and any other tag is appended as typed.
     * Amount and bonus are handled as formatted whole numbers, the rates as plain text, and each
     * setText fires that field's watcher.
     */
    @Override
    public void onButtonClicked(String tag) {
        switch(tag){
            case "C":
                // Amount and bonus reset to "0", the rates to "0.0", the values the other cases
                // and the enable test treat as empty.
                if(amount.hasFocus()) amount.setText("0");

                if(bonus.hasFocus()) bonus.setText("0");

                if(firstInterest.hasFocus()) firstInterest.setText("0.0");

                if(interest.hasFocus()) interest.setText("0.0");

                break;

            case "ZT":
                if (amount.hasFocus()) {
                    // Multiplying as a long lets the cap apply before the int cast, so 30,000,000
                    // times 100 stops at the cap instead of wrapping; a "0" amount is left
                    // untouched.
                    if(!amount.getText().toString().equals("0")){
                        // As with a digit key, an amount past the int range stops at
                        // Integer.MAX_VALUE.
                        int value =   (int) Math.min(new NumberFormat().makePlaneNum(amount.getText().toString()) * 100L, Integer.MAX_VALUE);
                        amount.setText(new NumberFormat().makeNumberFromNumber(value));
                    }
                }

                if (bonus.hasFocus()) {
                    if(!bonus.getText().toString().equals("0")){
                        int value =   (int) Math.min(new NumberFormat().makePlaneNum(bonus.getText().toString()) * 100L, Integer.MAX_VALUE);
                        bonus.setText(new NumberFormat().makeNumberFromNumber(value));
                    }
                }

                if (firstInterest.hasFocus()) {
                    // Rates get two literal zeros appended: "1.2" becomes "1.200" and "3" becomes
                    // "300".
                    firstInterest.setText(firstInterest.getText().toString()+"00");
                }

                if (interest.hasFocus()) {
                    interest.setText(interest.getText().toString() + "00");
                }
                break;

            case "BS":
                if(amount.hasFocus()){
                    String getString = amount.getText().toString();
                    // The amount is parsed and divided by 10, so 1234 becomes 123 before being
                    // formatted again; a single digit leaves 0.
                    if (getString.length() != 0){
                        int value = new NumberFormat().makePlaneNum(getString)/10;
                        amount.setText(new NumberFormat().makeNumberFromNumber(value));
                    }
                }

                if (bonus.hasFocus()) {
                    String getString = bonus.getText().toString();
                    if (getString.length() != 0){
                        int value =   new NumberFormat().makePlaneNum(getString)/10;
                        bonus.setText(new NumberFormat().makeNumberFromNumber(value));
                    }
                }

                if (firstInterest.hasFocus()) {
                    // A rate loses its last character, and when nothing is left it becomes "0.0",
                    // so "5" turns into "0.0".
                    firstInterest.setText(firstInterest.getText().toString().substring(0, firstInterest.getText().toString().length()-1).length() != 0 ?
                            firstInterest.getText().toString().substring(0, firstInterest.getText().toString().length()-1) : "0.0");
                }

                if(interest.hasFocus()){
                    interest.setText(interest.getText().toString().substring(0, interest.getText().toString().length()-1).length() != 0?
                            interest.getText().toString().substring(0, interest.getText().toString().length()-1) : "0.0");
                }

                break;

            case ".":

                if (firstInterest.hasFocus()) {
                    // "0.0" becomes "0." so the next digit follows the point: "0." then 5 gives
                    // "0.5". A point is added to other text only when it has none.
                    if (firstInterest.getText().toString().trim().equals("0.0")) {
                        firstInterest.setText("0.");
                    } else {
                        if (!firstInterest.getText().toString().trim().contains(".")) {
                            firstInterest.setText(firstInterest.getText().toString().trim() + ".");
                        }
                    }

                } if (interest.hasFocus()) {
                    if (interest.getText().toString().trim().equals("0.0")) {
                        interest.setText("0.");
                    } else {
                        if (!interest.getText().toString().trim().contains(".")) {
                            interest.setText(interest.getText().toString().trim() + ".");
                        }
                    }

                }
                break;

            default:

                if(amount.hasFocus()){
                    // A lone "0" is replaced by the digit; otherwise the digit is appended and the
                    // whole text reformatted by makeNumber.
                    if(amount.getText().toString().trim().equals("0")){
                        amount.setText(tag);
                    }else{
                                amount.setText(new NumberFormat().makeNumber(amount.getText().toString().trim() + tag));

                    }
                }

                if(bonus.hasFocus()){

                    if(bonus.getText().toString().trim().equals("0")){
                        bonus.setText(tag);

                    }else{

                                bonus.setText(new NumberFormat().makeNumber(bonus.getText().toString().trim() + tag));

                    }
                }

                if(firstInterest.hasFocus()){
                    // A rate of "0.0" or "0" is replaced by the digit, so typing 2 gives "2"; "0."
                    // is not matched, so the digit is appended after the point.
                    if(firstInterest.getText().toString().trim().equals("0.0") || firstInterest.getText().toString().trim().equals("0")){
                        firstInterest.setText(tag);
                    }else{
                        firstInterest.setText(firstInterest.getText().toString().trim() + tag);
                    }
                }

                if(interest.hasFocus()){
                    if(interest.getText().toString().trim().equals("0.0") || interest.getText().toString().trim().equals("0")){
                        interest.setText(tag);

                    }else{
                        interest.setText(interest.getText().toString().trim() + tag);
                    }
                }

                break;

        }

    }

    /**
     * Resolves the controls onCreate does not look up, before onStart reads or wires them.
     */
    private void findViews(){
        //コントロールのインスタンスを取得
        pieCheck = (CheckBox)findViewById(R.id.piecheck);
        pieRadio = (RadioGroup)findViewById(R.id.pierg);
        pieRadio1 = (RadioButton)findViewById(R.id.pierb1);
        pieRadio2 = (RadioButton)findViewById(R.id.pierb2);
        pieRadio3 = (RadioButton)findViewById(R.id.pierb3);
        pieRadio4 = (RadioButton)findViewById(R.id.pierb4);

        pieCalculate = (Button)findViewById(R.id.piecalculate);

        pieCompareCheck = (CheckBox)findViewById(R.id.piecompchk);
        pieCompare = (Button)findViewById(R.id.piecompare);
        pieRadioYearOrTimes = (RadioGroup) findViewById(R.id.rg_year_or_times);
        pieRadioYear = (RadioButton) findViewById(R.id.rb_select_year);
        pieRadioTimes = (RadioButton) findViewById(R.id.rb_select_times);
        tv_year_or_times = (TextView) findViewById(R.id.tv_year_or_times);
        pieKuriageButton = (Button)findViewById(R.id.kuriage);
        pieKuriageCheck  =(CheckBox)findViewById(R.id.kuriageCheck);
        ikouriritu = (TextView) findViewById(R.id.ikouriritu);
        ikouwariai = (TextView) findViewById(R.id.ikouwariai);
        goukeikikan = (TextView) findViewById(R.id.goukeikikan);
    }

    /**
     * Loads one pattern's stored values into the controls; missing keys give "0", "0.0", position
     * 0 and unchecked. Both unit radios take their own flags, so a pattern with neither flag ends
     * with neither checked and callers fall back to years. While the watchers are attached these
     * setText calls also fire them, which is why callers switch id before calling.
     */
    private void restoreParameters(String id) {
        //Preferenceから指定されたＩＤの項目の値を取り出して各項目に設定する
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        //今回の該当部分の値を入れ込む
        amount.setText(preferences.getString(PIevenMortgage2.PARAMETER2+id, "0"));
        bonus.setText(preferences.getString(PIevenMortgage2.PARAMETER3+id,"0"));
        firstInterest.setText(preferences.getString(PIevenMortgage2.PARAMETER4+id,"0.0"));
        interest.setText(preferences.getString(PIevenMortgage2.PARAMETER5+id,"0.0"));
        firstInterestSpan.setSelection(preferences.getInt(PIevenMortgage2.PARAMETER6+id,0));
        paymentSpan.setSelection(preferences.getInt(PIevenMortgage2.PARAMETER7+id,0));
        bonusMonth.setSelection(preferences.getInt(PIevenMortgage2.PARAMETER8+id,0));
        startPayment.setSelection(preferences.getInt(PIevenMortgage2.PARAMETER9+id,0));
        pieCheck.setChecked(preferences.getBoolean(PIevenMortgage2.PARAMETER10 + id, false));
        pieCompareCheck.setChecked(preferences.getBoolean(PARAMETER15+id,false));
        pieRadioYear.setChecked(preferences.getBoolean(PARAMETER17+id,false));
        pieRadioTimes.setChecked(preferences.getBoolean(PARAMETER18+id,false));
        bonusMonth2.setSelection(preferences.getInt(PARAMETER23+id,0));
        pieKuriageCheck.setChecked(preferences.getBoolean(PARAMETER25+id,false));
    }

    /**
     * Writes every input of the shown controls under the given pattern suffix and also records
     * that pattern under PARAMETER as the last shown. Text is trimmed here, while the watchers
     * store it as typed.
     */
    private void saveParameters(String id){
        //上と同様
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        preferences.edit().putInt(PARAMETER, Integer.parseInt(id)).apply();
        //今回の該当部分
        //金額
        preferences.edit().putString(PIevenMortgage2.PARAMETER2+id, amount.getText().toString().trim()).apply();
        //ボーナス
        preferences.edit().putString(PIevenMortgage2.PARAMETER3+id, bonus.getText().toString().trim()).apply();
        //初回金利
        preferences.edit().putString(PIevenMortgage2.PARAMETER4+id, firstInterest.getText().toString().trim()).apply();
        //以降金利
        preferences.edit().putString(PIevenMortgage2.PARAMETER5+id, interest.getText().toString().trim()).apply();
        //初回金利契約期間
        preferences.edit().putInt(PIevenMortgage2.PARAMETER6+id, firstInterestSpan.getSelectedItemPosition()).apply();
        //返済期間
        preferences.edit().putInt(PIevenMortgage2.PARAMETER7+id, paymentSpan.getSelectedItemPosition()).apply();
        //ボーナス月
        preferences.edit().putInt(PIevenMortgage2.PARAMETER8+id, bonusMonth.getSelectedItemPosition()).apply();
        //返済開始月
        preferences.edit().putInt(PIevenMortgage2.PARAMETER9+id, startPayment.getSelectedItemPosition()).apply();
        //チェック状態
        preferences.edit().putBoolean(PIevenMortgage2.PARAMETER10 + id, pieCheck.isChecked()).apply();
        // The compare flag, unit flags, second bonus month and kuriage flag complete the set that
        // restoreParameters reads back.
        preferences.edit().putBoolean(PARAMETER15+id,pieCompareCheck.isChecked()).apply();
        preferences.edit().putBoolean(PARAMETER17+id,pieRadioYear.isChecked()).apply();
        preferences.edit().putBoolean(PARAMETER18+id,pieRadioTimes.isChecked()).apply();
        preferences.edit().putInt(PARAMETER23+id,bonusMonth2.getSelectedItemPosition()).apply();
        preferences.edit().putBoolean(PARAMETER25+id,pieKuriageCheck.isChecked()).apply();
    }

    /**
     * True when no bonus is entered, the text being exactly "0", or when the parsed bonus does not
     * exceed the parsed amount; equal values pass.
     */
    private boolean judgeBonus(){

        if(bonus.getText().toString().trim().equals("0")){
            return true;
        }else{
            return new NumberFormat().makePlaneNum(amount.getText().toString().trim())
                    >= new NumberFormat().makePlaneNum(bonus.getText().toString().trim());
        }
    }

    /**
     * Back opens MainActivity with CLEAR_TOP and finishes this screen; other keys go to the
     * default handling.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode){
            case KeyEvent.KEYCODE_BACK:
                Intent intent = new Intent(this, MainActivity.class);
                //小細工のフラグ
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                finish();
                return false;

        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Used after loading a pattern that stored neither unit flag.
     */
    private void setRbYearOrTimes(){
        if (!pieRadioYear.isChecked() && !pieRadioTimes.isChecked()) {
            pieRadioYear.setChecked(true);
        }
    }
    //返済項目を年回で示した際にそれに沿ったコンボボックの並びにしたいがためのもの
    private void saveItemSelectionFirstInterestYears(String id) {
        // Year-unit position of the first-rate spinner, under PARAMETER19; the times unit uses
        // PARAMETER21.
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        preferences.edit().putInt(PARAMETER19 + id, firstInterestSpan.getSelectedItemPosition()).apply();
    }

    private void saveItemSelectionFirstInterestTimes(String id) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        preferences.edit().putInt(PARAMETER21 + id, firstInterestSpan.getSelectedItemPosition()).apply();
    }

    /**
     * Restores with default position 0, the first entry of whichever list is attached.
     */
    private void restoreItemSelectionFirstInterestYears(String id) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        firstInterestSpan.setSelection(preferences.getInt(PARAMETER19 +id, 0));
    }

    private void restoreItemSelectionFirstInterestTimes(String id) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        firstInterestSpan.setSelection(preferences.getInt(PARAMETER21 +id, 0));
    }

    private void saveItemSelectionPaymentSpanYears(String id) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());

        preferences.edit().putInt(PARAMETER20 +id, paymentSpan.getSelectedItemPosition()).apply();
    }

    private void saveItemSelectionPaymentSpanTimes(String id) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        preferences.edit().putInt(PARAMETER22 +id, paymentSpan.getSelectedItemPosition()).apply();
    }

    private void restoreItemSelectionPaymentSpanYears(String id) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        paymentSpan.setSelection(preferences.getInt(PARAMETER20 +id, 0));
    }

    private void restoreItemSelectionPaymentSpanTimes(String id) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        paymentSpan.setSelection(preferences.getInt(PARAMETER22 +id, 0));
    }

    /**
     * Both bonus spinners use the same month list, so equal positions mean equal months.
     */
    private boolean judgeSameMonth(){
        int bonusMonth1 = bonusMonth.getSelectedItemPosition();
        int bonusMonth2 = PIevenMortgage2.this.bonusMonth2.getSelectedItemPosition();

        return bonusMonth1 == bonusMonth2;
    }

    //ボーナス額があるのに返済期間中にボーナス月が一度もない場合true
    private boolean calculateBonusTimes(){
        // Counts bonus months inside the term only to learn whether there are none, so the exact
        // count does not matter. The result is true only when that count is 0 and the bonus amount
        // is above 0.
        int bonusMonth = PIevenMortgage2.this.bonusMonth.getSelectedItemPosition()+1;
        int bonusMonth2 = PIevenMortgage2.this.bonusMonth2.getSelectedItemPosition()+1;
        //月の小さい順に直す
        int tempMonth;
        if(bonusMonth > bonusMonth2){
            tempMonth = bonusMonth;
            bonusMonth = bonusMonth2;
            bonusMonth2 = tempMonth;
        }

        //返済期間を月ベースに直す
        int times;
        if (pieRadioYear.isChecked()) {
            times = (PIevenMortgage2.this.paymentSpan.getSelectedItemPosition() + 1) * 12;
        } else {
            times = (PIevenMortgage2.this.paymentSpan.getSelectedItemPosition() + 1);
        }
        //返済開始月
        int startPaymentMonth = startPayment.getSelectedItemPosition()+1;
        //返済期間中のボーナス回数
        int bonusTimes = 0;
        //開始月が今月より前なら翌年から返済開始
        Calendar calendar = Calendar.getInstance();
        // Same month-before-start calendar as the calculate button.
        if(calendar.get(Calendar.MONTH) +1> startPaymentMonth){
            calendar.set(Calendar.MONTH,startPaymentMonth - 2);
            calendar.add(Calendar.YEAR,1);
        }else{
            calendar.set(Calendar.MONTH,startPaymentMonth - 2);
        }
        // Reading the calendar back gives the start month again, except that start 12 yields 0:
        // MONTH is 10 and (10 + 2) % 12 = 0. Start 1 yields 1, since MONTH -1 reads back as 11.
        int actualStartPaymentMonth = (calendar.get(Calendar.MONTH)+2)%12;
        // endMonth may pass 12 when the term crosses into the next year: start 10 with 6 payments
        // gives 15.
        int endMonth = actualStartPaymentMonth + times - 1;
        // Within one calendar year a bonus month counts when it lies between the start and end
        // months. Example: start 3, 4 payments, bonus months 6 and 12 give end 6 and one bonus.
        if(times <= 12){
            if(endMonth <= 12) {
                if (actualStartPaymentMonth <= bonusMonth) {
                    //bonusMonth2も越えているかいないか
                    if (endMonth >= bonusMonth) {
                        bonusTimes++;
                    }
                    if (actualStartPaymentMonth <= bonusMonth2 && endMonth >= bonusMonth2) {
                        bonusTimes++;
                    }
                } else {
                    // With the start past the earlier bonus month, only the later one can fall in
                    // range.
                    if (actualStartPaymentMonth > bonusMonth && endMonth >= bonusMonth2) {
                        bonusTimes++;
                    }
                }
            }else {
                //年をまたぐ場合は月ごとにボーナス月と一致するか数える
                int counter = actualStartPaymentMonth;
                // Walks each month of the term; counter % 12 maps 13 to 1 and 24 to 0, so December
                // is matched as bonusMonth2 % 12.
                while (counter < endMonth + 1) {
                    int bonusCheck = counter % 12;
                    if (bonusCheck == bonusMonth) {
                        bonusTimes++;
                    }
                    if (bonusCheck == bonusMonth2 % 12) {
                        bonusTimes++;
                    }
                    counter++;
                }
            }
        }else{
            //開始の年に残っているボーナス月の数
            if(actualStartPaymentMonth <= bonusMonth){
                // Longer terms are estimated: up to two bonuses in the first year, up to two in
                // the last, and one per six months between. Example: start 4, 120 payments, bonus
                // months 6 and 12 give 2 + 0 + (120 - 8 - 3) / 6 = 20.
                bonusTimes++;
                bonusTimes++;
            }else if(actualStartPaymentMonth > bonusMonth && actualStartPaymentMonth <= bonusMonth2){
                bonusTimes++;
            }
            //終了の年のボーナス月の数
            int endOfMonth = (actualStartPaymentMonth+times-1)%12;
            if(endOfMonth >= bonusMonth2){
                bonusTimes++;
                bonusTimes++;
            }else if(endOfMonth >= bonusMonth && endOfMonth < bonusMonth2){
                bonusTimes++;
            }
            //間の期間は半年ごとに1回
            bonusTimes += (times-(12 - actualStartPaymentMonth) - endOfMonth)/6;
        }
        // The bonus text goes through makePlaneNum, so a bonus of "0" passes even when no bonus
        // month falls in the term.
        return bonusTimes == 0 && new NumberFormat().makePlaneNum(bonus.getText().toString().trim()) > 0;
    }

}
