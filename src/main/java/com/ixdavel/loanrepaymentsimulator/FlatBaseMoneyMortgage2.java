/*
 * Collects the inputs of a loan repayment simulation with up to two bonus payments a year and
 * keeps four input slots (1 to 4) in the default SharedPreferences, each value under a prefix
 * constant plus the slot number. onCreate builds the spinners and keypad-driven text fields;
 * onStart looks up the other widgets, restores the active slot and attaches listeners that save
 * every edit at once and rerun one validation to enable the calculate button and store a per-slot
 * calculable flag. Calculating stores totals and a JSON schedule from FlatBaseMoneyClass or
 * FlatBaseMoneyClass2 and opens ShowResult; comparing gathers a ResultList per qualifying slot for
 * CompareFBMMortgage. onPause saves the slot and remembers which one was active.
 */
package com.ixdavel.loanrepaymentsimulator;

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
import android.widget.Toast;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import layout.OnButtonClickedListener;

/**
 * Receives the on-screen keypad's key strings through onButtonClicked and routes each key to
 * whichever of the three text fields currently has focus, because the system keyboard is kept
 * hidden.
 */
public class FlatBaseMoneyMortgage2 extends AppCompatActivity implements OnButtonClickedListener {
    /**
     * The selected position plus one is the chosen value in both lists, so the term in months is
     * (position + 1) * 12 in year mode and position + 1 in count mode; position 34 in year mode
     * gives 35 * 12 = 420, the same as the last entry of the count list.
     */
    private Spinner paymentSpanFlatBaseMoney;
    //支払い年数を格納した配列
    private Integer[] spinnerItems = {1,2,3,4,5,6,7,8,9,10,
            11,12,13,14,15,16,17,18,19,20,
            21,22,23,24,25,26,27,28,29,30,
            31,32,33,34,35};

    //支払い回数
    private Integer[] spinnerItem5 = new Integer[420];

    /**
     * Replaced with a new adapter whenever the year/count mode changes, so the spinner's position
     * is reinterpreted against the new list and has to be reset from the position remembered for
     * that mode.
     */
    private ArrayAdapter<Integer> adapterYearTimes;

    //返済を開始する月を格納した配列
    private Integer[] spinnerItems2 = {1,2,3,4,5,6,7,8,9,10,11,12};
    //ボーナスを支給する月を格納した配列(1回目用)
    private Integer[] spinnerItem3 = {1,2,3,4,5,6,7,8,9,10,11,12};
    //ボーナスを支給する月を格納した配列(2回目用)
    private Integer[] spinnerItem4 = {1,2,3,4,5,6,7,8,9,10,11,12};

    //1回目のボーナスを支給する月を決定するSpinner
    private Spinner bonusMonthFlatBaseMoney;
    //2回目のボーナスを支給する月
    private Spinner bonusMonth2;
    //返済を開始する月
    private Spinner startPaymentFlatBaseMoney;

    //借入金額
    private EditText amountFlatBaseMoney;
    //ボーナス払いの金額
    private EditText bonusFlatBaseMoney;
    //利息
    private EditText interestFlatBaseMoney;
    private TextWatcher amountWatcher;
    private TextWatcher bonusWatcher;
    private TextWatcher interestWatcher;

    /**
     * Enabled only while the current inputs pass the shared validation; every listener that
     * changes an input also writes the same outcome to PARAMETER9 plus the slot, which the compare
     * button reads for all four slots.
     */
    private Button fbmCalculate;
    /**
     * Its state is only saved and restored under PARAMETER8; no calculation below reads it.
     */
    private CheckBox fbmCheck;

    //id決定ラジオグループ
    private RadioButton fbmRadio1;
    private RadioButton fbmRadio2;
    private RadioButton fbmRadio3;
    private RadioButton fbmRadio4;
    /**
     * Switching its selection saves the visible inputs under the old slot number and then loads
     * the new slot's stored inputs.
     */
    private RadioGroup fbmRadio;
    /**
     * Active slot number, 1 to 4; appended to every per-slot key, and read as the default of 1
     * when PARAMETER has never been written.
     */
    private int id;
    /**
     * Stored without a slot suffix; holds the slot number that was active when the screen last
     * paused.
     */
    public static final String PARAMETER = "fbmid";
    //年数を選択する場合のラジオボタン
    private RadioButton fbm_year;
    //回数を選択する場合のラジオボタン
    private RadioButton fbm_times;
    //年数か回数かを選択するラジオグループ
    private RadioGroup fbmRadioYearOrTimes;
    //繰上方設定ボタン
    private Button fbmKuriageSetting;
    //繰上方指定の有無
    private CheckBox fbmKuriageCheck;
    //計算可能な入力かどうかを保存するキー
    public final static String PARAMETER9 = "fbmok";
    /**
     * Per-slot key for the fbmCheck state.
     */
    public final static String PARAMETER8 = "fbmchecked";
    //全部合計した金利分を格納したParameter
    public final static String PARAMETER11 = "fbmtotalinterest";
    //全部の支払う合計した値を格納したParameter
    public final static String PARAMETER12 = "fbmalltotal";
    /**
     * The text keys below hold the field text as typed; PARAMETER5, PARAMETER6, PARAMETER7 and
     * PARAMETER13 hold spinner positions (0-based), not months or terms.
     */
    public static final String PARAMETER2 = "amountflatbasemoney";
    public static final String PARAMETER3 = "bonusflatbasemoney";
    public static final String PARAMETER4 = "interestflatbasemoney";
    public static final String PARAMETER5 = "paymentspanflatbasemoney";
    public static final String PARAMETER6 = "firstbonusmonthflatbasemoney";
    public static final String PARAMETER7 = "startpaymentflatbasemoney";
    /**
     * Per-slot key for the preserved tax value taken from the last calculation.
     */
    public static final String PARAMETER18 = "fbmpreservedtax";
    public static final String PARAMETER13 = "secondbonusflatbasemoney";
    /**
     * PARAMETER14 and PARAMETER15 hold whether the year button and the count button were checked;
     * when neither is set the screen falls back to year mode.
     */
    public static final String PARAMETER14 = "fbmyears";
    public static final String PARAMETER15 = "fbmtimes";
    /**
     * The spinner position is also kept separately per mode, so switching between years and counts
     * brings back the last position chosen in that mode instead of reusing an index from the other
     * list.
     */
    public static final String PARAMETER16 ="fbmspinnerselectionyear";
    public static final String PARAMETER17 ="fbmspinnerselectiontimes";
    //繰上げチェックの状態を保存するパラメータ
    public final static String PARAMETER19 = "fbmkuriageCheck";
    /**
     * Per-slot flag for the compare check box; a slot takes part in the comparison only when this
     * and its PARAMETER9 flag are both true.
     */
    public static final String PARAMETER20 ="fmbcomparecheck";
    /**
     * Stored once without a slot suffix, as a JSON array of four ResultList entries in slot order.
     */
    public static final String PARAMETER21 ="fbmcomparelists";
    /**
     * Per-slot JSON of the List<List<Integer>> schedule produced by the last calculation.
     */
    public static final String PARAMETER10 ="fbmresultlist";
    //比較するボタンと比較するかどうかの判断
    private Button fmbCompare;
    /**
     * Paired with fmbCompare; its state is persisted per slot the moment it changes.
     */
    private CheckBox fmbCompareCheck;

    /**
     * Android creates activities through a public no-argument constructor, so nothing is set up
     * here; all setup happens in onCreate and onStart.
     */
    public FlatBaseMoneyMortgage2(){

    }


    /**
     * Builds only the three spinner adapters and the three amount fields; the buttons, radio
     * groups and check boxes are looked up later by findViews in onStart, so none of them may be
     * used here.
     */
    @Override
    protected void onCreate(final Bundle savedInstanceState){
        super.onCreate(savedInstanceState);

        // Keeps the system soft keyboard hidden; digits arrive through onButtonClicked instead.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        setContentView(R.layout.activity_flat_base_money);

        //配列に1から420を格納する
        List<Integer> spinner5 = new ArrayList<>();
        // Produces exactly 420 values (1 through 420), matching the length of spinnerItem5, so
        // toArray fills that existing array rather than allocating a new one.
        for(int i = 1;i < 421;i++){
            spinner5.add(i);
        }

        spinner5.toArray(spinnerItem5);
        final SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        // Reads the last active slot into a local so the term spinner starts with the list
        // matching that slot's saved mode before restoreParameters sets its position.
        int id = preferences.getInt(PARAMETER,1);

        adapterYearTimes = new ArrayAdapter<>(this,android.R.layout.simple_spinner_item,spinnerItems);

        // Year-only or neither flag chooses the year list; only the count-only combination chooses
        // the 420-entry list, and if both flags were set neither branch runs and the year adapter
        // built just above stays.
        if(preferences.getBoolean(PARAMETER14+id,false) && !preferences.getBoolean(PARAMETER15+id,false) ||
                !preferences.getBoolean(PARAMETER14+id,false) && !preferences.getBoolean(PARAMETER15+id,false)){
            adapterYearTimes = new ArrayAdapter<>(this,android.R.layout.simple_spinner_item,spinnerItems);
        }else if(!preferences.getBoolean(PARAMETER14+id,false) && preferences.getBoolean(PARAMETER15+id,false)){

            adapterYearTimes = new ArrayAdapter<>(this,android.R.layout.simple_spinner_item,spinnerItem5);

        }

        // The drop-down uses the same simple layout as the closed spinner.
        adapterYearTimes.setDropDownViewResource(android.R.layout.simple_spinner_item);
        paymentSpanFlatBaseMoney = (Spinner) findViewById(R.id.paymentSpanFlatBaseMoney);
        paymentSpanFlatBaseMoney.setAdapter(adapterYearTimes);

        // Each month spinner gets its own 12-item adapter; position 0 means month 1, so every
        // reader adds one to get the month.
        ArrayAdapter<Integer> adapter4 = new ArrayAdapter<>(this,android.R.layout.simple_spinner_item,spinnerItems2);

        adapter4.setDropDownViewResource(android.R.layout.simple_spinner_item);

        ArrayAdapter<Integer> adapter3 = new ArrayAdapter<>(this,android.R.layout.simple_spinner_item,spinnerItem3);

        ArrayAdapter<Integer> adapter5 = new ArrayAdapter<>(this,android.R.layout.simple_spinner_item,spinnerItem4);


        bonusMonthFlatBaseMoney = (Spinner) findViewById(R.id.firstBonusMonthFlatBaseMoney);


        startPaymentFlatBaseMoney = (Spinner) findViewById(R.id.startPaymentFlatBaseMoney);

        bonusMonth2 = (Spinner) findViewById(R.id.secondBonusMonthFlatBaseMoney);

        // The second bonus spinner starts at position 0 here and only gets its default of position
        // 6 (month 7) from restoreParameters.
        bonusMonthFlatBaseMoney.setAdapter(adapter3);
        startPaymentFlatBaseMoney.setAdapter(adapter4);
        bonusMonth2.setAdapter(adapter5);

        amountFlatBaseMoney = (EditText) findViewById(R.id.amountFlatBaseMoney);
        // The field stays focusable but shows no cursor; focus alone decides which field the
        // keypad writes into.
        amountFlatBaseMoney.setFocusable(true);
        amountFlatBaseMoney.setCursorVisible(false);
        amountFlatBaseMoney.setWidth(200);
        amountFlatBaseMoney.setGravity(Gravity.RIGHT);
        // Returning true consumes the touch so the EditText never runs its own handling and the
        // soft keyboard cannot appear; the field only hides any keyboard and takes focus.
        amountFlatBaseMoney.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(v.getWindowToken(),InputMethodManager.HIDE_NOT_ALWAYS);
                v.requestFocus();
                return true;
            }
        });


        // Same setup as the amount field: focus without a cursor, keyboard suppressed on touch.
        bonusFlatBaseMoney = (EditText) findViewById(R.id.bonusFlatBaseMoney);
        bonusFlatBaseMoney.setFocusable(true);
        bonusFlatBaseMoney.setCursorVisible(false);
        bonusFlatBaseMoney.setWidth(200);
        bonusFlatBaseMoney.setGravity(Gravity.RIGHT);
        bonusFlatBaseMoney.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(v.getWindowToken(),InputMethodManager.HIDE_NOT_ALWAYS);
                v.requestFocus();
                return true;
            }
        });

        // Same setup again; the interest text is later parsed with Double.parseDouble, so it is
        // kept at least "0.0" by restoreParameters and the keypad.
        interestFlatBaseMoney = (EditText) findViewById(R.id.interestFlatBaseMoney);
        interestFlatBaseMoney.setFocusable(true);

        interestFlatBaseMoney.setCursorVisible(false);

        interestFlatBaseMoney.setWidth(200);
        interestFlatBaseMoney.setGravity(Gravity.RIGHT);
        interestFlatBaseMoney.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(v.getWindowToken(),InputMethodManager.HIDE_NOT_ALWAYS);
                v.requestFocus();
                return true;
            }
        });


    }

    /**
     * Runs on every start: looks up the widgets, restores the active slot, sets the initial button
     * state and then attaches all listeners; listeners are attached after the restore so the
     * restore itself does not trigger slot switching.
     */
    @Override
    protected void onStart(){

        super.onStart();
        final SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        String str ="";
        // Must run before anything below, since all widget fields other than those set in onCreate
        // are null until then.
        findViews();
        id = preferences.getInt(PARAMETER,1);


        // Checks the slot's radio button before the group's listener is attached further down, so
        // this check does not run the save-and-switch code; if id is outside 1 to 4 str stays
        // empty and restoreParameters reads the keys without a suffix.
        switch (id){
            case 1:
                fbmRadio1.setChecked(true);
                str = "1";
                break;
            case 2:
                fbmRadio2.setChecked(true);
                str ="2";
                break;
            case 3:
                fbmRadio3.setChecked(true);
                str = "3";
                break;
            case 4:
                fbmRadio4.setChecked(true);
                str = "4";
                break;
        }

        restoreParameters(str);


        // A stored kariage number of 0 means no prepayment has been configured for this slot, so
        // the check box is cleared and disabled; this happens before its listener is attached, so
        // the cleared state is not written back here.
        if(preferences.getInt("kariage_flat_kariageNumber"+String.valueOf(id),0) == 0){

            fbmKuriageCheck.setChecked(false);
            fbmKuriageCheck.setEnabled(false);
        }

        // Writes the kuriage check state immediately so the compare button, which reads
        // PARAMETER19 for slots other than the active one, sees the current choice.
        fbmKuriageCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                preferences.edit()
                        .putBoolean(PARAMETER19 +String.valueOf(id),isChecked)
                        .apply();
            }
        });

        //比較するかどうかのチェック状態を保存する
        fmbCompareCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                preferences.edit().putBoolean(PARAMETER20+id,isChecked).apply();
            }
        });

        // Initial button state for the restored slot: disabled when the amount is "0", the
        // interest is zero or the bonus exceeds the amount; enabled when bonus months fall in the
        // term and either the bonus is positive with two different months or the bonus is 0.
        // Example: bonus 0 with both months set to 7 enables, bonus 100,000 with both set to 7
        // disables.
        if(amountFlatBaseMoney.getText().toString().trim().equals("0") || Double.parseDouble(interestFlatBaseMoney.getText().toString()) == 0
                || !judgeBonus()){
            fbmCalculate.setEnabled(false);
            preferences.edit().putBoolean(PARAMETER9+ String.valueOf(id),false)
                    .apply();
        }else if(calculateBonusTimes() && new NumberFormat().makePlaneNum(bonusFlatBaseMoney.getText().toString().trim()) > 0 && !isSameMonth()){
            fbmCalculate.setEnabled(true);
            preferences.edit().putBoolean(PARAMETER9+ String.valueOf(id),true)
                    .apply();
        }else if(calculateBonusTimes() && new NumberFormat().makePlaneNum(bonusFlatBaseMoney.getText().toString().trim()) == 0){
            fbmCalculate.setEnabled(true);
            preferences.edit().putBoolean(PARAMETER9+ String.valueOf(id),true)
                    .apply();
        }else{
            fbmCalculate.setEnabled(false);
            preferences.edit().putBoolean(PARAMETER9+ String.valueOf(id),false)
                    .apply();
        }

        // Saves the visible inputs under the old slot before id changes, then restores the new
        // slot; reversing the order would write the old slot's values into the new one. Because id
        // is already updated, the text watchers and spinner listeners fired by the restore write
        // the loaded values back to the new slot.
        fbmRadio.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                switch (checkedId){
                    case R.id.fbmrb1:
                        saveParameters(String.valueOf(id));
                        id = 1;
                        break;
                    case R.id.fbmrb2:
                        saveParameters(String.valueOf(id));
                        id = 2;
                        break;
                    case R.id.fbmrb3:
                        saveParameters(String.valueOf(id));
                        id = 3;
                        break;
                    case R.id.fbmrb4:
                        saveParameters(String.valueOf(id));
                        id = 4;
                        break;
                    default:
                        break;

                }

                restoreParameters(String.valueOf(id));

                // Unlike onStart, this re-enables the kuriage box when the new slot has a kariage
                // number, since a previous slot may have disabled it.
                if(preferences.getInt("kariage_flat_kariageNumber"+String.valueOf(id),0) == 0){

                    fbmKuriageCheck.setChecked(false);
                    fbmKuriageCheck.setEnabled(false);

                }else{

                    fbmKuriageCheck.setEnabled(true);

                }

            }
        });


        // A fresh slot has neither mode stored; checking year here happens before the mode
        // listener is attached, so it does not swap adapters or write the mode flags.
        if(!fbm_year.isChecked() && !fbm_times.isChecked()){
            fbm_year.setChecked(true);
        }

        // Swaps the term list and restores that mode's remembered position, then records both
        // flags for the slot; the swap's setSelection later fires the term spinner listener, which
        // sees the new mode and files the position under the matching key.
        fbmRadioYearOrTimes.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                switch (checkedId){
                    case R.id.fb_rb_select_year:
                        changeYearTimes(true);
                        break;
                    case R.id.fb_rb_select_times:
                        changeYearTimes(false);
                        break;
                    default:
                        break;

                }

                saveRadioYearTimes(id);

            }
        });


        //1つ目のボーナスを支給する月
        bonusMonthFlatBaseMoney.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                preferences.edit().putInt(PARAMETER6 +String.valueOf(FlatBaseMoneyMortgage2.this.id),position)
                        .apply();
                // Same validation as elsewhere, except that the month-difference test compares the
                // new position with the second spinner's position directly.
                if(calculateBonusTimes() && !amountFlatBaseMoney.getText().toString().trim().equals("0") && Double.parseDouble(interestFlatBaseMoney.getText().toString()) != 0 && judgeBonus() && new NumberFormat().makePlaneNum(bonusFlatBaseMoney.getText().toString().trim()) > 0 &&
                        bonusMonth2.getSelectedItemPosition() != position){
                    fbmCalculate.setEnabled(true);
                    preferences.edit().putBoolean(PARAMETER9+ String.valueOf(FlatBaseMoneyMortgage2.this.id),true)
                            .apply();
                }else if(calculateBonusTimes() && !amountFlatBaseMoney.getText().toString().trim().equals("0") && Double.parseDouble(interestFlatBaseMoney.getText().toString()) != 0 && judgeBonus() && new NumberFormat().makePlaneNum(bonusFlatBaseMoney.getText().toString().trim()) == 0){
                    fbmCalculate.setEnabled(true);
                    preferences.edit().putBoolean(PARAMETER9+ String.valueOf(FlatBaseMoneyMortgage2.this.id),true)
                            .apply();
                }else{
                    fbmCalculate.setEnabled(false);
                    preferences.edit().putBoolean(PARAMETER9+ String.valueOf(FlatBaseMoneyMortgage2.this.id),false)
                            .apply();
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        //2つ目のボーナスを支給する月
        bonusMonth2.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Mirror of the first bonus month listener, comparing against the first spinner's
                // position.
                preferences.edit().putInt(PARAMETER13 +String.valueOf(FlatBaseMoneyMortgage2.this.id),position)
                        .apply();
                if(calculateBonusTimes() && !amountFlatBaseMoney.getText().toString().trim().equals("0") && Double.parseDouble(interestFlatBaseMoney.getText().toString()) != 0
                        && judgeBonus() && new NumberFormat().makePlaneNum(bonusFlatBaseMoney.getText().toString().trim()) > 0 && bonusMonthFlatBaseMoney.getSelectedItemPosition() != position){
                    fbmCalculate.setEnabled(true);
                    preferences.edit().putBoolean(PARAMETER9+ String.valueOf(FlatBaseMoneyMortgage2.this.id),true)
                            .apply();
                }else if(calculateBonusTimes() && !amountFlatBaseMoney.getText().toString().trim().equals("0") && Double.parseDouble(interestFlatBaseMoney.getText().toString()) != 0
                        && judgeBonus() && new NumberFormat().makePlaneNum(bonusFlatBaseMoney.getText().toString().trim()) == 0){
                    fbmCalculate.setEnabled(true);
                    preferences.edit().putBoolean(PARAMETER9+ String.valueOf(FlatBaseMoneyMortgage2.this.id),true)
                            .apply();
                }else{
                    fbmCalculate.setEnabled(false);
                    preferences.edit().putBoolean(PARAMETER9+ String.valueOf(FlatBaseMoneyMortgage2.this.id),false)
                            .apply();
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        // Persists the raw text for the active slot on every change, then revalidates using the
        // new text s for the amount check and the other fields' current text.
        amountFlatBaseMoney.addTextChangedListener(amountWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                preferences.edit()
                        .putString(PARAMETER2 +String.valueOf(id),s.toString())
                        .apply();
                // Checks are evaluated left to right with short-circuiting, so calculateBonusTimes
                // runs first and the interest text is parsed only when the amount is not "0".
                if(calculateBonusTimes() && !s.toString().trim().equals("0") && Double.parseDouble(interestFlatBaseMoney.getText().toString()) != 0 && new NumberFormat().makePlaneNum(bonusFlatBaseMoney.getText().toString().trim()) > 0 && judgeBonus() && !isSameMonth()){
                    fbmCalculate.setEnabled(true);
                    preferences.edit().putBoolean(PARAMETER9+ String.valueOf(id),true)
                            .apply();
                }else if(calculateBonusTimes() && !s.toString().trim().equals("0") && Double.parseDouble(interestFlatBaseMoney.getText().toString()) != 0 && new NumberFormat().makePlaneNum(bonusFlatBaseMoney.getText().toString().trim()) == 0 && judgeBonus()){
                    fbmCalculate.setEnabled(true);
                    preferences.edit().putBoolean(PARAMETER9+ String.valueOf(id),true)
                            .apply();
                }else{
                    fbmCalculate.setEnabled(false);
                    preferences.edit().putBoolean(PARAMETER9+ String.valueOf(id),false)
                            .apply();
                }
            }
        });

        // Persists the bonus text and revalidates; a bonus of 0 skips the month-difference test, a
        // positive bonus requires it and requires the amount to be at least the bonus.
        bonusFlatBaseMoney.addTextChangedListener(bonusWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                preferences.edit()
                        .putString(PARAMETER3 +String.valueOf(id),s.toString())
                        .apply();

                if(calculateBonusTimes() && !amountFlatBaseMoney.getText().toString().trim().equals("0") &&
                        (Double.parseDouble(interestFlatBaseMoney.getText().toString())) != 0 && new NumberFormat().makePlaneNum(s.toString()) > 0  && !isSameMonth()
                        && judgeBonus()){
                    fbmCalculate.setEnabled(true);
                    preferences.edit().putBoolean(PARAMETER9+ String.valueOf(id),true)
                            .apply();
                }else if(calculateBonusTimes() && !amountFlatBaseMoney.getText().toString().trim().equals("0") &&
                        (Double.parseDouble(interestFlatBaseMoney.getText().toString())) != 0 && new NumberFormat().makePlaneNum(s.toString()) == 0 && judgeBonus()){
                    fbmCalculate.setEnabled(true);
                    preferences.edit().putBoolean(PARAMETER9+ String.valueOf(id),true)
                            .apply();
                }else{
                    fbmCalculate.setEnabled(false);
                    preferences.edit().putBoolean(PARAMETER9+ String.valueOf(id),false)
                            .apply();
                }
            }
        });

        // Persists the interest text and revalidates, parsing the new text s; text such as "0."
        // parses as 0.0 and keeps the button disabled.
        interestFlatBaseMoney.addTextChangedListener(interestWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                preferences.edit()
                        .putString(PARAMETER4 +String.valueOf(id),s.toString())
                        .apply();
                if(calculateBonusTimes() && Double.parseDouble(s.toString()) != 0.0 && !amountFlatBaseMoney.getText().toString().trim().equals("0")
                        && judgeBonus() && new NumberFormat().makePlaneNum(bonusFlatBaseMoney.getText().toString().trim()) > 0 && !isSameMonth()){
                    fbmCalculate.setEnabled(true);
                    preferences.edit().putBoolean(PARAMETER9+ String.valueOf(id),true)
                            .apply();
                }else if(calculateBonusTimes() && Double.parseDouble(s.toString()) != 0.0 && !amountFlatBaseMoney.getText().toString().trim().equals("0")
                        && judgeBonus() && new NumberFormat().makePlaneNum(bonusFlatBaseMoney.getText().toString().trim()) == 0){
                    fbmCalculate.setEnabled(true);
                    preferences.edit().putBoolean(PARAMETER9+ String.valueOf(id),true)
                            .apply();
                }else{
                    fbmCalculate.setEnabled(false);
                    preferences.edit().putBoolean(PARAMETER9+ String.valueOf(id),false)
                            .apply();
                }
            }
        });

        //繰上げ設定画面へ行く
        fbmKuriageSetting.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(FlatBaseMoneyMortgage2.this,KuriageFlatSetting.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.putExtra("id", id);
                startActivity(intent);
            }
        });

        //計算する
        fbmCalculate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(!fbmKuriageCheck.isChecked()) {
                    int amount;
                    int bonus;
                    int span;
                    double rate;
                    int monthOfFirstBonus;
                    int monthOfSecondBonus;
                    FlatBaseMoneyClass calculator;
                    int all_bonusInterest;
                    int all_monthlyInterest;
                    int start;
                    int monthsToFirstBonus;
                    String json;
                    int preservedTax;

                    Calendar calendar;

                    amount = new NumberFormat().makePlaneNum(amountFlatBaseMoney.getText().toString().trim());
                    bonus = new NumberFormat().makePlaneNum(bonusFlatBaseMoney.getText().toString().trim());

                    if (fbm_year.isChecked()) {
                        // Example: year mode with position 19 gives 20 years, so 240 monthly
                        // payments; count mode with position 19 gives 20 payments.
                        span = (paymentSpanFlatBaseMoney.getSelectedItemPosition() + 1) * 12;
                    } else {
                        span = paymentSpanFlatBaseMoney.getSelectedItemPosition() + 1;
                    }

                    // Converts the percentage text to a fraction: "1.5" gives 0.015.
                    rate = (Double.parseDouble(interestFlatBaseMoney.getText().toString().trim())) / 100;
                    monthOfFirstBonus = bonusMonthFlatBaseMoney.getSelectedItemPosition() + 1;
                    monthOfSecondBonus = bonusMonth2.getSelectedItemPosition() + 1;

                    // Orders the two bonus months so the first is never later in the year: months
                    // 12 and 6 become 6 and 12; equal months stay as they are.
                    if(monthOfFirstBonus > monthOfSecondBonus){
                        int tmp = monthOfFirstBonus;
                        monthOfFirstBonus = monthOfSecondBonus;
                        monthOfSecondBonus = tmp;
                    }

                    start = startPaymentFlatBaseMoney.getSelectedItemPosition()+1;//返済開始月

                    // A start month earlier than the current month (Calendar.MONTH is 0-based,
                    // hence the +1) is taken to be next year. Setting MONTH to start - 2 leaves
                    // the calendar one month before the first payment: start 5 gives index 3
                    // (April) and start 1 gives index -1, which lenient Calendar rolls back to
                    // December of the previous year.
                    calendar = Calendar.getInstance();
                    if(start<calendar.get(Calendar.MONTH)+1){
                        calendar.add(Calendar.YEAR, 1);
                    }
                    calendar.set(Calendar.MONTH, start-2);//始める月は1月減らしたほうがいい

                    // monthsToFirstBonus is the ordinal of the first payment falling in either bonus
                    // month. Example with months 2 and 8: start 3 to 7 gives (8 - start) + 1, e.g.
                    // start 5 → 4 (May to August); start 8 → 1; start 11 →
                    // (12 - 11 + 1) + 2 = 4 (November to February); start 1 or 2 → 2 - start + 1.
                    if (start > monthOfFirstBonus) {

                        if (start > monthOfSecondBonus) {
                            monthsToFirstBonus = (12 - start + 1) + monthOfFirstBonus;
                        } else if (start == monthOfSecondBonus) {
                            monthsToFirstBonus = 1;
                        } else {
                            monthsToFirstBonus = (monthOfSecondBonus - start) + 1;
                        }
                    } else {
                        monthsToFirstBonus = (monthOfFirstBonus - start) + 1;
                    }

                    // Rechecked at click time because the button's enabled state is only refreshed
                    // by listener events; on failure the slot's calculable flag is cleared and no
                    // result screen opens.
                    if(!calculateBonusTimes()){
                        Toast.makeText(getApplicationContext(),"ボーナス月と支払回数が不正です",Toast.LENGTH_SHORT).show();
                        preferences.edit().putBoolean(PARAMETER9+ String.valueOf(id),false)
                                .apply();
                        return;
                    }


                    // Example inputs: amount 30,000,000, span 420, rate 0.015 and bonus 0 are all
                    // passed unchanged together with the calendar positioned before the first
                    // payment.
                    calculator = new FlatBaseMoneyClass(amount, span, rate, bonus, monthsToFirstBonus, monthOfFirstBonus, calendar, monthOfSecondBonus);//利息などを計算する

                    all_bonusInterest = calculator.getTotalBonusInterest();
                    all_monthlyInterest = calculator.getTotalMonthlyInterest();

                    // Bonus interest and monthly interest are stored as one combined total under
                    // PARAMETER11.
                    preferences.edit()
                            .putInt(PARAMETER11 +String.valueOf(id),all_bonusInterest + all_monthlyInterest)
                            .apply();

                    preferences.edit().putInt(PARAMETER12 +String.valueOf(id),calculator.getTotalPaymentAmount()).apply();

                    // The schedule is stored as Gson JSON so ShowResult can read it back from the
                    // same slot key.
                    List<List<Integer>> status = calculator.getStatus();

                    json = new Gson().toJson(status);

                    preferences.edit()
                            .putString(PARAMETER10+String.valueOf(id),json)
                            .apply();

                    preservedTax = calculator.getPreservedTax();

                    preferences.edit()
                            .putInt(PARAMETER18+String.valueOf(id),preservedTax)
                            .apply();

                    Intent intent;
                    // course 3 and the slot id are passed so the result screen can find the values
                    // just stored under this slot.
                    intent = new Intent(FlatBaseMoneyMortgage2.this, ShowResult.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.putExtra("course",3);
                    intent.putExtra("id",id);
                    startActivity(intent);
                }else{
                    // Same input gathering as the branch above; the additional values are the
                    // three prepayment points and their kariage numbers.
                    int amount;
                    int bonus;
                    int span;
                    double rate;
                    int monthOfFirstBonus;
                    int monthOfSecondBonus;
                    FlatBaseMoneyClass2 calculator;

                    int start;
                    int monthsToFirstBonus;

                    Calendar calendar;

                    int all_bonusInterest;
                    int all_monthlyInterest;

                    int times;
                    int times2;
                    int times3;

                    amount = new NumberFormat().makePlaneNum(amountFlatBaseMoney.getText().toString().trim());
                    bonus = new NumberFormat().makePlaneNum(bonusFlatBaseMoney.getText().toString().trim());

                    if (fbm_year.isChecked()) {
                        span = (paymentSpanFlatBaseMoney.getSelectedItemPosition() + 1) * 12;
                    } else {
                        span = paymentSpanFlatBaseMoney.getSelectedItemPosition() + 1;
                    }

                    rate = (Double.parseDouble(interestFlatBaseMoney.getText().toString().trim())) / 100;
                    monthOfFirstBonus = bonusMonthFlatBaseMoney.getSelectedItemPosition() + 1;
                    monthOfSecondBonus = bonusMonth2.getSelectedItemPosition() + 1;

                    if(monthOfFirstBonus > monthOfSecondBonus){
                        int tmp = monthOfFirstBonus;
                        monthOfFirstBonus = monthOfSecondBonus;
                        monthOfSecondBonus = tmp;
                    }


                    start = startPaymentFlatBaseMoney.getSelectedItemPosition()+1;//返済開始月

                    // Stored year and month entries are positions defaulting to 1, hence the +1:
                    // with nothing stored each point is year 2, month 2. calculateTimes turns each
                    // into a payment ordinal, or 0 when it lies outside the term.
                    times = calculateTimes(start,span,preferences.getInt("kariage_flat_year"+String.valueOf(id),1)+1,preferences.getInt("kariage_flat_month"+String.valueOf(id),1)+1);
                    times2 = calculateTimes(start,span,preferences.getInt("kariage_flat_year2"+String.valueOf(id),1)+1,preferences.getInt("kariage_flat_month2"+String.valueOf(id),1)+1);
                    times3 = calculateTimes(start,span,preferences.getInt("kariage_flat_year3"+String.valueOf(id),1)+1,preferences.getInt("kariage_flat_month3"+String.valueOf(id),1)+1);

                    calendar = Calendar.getInstance();
                    if(start<calendar.get(Calendar.MONTH)+1){
                        calendar.add(Calendar.YEAR, 1);
                    }
                    calendar.set(Calendar.MONTH, start-2);//始める月は1月減らしたほうがいい

                    if (start > monthOfFirstBonus) {

                        if (start > monthOfSecondBonus) {
                            monthsToFirstBonus = (12 - start + 1) + monthOfFirstBonus;
                        } else if (start == monthOfSecondBonus) {
                            monthsToFirstBonus = 1;
                        } else {
                            monthsToFirstBonus = (monthOfSecondBonus - start) + 1;
                        }
                    } else {
                        monthsToFirstBonus = (monthOfFirstBonus - start) + 1;
                    }

                    if(!calculateBonusTimes()){
                        Toast.makeText(getApplicationContext(),"ボーナス月と支払回数が不正です",Toast.LENGTH_SHORT).show();
                        preferences.edit().putBoolean(PARAMETER9+ String.valueOf(id),false)
                                .apply();
                        return;
                    }


                    // The three kariage numbers default to 0 when no prepayment setting has been
                    // stored for the slot.
                    calculator = new FlatBaseMoneyClass2(amount, span, rate, bonus, monthsToFirstBonus, monthOfFirstBonus, calendar, monthOfSecondBonus,times,preferences.getInt("kariage_flat_kariageNumber"+String.valueOf(id),0),times2,preferences.getInt("kariage_flat_kariageNumber2"+String.valueOf(id),0),times3,preferences.getInt("kariage_flat_kariageNumber3"+String.valueOf(id),0));//利息などを計算する

                    all_bonusInterest = calculator.getTotalBonusInterest();
                    all_monthlyInterest = calculator.getTotalMonthlyInterest();

                    preferences.edit()
                            .putInt(PARAMETER11 +String.valueOf(id),all_bonusInterest + all_monthlyInterest)
                            .apply();

                    // Printed to standard output only; nothing reads these lines.
                    System.out.println("all_bonusInterest = " + all_bonusInterest);
                    System.out.println("all_monthlyInterest = " + all_monthlyInterest);

                    preferences.edit().putInt(PARAMETER12 +String.valueOf(id),calculator.getTotalPaymentAmount()).apply();

                    // The schedule is read from the public status field rather than a getter.
                    List<List<Integer>> status = calculator.status;

                    String json = new Gson().toJson(status);

                    preferences.edit()
                            .putString(PARAMETER10+String.valueOf(id),json)
                            .apply();

                    preferences.edit()
                            .putInt(PARAMETER18+String.valueOf(id),calculator.getPreservedTax())
                            .apply();

                    Intent intent;
                    intent = new Intent(FlatBaseMoneyMortgage2.this, ShowResult.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.putExtra("course",3);
                    intent.putExtra("id",id);
                    startActivity(intent);
                }

            }
        });

        //比較
        final List<ResultList> list = new ArrayList<>();
        int kosu = 4;
        for(int i = 0; i < kosu;i++){
            list.add(new ResultList());
        }
        fmbCompare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The active slot is stored first, so the checks below read its inputs as shown.
                saveParameters(String.valueOf(id));
                // Marks which slots qualified; a slot qualifies when its calculable flag and
                // compare flag are both stored true and its two stored bonus month positions
                // differ, even when its bonus is 0.
                boolean[] qualifiedSlots = new boolean[4];

                for(int i = 1;i < 5;i++){
                    if(preferences.getBoolean(PARAMETER9+String.valueOf(i),false) && preferences.getBoolean(PARAMETER20+String.valueOf(i),false)
                            && preferences.getInt(PARAMETER6+String.valueOf(i),0) != preferences.getInt(PARAMETER13+String.valueOf(i),0)){
                        qualifiedSlots[i-1] = true;
                        // The active slot is computed from the live widgets and the kuriage box;
                        // other slots are rebuilt entirely from their stored preference values and
                        // their stored PARAMETER19 flag.
                        if(id == i){

                            if(!fbmKuriageCheck.isChecked()){

                                int amount;
                                int bonus;
                                int span;
                                double rate;
                                int monthOfFirstBonus;
                                int monthOfSecondBonus;
                                int monthOfSwap;
                                int preservedTax;
                                int monthsToFirstBonus;
                                int start;
                                FlatBaseMoneyClass calculator;
                                Calendar calendar;

                                amount = new NumberFormat().makePlaneNum(amountFlatBaseMoney.getText().toString().trim());
                                bonus = new NumberFormat().makePlaneNum(bonusFlatBaseMoney.getText().toString().trim());

                                if (fbm_year.isChecked()) {
                                    span = (paymentSpanFlatBaseMoney.getSelectedItemPosition() + 1) * 12;
                                } else {
                                    span = paymentSpanFlatBaseMoney.getSelectedItemPosition() + 1;
                                }

                                rate = (Double.parseDouble(interestFlatBaseMoney.getText().toString().trim())) / 100;
                                monthOfFirstBonus = bonusMonthFlatBaseMoney.getSelectedItemPosition() + 1;
                                monthOfSecondBonus = bonusMonth2.getSelectedItemPosition() + 1;

                                if(monthOfFirstBonus > monthOfSecondBonus){
                                    int tmp = monthOfFirstBonus;
                                    monthOfFirstBonus = monthOfSecondBonus;
                                    monthOfSecondBonus = tmp;
                                }

                                start = startPaymentFlatBaseMoney.getSelectedItemPosition()+1;//返済開始月

                                calendar = Calendar.getInstance();
                                if(start<calendar.get(Calendar.MONTH)+1){
                                    calendar.add(Calendar.YEAR, 1);
                                }
                                calendar.set(Calendar.MONTH, start-2);//始める月は1月減らしたほうがいい

                                // monthOfSwap holds the already-ordered first bonus month and is
                                // what the constructor below receives.
                                monthOfSwap = monthOfFirstBonus;

                                if (start > monthOfFirstBonus) {

                                    if (start > monthOfSecondBonus) {
                                        monthsToFirstBonus = (12 - start + 1) + monthOfFirstBonus;
                                    } else if (start == monthOfSecondBonus) {
                                        monthsToFirstBonus = 1;
                                    } else {
                                        monthsToFirstBonus = (monthOfSecondBonus - start) + 1;
                                    }
                                } else {
                                    monthsToFirstBonus = (monthOfFirstBonus - start) + 1;
                                }

                                // On failure the whole comparison stops before any screen opens;
                                // results already placed in the list for earlier slots stay there.
                                if(!calculateBonusTimes()){
                                    Toast.makeText(getApplicationContext(),"ボーナス月と支払回数が不正です",Toast.LENGTH_SHORT).show();
                                    preferences.edit().putBoolean(PARAMETER9+ String.valueOf(id),false)
                                            .apply();
                                    return;
                                }


                                calculator = new FlatBaseMoneyClass(amount, span, rate, bonus, monthsToFirstBonus, monthOfSwap, calendar, monthOfSecondBonus);//利息などを計算する

                                // The returned schedule is not kept; only the totals and preserved
                                // tax go into the ResultList.
                                calculator.getStatus();

                                ResultList resultList = new ResultList();

                                // Each entry carries combined interest, total paid and preserved
                                // tax for its slot.
                                resultList.totalInterest = calculator.getTotalBonusInterest() + calculator.getTotalMonthlyInterest();
                                resultList.totalPayAmount = calculator.getTotalPaymentAmount();

                                preservedTax = calculator.preservedTax;
                                resultList.preservedTax = preservedTax;

                                list.set(i-1,resultList);




                            }else{

                                int amount;
                                int bonus;
                                int span;
                                double rate;
                                int monthOfFirstBonus;
                                int monthOfSecondBonus;
                                int monthOfSwap;
                                int preservedTax;

                                int times;
                                int times2;
                                int times3;
                                int monthsToFirstBonus;
                                int start;
                                FlatBaseMoneyClass2 calculator;
                                Calendar calendar;

                                amount = new NumberFormat().makePlaneNum(amountFlatBaseMoney.getText().toString().trim());
                                bonus = new NumberFormat().makePlaneNum(bonusFlatBaseMoney.getText().toString().trim());

                                if (fbm_year.isChecked()) {
                                    span = (paymentSpanFlatBaseMoney.getSelectedItemPosition() + 1) * 12;
                                } else {
                                    span = paymentSpanFlatBaseMoney.getSelectedItemPosition() + 1;
                                }

                                rate = (Double.parseDouble(interestFlatBaseMoney.getText().toString().trim())) / 100;
                                monthOfFirstBonus = bonusMonthFlatBaseMoney.getSelectedItemPosition() + 1;
                                monthOfSecondBonus = bonusMonth2.getSelectedItemPosition() + 1;

                                if(monthOfFirstBonus > monthOfSecondBonus){
                                    int tmp = monthOfFirstBonus;
                                    monthOfFirstBonus = monthOfSecondBonus;
                                    monthOfSecondBonus = tmp;
                                }


                                start = startPaymentFlatBaseMoney.getSelectedItemPosition()+1;//返済開始月

                                times = calculateTimes(start,span,preferences.getInt("kariage_flat_year"+String.valueOf(id),1)+1,preferences.getInt("kariage_flat_month"+String.valueOf(id),1)+1);
                                times2 = calculateTimes(start,span,preferences.getInt("kariage_flat_year2"+String.valueOf(id),1)+1,preferences.getInt("kariage_flat_month2"+String.valueOf(id),1)+1);
                                times3 = calculateTimes(start,span,preferences.getInt("kariage_flat_year3"+String.valueOf(id),1)+1,preferences.getInt("kariage_flat_month3"+String.valueOf(id),1)+1);

                                calendar = Calendar.getInstance();
                                if(start<calendar.get(Calendar.MONTH)+1){
                                    calendar.add(Calendar.YEAR, 1);
                                }
                                calendar.set(Calendar.MONTH, start-2);//始める月は1月減らしたほうがいい

                                monthOfSwap = monthOfFirstBonus;

                                if (start > monthOfFirstBonus) {

                                    if (start > monthOfSecondBonus) {
                                        monthsToFirstBonus = (12 - start + 1) + monthOfFirstBonus;
                                    } else if (start == monthOfSecondBonus) {
                                        monthsToFirstBonus = 1;
                                    } else {
                                        monthsToFirstBonus = (monthOfSecondBonus - start) + 1;
                                    }
                                } else {
                                    monthsToFirstBonus = (monthOfFirstBonus - start) + 1;
                                }

                                if(!calculateBonusTimes()){
                                    Toast.makeText(getApplicationContext(),"ボーナス月と支払回数が不正です",Toast.LENGTH_SHORT).show();
                                    preferences.edit().putBoolean(PARAMETER9+ String.valueOf(id),false)
                                            .apply();
                                    return;
                                }


                                // Same prepayment construction as the calculate button, fed with
                                // the active slot's kariage settings.
                                calculator = new FlatBaseMoneyClass2(amount, span, rate, bonus, monthsToFirstBonus, monthOfSwap, calendar, monthOfSecondBonus,times,preferences.getInt("kariage_flat_kariageNumber"+String.valueOf(id),0),times2,preferences.getInt("kariage_flat_kariageNumber2"+String.valueOf(id),0),times3,preferences.getInt("kariage_flat_kariageNumber3"+String.valueOf(id),0));//利息などを計算する
                                ResultList resultList = new ResultList();

                                resultList.totalInterest = calculator.getTotalBonusInterest() + calculator.getTotalMonthlyInterest();
                                resultList.totalPayAmount = calculator.getTotalPaymentAmount();

                                preservedTax = calculator.preservedTax;
                                resultList.preservedTax = preservedTax;

                                list.set(i-1,resultList);
                            }
                        }else{
                            // Slots other than the active one use their stored kuriage flag to
                            // choose between the plain and the prepayment calculation.
                            if(!preferences.getBoolean(PARAMETER19 +String.valueOf(i),false)) {

                                int amount;
                                int bonus;
                                int span;
                                double rate;
                                int monthOfFirstBonus;
                                int monthOfSecondBonus;
                                int monthOfSwap;
                                int preservedTax;

                                int monthsToFirstBonus;
                                int start;
                                FlatBaseMoneyClass calculator;

                                Calendar calendar;

                                int userId = i;

                                // Text and positions come back exactly as saved; a missing text
                                // key yields an empty string.
                                amount = new NumberFormat().makePlaneNum(preferences.getString(PARAMETER2+String.valueOf(userId),""));
                                bonus = new NumberFormat().makePlaneNum(preferences.getString(PARAMETER3+String.valueOf(userId),""));

                                // Term derived from the stored position and the stored year flag:
                                // position 9 with the flag set gives 120 months, without it 10
                                // payments.
                                if(preferences.getBoolean(PARAMETER14+userId,false)) {
                                    span = (preferences.getInt(PARAMETER5 + String.valueOf(userId), 0) + 1) * 12;
                                }else{
                                    span = preferences.getInt(PARAMETER5 + String.valueOf(userId), 0) + 1;
                                }

                                // The stored interest text must parse as a number; PARAMETER9 is
                                // only stored true after the same text has been parsed by a
                                // listener.
                                rate = (Double.parseDouble(preferences.getString(PARAMETER4 + String.valueOf(userId), ""))) / 100;
                                monthOfFirstBonus = preferences.getInt(PARAMETER6 + String.valueOf(userId), 0) + 1;
                                monthOfSecondBonus = preferences.getInt(PARAMETER13 + String.valueOf(userId), 0) + 1;

                                if(monthOfFirstBonus > monthOfSecondBonus){
                                    int tmp = monthOfFirstBonus;
                                    monthOfFirstBonus = monthOfSecondBonus;
                                    monthOfSecondBonus = tmp;
                                }

                                // Same calendar and bonus-ordinal derivation as for the active
                                // slot, based on the stored start position.
                                start = preferences.getInt(PARAMETER7 + String.valueOf(userId), 0) + 1;//返済開始月

                                calendar = Calendar.getInstance();
                                if(start<calendar.get(Calendar.MONTH)+1){
                                    calendar.add(Calendar.YEAR, 1);
                                }
                                calendar.set(Calendar.MONTH, start-2);//始める月は1月減らしたほうがいい

                                monthOfSwap = monthOfFirstBonus;

                                if (start > monthOfFirstBonus) {

                                    if (start > monthOfSecondBonus) {
                                        monthsToFirstBonus = (12 - start + 1) + monthOfFirstBonus;
                                    } else if (start == monthOfSecondBonus) {
                                        monthsToFirstBonus = 1;
                                    } else {
                                        monthsToFirstBonus = (monthOfSecondBonus - start) + 1;
                                    }
                                } else {
                                    monthsToFirstBonus = (monthOfFirstBonus - start) + 1;
                                }


                                calculator = new FlatBaseMoneyClass(amount, span, rate, bonus, monthsToFirstBonus, monthOfSwap, calendar, monthOfSecondBonus);//利息などを計算する

                                calculator.getStatus();

                                ResultList resultList = new ResultList();

                                resultList.totalInterest = calculator.getTotalBonusInterest() + calculator.getTotalMonthlyInterest();
                                resultList.totalPayAmount = calculator.getTotalPaymentAmount();

                                preservedTax = calculator.preservedTax;
                                resultList.preservedTax = preservedTax;

                                list.set(i-1,resultList);
                            }else{
                                int amount;
                                int bonus;
                                int span;
                                double rate;
                                int monthOfFirstBonus;
                                int monthOfSecondBonus;
                                int preservedTax;

                                int userId = i;

                                int times;
                                int times2;
                                int times3;
                                int monthsToFirstBonus;
                                int start;
                                FlatBaseMoneyClass2 calculator;
                                Calendar calendar;

                                // Identical rebuild from stored values, with the prepayment points
                                // and kariage numbers read under this slot's suffix.
                                amount = new NumberFormat().makePlaneNum(preferences.getString(PARAMETER2+String.valueOf(userId),""));
                                bonus = new NumberFormat().makePlaneNum(preferences.getString(PARAMETER3+String.valueOf(userId),""));

                                if(preferences.getBoolean(PARAMETER14+userId,false)) {
                                    span = (preferences.getInt(PARAMETER5 + String.valueOf(userId), 0) + 1) * 12;
                                }else{
                                    span = preferences.getInt(PARAMETER5 + String.valueOf(userId), 0) + 1;
                                }

                                rate = (Double.parseDouble(preferences.getString(PARAMETER4 + String.valueOf(userId), ""))) / 100;
                                monthOfFirstBonus = preferences.getInt(PARAMETER6 + String.valueOf(userId), 0) + 1;
                                monthOfSecondBonus = preferences.getInt(PARAMETER13 + String.valueOf(userId), 0) + 1;

                                if(monthOfFirstBonus > monthOfSecondBonus){
                                    int tmp = monthOfFirstBonus;
                                    monthOfFirstBonus = monthOfSecondBonus;
                                    monthOfSecondBonus = tmp;
                                }


                                start = preferences.getInt(PARAMETER7 + String.valueOf(userId), 0) + 1;//返済開始月

                                // Each point is converted against this slot's own start month and
                                // term.
                                times = calculateTimes(start,span,preferences.getInt("kariage_flat_year"+String.valueOf(userId),1)+1,preferences.getInt("kariage_flat_month"+String.valueOf(userId),1)+1);
                                times2 = calculateTimes(start,span,preferences.getInt("kariage_flat_year2"+String.valueOf(userId),1)+1,preferences.getInt("kariage_flat_month2"+String.valueOf(userId),1)+1);
                                times3 = calculateTimes(start,span,preferences.getInt("kariage_flat_year3"+String.valueOf(userId),1)+1,preferences.getInt("kariage_flat_month3"+String.valueOf(userId),1)+1);

                                calendar = Calendar.getInstance();
                                if(start<calendar.get(Calendar.MONTH)+1){
                                    calendar.add(Calendar.YEAR, 1);
                                }
                                calendar.set(Calendar.MONTH, start-2);//始める月は1月減らしたほうがいい


                                if (start > monthOfFirstBonus) {

                                    if (start > monthOfSecondBonus) {
                                        monthsToFirstBonus = (12 - start + 1) + monthOfFirstBonus;
                                    } else if (start == monthOfSecondBonus) {
                                        monthsToFirstBonus = 1;
                                    } else {
                                        monthsToFirstBonus = (monthOfSecondBonus - start) + 1;
                                    }
                                } else {
                                    monthsToFirstBonus = (monthOfFirstBonus - start) + 1;
                                }


                                calculator = new FlatBaseMoneyClass2(amount, span, rate, bonus, monthsToFirstBonus, monthOfFirstBonus, calendar, monthOfSecondBonus,times,preferences.getInt("kariage_flat_kariageNumber"+String.valueOf(userId),0),times2,preferences.getInt("kariage_flat_kariageNumber2"+String.valueOf(userId),0),times3,preferences.getInt("kariage_flat_kariageNumber3"+String.valueOf(userId),0));//利息などを計算する

                                ResultList resultList = new ResultList();

                                resultList.totalInterest = calculator.getTotalBonusInterest() + calculator.getTotalMonthlyInterest();
                                resultList.totalPayAmount = calculator.getTotalPaymentAmount();

                                preservedTax = calculator.preservedTax;
                                resultList.preservedTax = preservedTax;

                                list.set(i-1,resultList);
                            }
                        }
                    }
                }
                // Any true entry means at least one table can be shown.
                boolean have = false;
                for(boolean slotQualified:qualifiedSlots){
                    if(slotQualified) {
                        have = true;
                        break;
                    }
                }

                if(!have){
                    Toast.makeText(getBaseContext(),"表示する表がありません",Toast.LENGTH_SHORT).show();
                }else {
                    // All four entries are written, in slot order, under the unsuffixed
                    // PARAMETER21, and this screen finishes after launching the comparison.
                    String resultLists = new Gson().toJson(list);

                    preferences.edit().putString(PARAMETER21,resultLists).apply();

                    Intent intent;
                    intent = new Intent(FlatBaseMoneyMortgage2.this, CompareFBMMortgage.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                    FlatBaseMoneyMortgage2.this.finish();

                    // Printed to standard output only; finish does not stop the rest of this
                    // method.
                    for(ResultList resultList:list){
                        System.out.println("total_interest = " + resultList.totalInterest);
                        System.out.println("total_pay_amount = " + resultList.totalPayAmount);
                        System.out.println("total_preserved_tax = " + resultList.preservedTax);
                    }
                }
            }

        });

        //支払い期間
        paymentSpanFlatBaseMoney.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            // Named _id so that plain id still means the slot field; stores the raw position under
            // PARAMETER5 and also under the key of the current mode, then revalidates.
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long _id) {
                preferences.edit()
                        .putInt(PARAMETER5 +String.valueOf(id), position)
                        .apply();

                if(fbm_year.isChecked()){
                    preferences.edit()
                            .putInt(PARAMETER16 +String.valueOf(id), position)
                            .apply();
                }else{
                    preferences.edit()
                            .putInt(PARAMETER17 +String.valueOf(id), position)
                            .apply();
                }

                if(calculateBonusTimes() && !amountFlatBaseMoney.getText().toString().trim().equals("0")
                        && Double.parseDouble(interestFlatBaseMoney.getText().toString()) != 0 && new NumberFormat().makePlaneNum(bonusFlatBaseMoney.getText().toString().trim()) > 0
                        && judgeBonus() && !isSameMonth()){
                    fbmCalculate.setEnabled(true);
                    preferences.edit().putBoolean(PARAMETER9+ String.valueOf(id),true)
                            .apply();
                }else if(calculateBonusTimes() && !amountFlatBaseMoney.getText().toString().trim().equals("0")
                        && Double.parseDouble(interestFlatBaseMoney.getText().toString()) != 0 && new NumberFormat().makePlaneNum(bonusFlatBaseMoney.getText().toString().trim()) == 0 && judgeBonus()){
                    fbmCalculate.setEnabled(true);
                    preferences.edit().putBoolean(PARAMETER9+ String.valueOf(id),true)
                            .apply();
                }else{
                    fbmCalculate.setEnabled(false);
                    preferences.edit().putBoolean(PARAMETER9+ String.valueOf(id),false)
                            .apply();
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        // Persists the start position and revalidates, since the start month changes which bonus
        // months fall inside the term.
        startPaymentFlatBaseMoney.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long _id) {
                preferences.edit().putInt(PARAMETER7 +String.valueOf(id),position)
                        .apply();
                if(calculateBonusTimes() && !amountFlatBaseMoney.getText().toString().trim().equals("0")
                        && Double.parseDouble(interestFlatBaseMoney.getText().toString()) != 0 && new NumberFormat().makePlaneNum(bonusFlatBaseMoney.getText().toString().trim()) > 0
                        && judgeBonus() && !isSameMonth()){
                    fbmCalculate.setEnabled(true);
                    preferences.edit().putBoolean(PARAMETER9+ String.valueOf(id),true)
                            .apply();
                }else if(calculateBonusTimes() && !amountFlatBaseMoney.getText().toString().trim().equals("0")
                        && Double.parseDouble(interestFlatBaseMoney.getText().toString()) != 0 && new NumberFormat().makePlaneNum(bonusFlatBaseMoney.getText().toString().trim()) == 0 && judgeBonus()){
                    fbmCalculate.setEnabled(true);
                    preferences.edit().putBoolean(PARAMETER9+ String.valueOf(id),true)
                            .apply();
                }else{
                    fbmCalculate.setEnabled(false);
                    preferences.edit().putBoolean(PARAMETER9+ String.valueOf(id),false)
                            .apply();
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
    }

    @Override
    protected void onStop(){
        super.onStop();
        // onStart adds the watchers again, so the ones it added are taken off here.
        amountFlatBaseMoney.removeTextChangedListener(amountWatcher);
        bonusFlatBaseMoney.removeTextChangedListener(bonusWatcher);
        interestFlatBaseMoney.removeTextChangedListener(interestWatcher);
    }

    /**
     * Saves the visible inputs under the active slot, then stores the slot number itself so the
     * next onCreate and onStart reopen the same slot.
     */
    @Override
    protected void onPause(){
        super.onPause();
        String str = "";
        switch (id){
            case 1:
                str = "1";
                break;
            case 2:
                str ="2";
                break;
            case 3:
                str = "3";
                break;
            case 4:
                str = "4";
                break;
        }
        saveParameters(str);
        final SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        preferences.edit().putInt(PARAMETER,id).apply();

    }


    //繰上げを行う年・月が返済開始から何回目の支払いかを求める(期間外なら0)
    private int calculateTimes(int start,int span,int year,int month){

        int paymentNumber;

        // Year 1 covers the calendar year of the first payment, so an earlier month there precedes
        // the loan.
        if(year == 1 && month < start){
            paymentNumber = 0;
        }else{
            if(year == 1){

                paymentNumber = month-start+1;
            }else{

                // Month of the last payment, with 0 standing for December: start 4 and span 24
                // give (3 + 24) % 12 = 3, i.e. March two years later.
                int lastMonth = ((start-1)+span)%12;

                // Calendar year of the last payment counted from 1: (24 - 9 - 3) / 12 + 2 = 3 for
                // the example. When lastMonth is 0, start 1 and span 24 give year 3, and every
                // month there exceeds 0, so the final year is year 2.
                int year2 = ((span - (12-start+1) - lastMonth)/12) + 2;

                if(year > year2 || ( year == year2 && month > lastMonth)){

                    paymentNumber = 0;
                }else{

                    // Twelve payments for each completed year after the first, plus the months
                    // into the target year, minus the months of year 1 before the start.
                    paymentNumber = ((year-1)*12+month-start+1);

                    System.out.println("times2 = " + paymentNumber);

                }
            }
        }

        return paymentNumber;
    }

    /**
     * Writes every input of the visible screen under the given slot suffix; text is trimmed and
     * spinners are saved by position. Each value is committed with its own apply call.
     */
    public void saveParameters(String str) {
        SharedPreferences defaultSharedPreferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        defaultSharedPreferences.edit()
                .putString(PARAMETER2 +str, amountFlatBaseMoney.getText().toString().trim())
                .apply();
        defaultSharedPreferences.edit()
                .putString(PARAMETER3 +str, bonusFlatBaseMoney.getText().toString().trim())
                .apply();

        defaultSharedPreferences.edit()
                .putString(PARAMETER4 +str, interestFlatBaseMoney.getText().toString().trim())
                .apply();

        defaultSharedPreferences.edit()
                .putInt(PARAMETER5 +str, paymentSpanFlatBaseMoney.getSelectedItemPosition())
                .apply();

        defaultSharedPreferences.edit()
                .putInt(PARAMETER7 +str, startPaymentFlatBaseMoney.getSelectedItemPosition())
                .apply();
        //boolean型
        defaultSharedPreferences.edit()
                .putBoolean(PARAMETER8 +str, fbmCheck.isChecked())
                .apply();

        defaultSharedPreferences.edit()
                .putInt(PARAMETER6 +str, bonusMonthFlatBaseMoney.getSelectedItemPosition())
                .apply();

        defaultSharedPreferences.edit()
                .putInt(PARAMETER13 +str, bonusMonth2.getSelectedItemPosition())
                .apply();

        defaultSharedPreferences.edit()
                .putBoolean(PARAMETER14 +str, fbm_year.isChecked()).apply();
        defaultSharedPreferences.edit()
                .putBoolean(PARAMETER15 +str, fbm_times.isChecked()).apply();

        defaultSharedPreferences.edit()
                .putBoolean(PARAMETER19 +str,fbmKuriageCheck.isChecked()).apply();

        defaultSharedPreferences.edit()
                .putBoolean(PARAMETER20+str,fmbCompareCheck.isChecked()).apply();

    }

    /**
     * Loads the given slot into the widgets, with defaults "0", "0", "0.0", position 0 for term,
     * first bonus month and start, and position 6 (month 7) for the second bonus month. setText
     * and setSelection fire the attached listeners, which persist and revalidate the loaded
     * values.
     */
    public void restoreParameters(String str) {

        final SharedPreferences defaultSharedPreferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        amountFlatBaseMoney.setText(defaultSharedPreferences.getString(PARAMETER2 +str, "0"));

        bonusFlatBaseMoney.setText(defaultSharedPreferences.getString(PARAMETER3 +str, "0"));

        interestFlatBaseMoney.setText(defaultSharedPreferences.getString(PARAMETER4 +str, "0.0"));

        paymentSpanFlatBaseMoney.setSelection(defaultSharedPreferences.getInt(PARAMETER5 +str, 0));

        bonusMonthFlatBaseMoney.setSelection(defaultSharedPreferences.getInt(PARAMETER6 +str, 0));

        startPaymentFlatBaseMoney.setSelection(defaultSharedPreferences.getInt(PARAMETER7 +str,0));


        fbmCheck.setChecked(defaultSharedPreferences.getBoolean(PARAMETER8 +str, false));

        bonusMonth2.setSelection(defaultSharedPreferences.getInt(PARAMETER13+str,6));

        // Mode is restored after the term position; when the mode listener is attached, a change
        // here swaps the adapter and replaces that position with the one stored for the mode.
        if(!defaultSharedPreferences.getBoolean(PARAMETER14+str,false) && !defaultSharedPreferences.getBoolean(PARAMETER15+str,false)) {
            fbm_year.setChecked(true);
        }else{
            if(defaultSharedPreferences.getBoolean(PARAMETER14+str, false)) {
                fbm_year.setChecked(true);
            }else{
                fbm_times.setChecked(defaultSharedPreferences.getBoolean(PARAMETER15+str, false));
            }

        }

        fbmKuriageCheck.setChecked(defaultSharedPreferences.getBoolean(PARAMETER19+str,false));

        fmbCompareCheck.setChecked(defaultSharedPreferences.getBoolean(PARAMETER20+str,false));
    }

    /**
     * Handles keypad keys: "C" clears, "BS" deletes the last digit, "ZT" appends two zeros, "."
     * adds a decimal point to the interest only, and anything else is appended as a digit. Only
     * the focused field changes; each setText then goes through that field's text watcher.
     */
    @Override
    public void onButtonClicked(String str) {

        switch (str){
            case "C":
                // Clearing restores each field's neutral value: "0" for amounts and "0.0" for the
                // interest.
                if(amountFlatBaseMoney.hasFocus()){
                    amountFlatBaseMoney.setText("0");
                }
                if(bonusFlatBaseMoney.hasFocus()){
                    bonusFlatBaseMoney.setText("0");
                }
                if(interestFlatBaseMoney.hasFocus()){
                    interestFlatBaseMoney.setText("0.0");
                }

                break;
            case "BS":

                if(amountFlatBaseMoney.hasFocus()){
                    String line = amountFlatBaseMoney.getText().toString();;

                    if(line.length() != 0){
                        // Deleting a digit of an amount is integer division by 10 on
                        // makePlaneNum's value, then reformatted by makeNumberFromNumber: 12345
                        // becomes 1234.
                        int baseMoney = new NumberFormat().makePlaneNum(line);
                        baseMoney = baseMoney/10;
                        amountFlatBaseMoney.setText(new NumberFormat().makeNumberFromNumber(baseMoney));
                    }

                }

                if(bonusFlatBaseMoney.hasFocus()){
                    String line = bonusFlatBaseMoney.getText().toString();;

                    if(line.length() != 0){

                        int bonus = new NumberFormat().makePlaneNum(line);
                        bonus = bonus/10;
                        bonusFlatBaseMoney.setText(new NumberFormat().makeNumberFromNumber(bonus));
                    }

                }

                if(interestFlatBaseMoney.hasFocus()){
                    // The interest text loses its last character; if nothing remains it becomes
                    // "0.0": "1.5" becomes "1." and "1" becomes "0.0".
                    interestFlatBaseMoney.setText(interestFlatBaseMoney.getText().toString().substring(0,interestFlatBaseMoney.getText().toString().length()-1).length() != 0 ? interestFlatBaseMoney.getText().toString().substring(0,interestFlatBaseMoney.getText().toString().length()-1) : "0.0");
                }

                break;
            case "ZT":

                if(amountFlatBaseMoney.hasFocus()){
                    String line = amountFlatBaseMoney.getText().toString();
                    // Appending two zeros is multiplication by 100, stopping at the int limit as a
                    // digit key does; a field that is exactly "0" is left unchanged.
                    if(!line.equals("0")){

                        int baseMoney ;
                        baseMoney = new NumberFormat().makePlaneNum(line);
                        baseMoney = (int) Math.min(baseMoney * 100L, Integer.MAX_VALUE);
                        amountFlatBaseMoney.setText(new NumberFormat().makeNumberFromNumber(baseMoney));
                    }
                }

                if(bonusFlatBaseMoney.hasFocus()){
                    String line = bonusFlatBaseMoney.getText().toString();
                    if(!line.equals("0")){

                        int bonus ;
                        bonus = new NumberFormat().makePlaneNum(line);
                        bonus = (int) Math.min(bonus * 100L, Integer.MAX_VALUE);
                        bonusFlatBaseMoney.setText(new NumberFormat().makeNumberFromNumber(bonus));
                    }
                }

                if(interestFlatBaseMoney.hasFocus()){
                    // The interest field takes the two zeros as text: "1.5" becomes "1.500".
                    interestFlatBaseMoney.setText(interestFlatBaseMoney.getText().toString()+"00");
                }


                break;
            case ".":
                if(interestFlatBaseMoney.hasFocus()){
                    // "0.0" becomes "0." so the next digit yields "0.5"; a second point is never
                    // added.
                    if(interestFlatBaseMoney.getText().toString().trim().equals("0.0")){
                        interestFlatBaseMoney.setText("0.");
                    }else if(!interestFlatBaseMoney.getText().toString().trim().contains(".")){
                        interestFlatBaseMoney.setText(interestFlatBaseMoney.getText().toString().trim()+".");
                    }
                }
                break;
            default:

                if(amountFlatBaseMoney.hasFocus()){
                    // A field holding only "0" is replaced by the digit rather than extended;
                    // other amount text is rebuilt through makeNumber from the appended string.
                    if(amountFlatBaseMoney.getText().toString().trim().equals("0")){
                        amountFlatBaseMoney.setText(str);
                    }else {
                        amountFlatBaseMoney.setText(new NumberFormat().makeNumber(amountFlatBaseMoney.getText().toString().trim() + str));
                    }
                }
                if(bonusFlatBaseMoney.hasFocus()){
                    if(bonusFlatBaseMoney.getText().toString().trim().equals("0")){
                        bonusFlatBaseMoney.setText(str);
                    }else {
                        bonusFlatBaseMoney.setText(new NumberFormat().makeNumber(bonusFlatBaseMoney.getText().toString().trim() + str));
                    }
                }
                if(interestFlatBaseMoney.hasFocus()){
                    // "0.0" is replaced by the digit; otherwise the digit is appended as plain
                    // text.
                    if(interestFlatBaseMoney.getText().toString().trim().equals("0.0")){
                        interestFlatBaseMoney.setText(str);
                    }else{
                        interestFlatBaseMoney.setText(interestFlatBaseMoney.getText().toString().trim()+str);
                    }
                }
                break;
        }
    }

    /**
     * true selects the 1 to 35 year list, false the 1 to 420 count list; the spinner is then
     * positioned at the index remembered for that mode in the active slot, default 0. Example: a
     * stored count position of 239 shows 240.
     */
    private void changeYearTimes(boolean yearMode){

        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        if(yearMode){
            adapterYearTimes = new ArrayAdapter<>(this,android.R.layout.simple_spinner_item,spinnerItems);
            adapterYearTimes.setDropDownViewResource(android.R.layout.simple_spinner_item);

            paymentSpanFlatBaseMoney.setAdapter(adapterYearTimes);
            paymentSpanFlatBaseMoney.setSelection(preferences.getInt(PARAMETER16+String.valueOf(id),0));
        }else{
            adapterYearTimes = new ArrayAdapter<>(this,android.R.layout.simple_spinner_item,spinnerItem5);
            adapterYearTimes.setDropDownViewResource(android.R.layout.simple_spinner_item);

            paymentSpanFlatBaseMoney.setAdapter(adapterYearTimes);
            paymentSpanFlatBaseMoney.setSelection(preferences.getInt(PARAMETER17+String.valueOf(id),0));
        }

    }

    /**
     * Stores both mode flags together, so exactly the currently checked button is recorded for the
     * slot.
     */
    private void saveRadioYearTimes(int id){
        SharedPreferences defaultSharedPreferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        defaultSharedPreferences.edit()
                .putBoolean(PARAMETER14+String.valueOf(id),fbm_year.isChecked())
                .apply();
        defaultSharedPreferences.edit()
                .putBoolean(PARAMETER15+String.valueOf(id),fbm_times.isChecked())
                .apply();
    }

    /**
     * Looks up every widget not found in onCreate; called from onStart before any of them is used.
     */
    public void findViews(){

        fbmCalculate = (Button) findViewById(R.id.fbmcalculate);
        fbmCheck = (CheckBox) findViewById(R.id.fbmcheck);
        fbmRadio = (RadioGroup) findViewById(R.id.fbmrg);
        fbmRadio1 = (RadioButton) findViewById(R.id.fbmrb1);
        fbmRadio2 = (RadioButton) findViewById(R.id.fbmrb2);
        fbmRadio3 = (RadioButton) findViewById(R.id.fbmrb3);
        fbmRadio4 = (RadioButton) findViewById(R.id.fbmrb4);
        fbmRadioYearOrTimes = (RadioGroup) findViewById(R.id.rg_year_or_times);
        fbm_year = (RadioButton) findViewById(R.id.fb_rb_select_year);
        fbm_times = (RadioButton) findViewById(R.id.fb_rb_select_times);
        fbmKuriageSetting = (Button) findViewById(R.id.kuriageFlat);
        fbmKuriageCheck = (CheckBox) findViewById(R.id.kuriageFlatCheck);
        fmbCompare = (Button) findViewById(R.id.compareFlat);
        fmbCompareCheck = (CheckBox) findViewById(R.id.compareFlatCheck);
    }

    /**
     * A zero bonus always passes; a positive bonus passes only when the loan amount is at least
     * the bonus. Example: amount 3,000,000 with bonus 500,000 passes, amount 400,000 with bonus
     * 500,000 fails.
     */
    public boolean judgeBonus(){
        boolean judgement = true;
        if(new NumberFormat().makePlaneNum(bonusFlatBaseMoney.getText().toString().trim()) != 0){
            judgement = new NumberFormat().makePlaneNum(amountFlatBaseMoney.getText().toString().trim()) >= new NumberFormat().makePlaneNum(bonusFlatBaseMoney.getText().toString().trim()) ;

        }
        return  (judgement);
    }

    /**
     * Back opens MainActivity with CLEAR_TOP and NEW_TASK and finishes this screen; false is
     * returned after that, and every other key goes to the default handling.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode){
            case KeyEvent.KEYCODE_BACK:
                Intent intent = new Intent(FlatBaseMoneyMortgage2.this,MainActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
                finish();
                return false;
            default:
                /** 他のキーが押された場合は親クラスに任せる */
                return super.onKeyDown(keyCode, event);
        }
    }

    /**
     * Compares spinner positions, which maps one-to-one to months since both spinners list 1 to
     * 12.
     */
    private boolean isSameMonth(){
        boolean same = false;
        if(bonusMonthFlatBaseMoney.getSelectedItemPosition() == bonusMonth2.getSelectedItemPosition()){
            same = true;
        }
        return  same;
    }

    /**
     * Returns false only when the bonus is positive and no bonus month falls within the repayment
     * term; with a bonus of 0 it always returns true. The bonusCount is built from the start
     * month, the term and the two bonus months.
     */
    private boolean calculateBonusTimes(){

        int monthOfFirstBonus = bonusMonthFlatBaseMoney.getSelectedItemPosition() + 1;
        int monthOfSecondBonus = bonusMonth2.getSelectedItemPosition() + 1;
        int span;
        boolean bool = true;
        int bonusCount = 0;

        if (fbm_year.isChecked()) {
            span = (paymentSpanFlatBaseMoney.getSelectedItemPosition() + 1) * 12;
        } else {
            span = paymentSpanFlatBaseMoney.getSelectedItemPosition() + 1;
        }


        //startMonthはyearsの計算のためだけに用いた

        int start = startPaymentFlatBaseMoney.getSelectedItemPosition()+1;//返済開始月

        Calendar calendar = Calendar.getInstance();
        if(start < calendar.get(Calendar.MONTH)+1){
            calendar.add(Calendar.YEAR,1);
        }
        // Positions the calendar as in the calculation, one month before the first payment.
        calendar.set(Calendar.MONTH,start-2);


        // Recovers the start month from the calendar: start 5 gives index 3 + 2 = 5; start 1 rolls
        // to index 11, giving 13, wrapped to 1; start 12 gives 10 + 2 = 12.
        int startMonth = calendar.get(Calendar.MONTH)+2;

        startMonth = (startMonth - 1)%12 + 1;

        // Month number of the last payment without wrapping: start 3 and span 6 give 8.
        int finalMonth = startMonth + span -1;

        // Terms of at most a year that end within the same calendar year are checked by range
        // tests; longer wraps within a year are counted month by month.
        if(span <= 12){
            if(finalMonth<=12) {
                // When the start is on or before the first bonus month, each bonus month inside
                // start to final counts once; otherwise one bonus is counted if the term holds
                // the second month. Example: start 3, final 8, months 1 and 7 → 1.
                if (startMonth <= monthOfFirstBonus) {
                    if (finalMonth >= monthOfFirstBonus) {
                        bonusCount += 1;
                    }

                    if (startMonth <= monthOfSecondBonus && finalMonth >= monthOfSecondBonus) {
                        bonusCount += 1;
                    }
                }else if(startMonth > monthOfFirstBonus){
                    if(startMonth <= monthOfSecondBonus && finalMonth >= monthOfSecondBonus){
                        bonusCount = 1;
                    }
                }
            }else{
                // Counts each bonus month met while walking the months; example start 10 and span
                // 6 walk 10 to 15, i.e. months 10, 11, 12, 1, 2, 3, so months 1 and 7 give 1.
                for(int i = startMonth;i < finalMonth+1;i++){
                    int i2 = (i - 1)%12 + 1;
                    if(i2 == monthOfFirstBonus){
                        bonusCount ++;
                    }
                    if(i2 == monthOfSecondBonus){
                        bonusCount ++;
                    }
                }
            }
        }else{

            //最初の年に含まれるボーナス回数
            if(startMonth > monthOfFirstBonus){
                // First calendar year: a start after the first bonus month counts only the second
                // when it is not yet past; a start on or before the first counts both.
                if(startMonth > monthOfFirstBonus && startMonth <= monthOfSecondBonus){
                    bonusCount++;
                }
            }else{
                bonusCount = 2;
            }

            // Last calendar year: a final month at or after the second bonus month adds two,
            // between the two months adds one.
            finalMonth = finalMonth%12;

            if(finalMonth >= monthOfSecondBonus){

                bonusCount += 2;

            }else if(finalMonth >= monthOfFirstBonus && finalMonth < monthOfSecondBonus){


                bonusCount +=1;
            }

            // Months remaining in the first calendar year after the start month.
            int monthsLeftInFirstYear = 12 - startMonth;

            // Adds one bonus for each full six months between the first and last calendar year.
            // Example: start 4, span 24, months 6 and 12 give 2 from the first year, 0 from the
            // last (final month 3), and (24 - 8 - 3) / 6 = 2, so 4 in total.
            bonusCount = bonusCount + ((span - monthsLeftInFirstYear - finalMonth)/6);
        }

        // Only the zero case matters to callers; any positive count keeps the result true.
        if(bonusCount == 0 && new NumberFormat().makePlaneNum(bonusFlatBaseMoney.getText().toString().trim().trim()) > 0){
            bool = false;
        }
        return bool;
    }
}
