/*
 * Drives a loan repayment simulator screen where the user enters a loan amount, a term of 10 to 35
 * years, a bonus share and up to three consecutive rate periods, each with its own annual rate.
 * Input reaches the text fields only through onButtonClicked, because touching a field hides the
 * system keyboard and just moves focus. The spinner listeners keep the period lists consistent:
 * each later period can only cover the years left by the earlier ones, and the read-only check
 * boxes record how many periods are in use. The calculate button turns these choices into a list
 * of start-month to monthly-factor maps and passes it, with the amount, bonus part and month
 * count, to MonthlyPaymentCalculate or MonthlyPaymentCalculateFlat. It then shows the returned
 * CalculatedPayment values in place of the pad fragment. Four independent slots, selected by radio
 * buttons, are saved to and restored from default SharedPreferences under keys suffixed with the
 * slot number.
 */
package com.ixdavel.loanrepaymentsimulator;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import layout.OnButtonClickedListener;

/**
 * Activity that also serves as OnButtonClickedListener, so key values arrive through
 * onButtonClicked and are routed to whichever field has focus.
 */
public class MonthlyPayment extends AppCompatActivity implements OnButtonClickedListener {

  /**
   * Current simulation slot, 1 to 4; it is appended to every preference key, so slot 2 reads and
   * writes "MP_AMOUNT2" and so on. Inside the spinner callbacks a parameter of the same name
   * shadows this field.
   */
  int id;

  /**
   * Term choices in years; position p holds p + 10, so position 25 is 35 years and position 0 is
   * 10 years.
   */
  private Integer[] spinnerItems = new Integer[] {10,11,12,13,14,15,16,17,18,19,20,21,22,23,24,25,26,27,28,29,30,31,32,33,34,35};
  /**
   * Bonus share choices in percent, in steps of 5; position p holds p * 5.
   */
  private Integer[] spinnerItems2 = new Integer[] {0,5,10,15,20,25,30,35,40};

  EditText amount_mp;
  EditText mp_rate_1;
  EditText mp_rate_2;
  EditText mp_rate_3;

  RadioGroup manthly_payment_rg1;
  RadioGroup monthly_payment_rg2;
  RadioButton mp_rb1;
  RadioButton mp_rb2;
  RadioButton mp_rb3;
  RadioButton mp_rb4;
  CheckBox mp_chk1;
  CheckBox mp_chk2;
  CheckBox mp_chk3;
  Spinner mp_years;
  Spinner mp_period1;
  Spinner mp_period2;
  Spinner mp_period3;
  Button mp_calculate;
  Spinner mp_bonus_compare;

  TextView mp_answer;
  TextView back;

  RadioButton mp_pieven;
  RadioButton mp_flat;

  FragmentManager fragmentManager;
  Fragment pad;
  FragmentTransaction fragmentTransaction;

  /**
   * Values backing the three period spinners; the listeners and the calculation index into them
   * with each spinner's selected position, so they must be replaced whenever that spinner's
   * adapter is replaced.
   */
  private Integer[] period_items1;
  private Integer[] period_items2;
  private Integer[] period_items3;

  SharedPreferences preferences;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_monthly_payment);

    // Keeps the system keyboard hidden when the screen opens; digits come from the pad fragment
    // instead.
    getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
  }

  @Override
  protected void onStart() {
    super.onStart();

    //上の常に表示されるデータを取得
    findViews();
    // Stored slot 0 means nothing has been saved yet, and it falls back to slot 1.
    id = preferences.getInt("MP_ID", 0) == 0 ? 1: preferences.getInt("MP_ID", 0);
    switch(id) {
      case 1:
        mp_rb1.setChecked(true);
        break;
      case 2:
        mp_rb2.setChecked(true);
        break;
      case 3:
        mp_rb3.setChecked(true);
        break;
      case 4:
        mp_rb4.setChecked(true);
    }
    // Restore runs after findViews, which must come first because it assigns preferences and all
    // view fields.
    restoreParameters(id);

    // Consuming the touch (returning true) stops the system keyboard from appearing while still
    // giving the field focus, which onButtonClicked uses to decide where pad input goes.
    amount_mp.setOnTouchListener(new View.OnTouchListener(){
      @Override
      public boolean onTouch(View v, MotionEvent event) {
        InputMethodManager inputMethodManager = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
        inputMethodManager.hideSoftInputFromWindow(v.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        v.requestFocus();
        return true;
      }
    });

    //シミュレーションID取得
    manthly_payment_rg1.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
      @Override
      public void onCheckedChanged(RadioGroup group, int checkedId) {

        // The outgoing slot is saved under the old id before id is reassigned; swapping these
        // steps would write the current screen values into the newly selected slot.
        switch (checkedId) {
          case R.id.mp_rb1:
            saveParameters(id);
            id = 1;
            break;
          case R.id.mp_rb2:
            saveParameters(id);
            id = 2;
            break;
          case R.id.mp_rb3:
            saveParameters(id);
            id = 3;
            break;
          case R.id.mp_rb4:
            saveParameters(id);
            id = 4;
            break;
        }
        // After loading the new slot's values, the pad is shown again and any earlier result text
        // is cleared, so no answer from another slot stays visible.
        restoreParameters(id);
        showFragment();

        mp_answer.setText("");
      }
    });



    mp_years.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
      @Override
      public void onItemSelected(AdapterView<?> parent,View view, int position,long id) {
        // Rebuilds the first period list as 1 up to the full term; position 25 gives 35, so the
        // list is 1..35.
        period_items1 = makeArray1(1, position + 10);
        // ArrayAdapterを生成
        ArrayAdapter<Integer> adapter_1 = new ArrayAdapter<Integer>(getBaseContext(), android.R.layout.simple_spinner_item, period_items1);
        // simple_spinner_itemというレイアウトを指定
        adapter_1.setDropDownViewResource(android.R.layout.simple_spinner_item);
        // アダプターを設定
        mp_period1.setAdapter(adapter_1);
        // Selects the last entry, so the first period initially covers the whole term and there is
        // no second period.
        mp_period1.setSelection(period_items1.length - 1);

        // Empties the second and third period lists; they are rebuilt by the period listeners once
        // a shorter first period is chosen.
        period_items2 = new Integer[0];
        // ArrayAdapterを生成
        ArrayAdapter<Integer> adapter_2 = new ArrayAdapter<Integer>(getBaseContext(), android.R.layout.simple_spinner_item, period_items2);
        // simple_spinner_itemというレイアウトを指定
        adapter_1.setDropDownViewResource(android.R.layout.simple_spinner_item);
        // アダプターを設定
        mp_period2.setAdapter(adapter_2);
        mp_period2.setSelection(period_items2.length - 1);

        period_items3 = new Integer[0];
        // ArrayAdapterを生成
        ArrayAdapter<Integer> adapter_3 = new ArrayAdapter<Integer>(getBaseContext(), android.R.layout.simple_spinner_item, period_items3);
        // simple_spinner_itemというレイアウトを指定
        adapter_1.setDropDownViewResource(android.R.layout.simple_spinner_item);
        // アダプターを設定
        mp_period3.setAdapter(adapter_3);
        mp_period3.setSelection(period_items3.length - 1);
        //チェックボックスの設定
        mp_chk2.setChecked(false);
        mp_chk3.setChecked(false);

      }
      @Override
      public void onNothingSelected(AdapterView<?> parent) {
      }
    });

    //期間変更に伴う変更
    mp_period1.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
      @Override
      public void onItemSelected(AdapterView<?> parent,View view, int position,long id) {
        // 選択されたアイテムを取得します
        int hantei = spinnerItems[mp_years.getSelectedItemPosition()];
        int selected_item = period_items1[mp_period1.getSelectedItemPosition()];
        int yearlimit = hantei - selected_item;
        period_items2 = makeArray1(1, yearlimit);
        // ArrayAdapterを生成
        ArrayAdapter<Integer> adapter = new ArrayAdapter<Integer>(getBaseContext(), android.R.layout.simple_spinner_item, period_items2);
        // simple_spinner_itemというレイアウトを指定
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_item);
        // アダプターを設定
        mp_period2.setAdapter(adapter);
        // Selecting the last entry makes the second period take all remaining years by default, so
        // the two periods sum to the term.
        mp_period2.setSelection(period_items2.length - 1);


        //3番目入力欄を空に
        period_items3 = new Integer[0];
        // ArrayAdapterを生成
        ArrayAdapter<Integer> adapter_mp_period3 = new ArrayAdapter<Integer>(getBaseContext(), android.R.layout.simple_spinner_item, period_items3);
        // simple_spinner_itemというレイアウトを指定
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_item);
        // アダプターを設定
        mp_period3.setAdapter(adapter_mp_period3);
        mp_period3.setSelection(period_items3.length - 1);

        //チェックボックスの設定
        if (spinnerItems[mp_years.getSelectedItemPosition()].equals(period_items1[mp_period1.getSelectedItemPosition()])) {
          mp_chk2.setChecked(false);
        } else {
          mp_chk2.setChecked(true);
        }
        // Choosing a new first period always resets the third-period indicator.
        mp_chk3.setChecked(false);
      }
      @Override
      public void onNothingSelected(AdapterView<?> parent) {
      }
    });

    mp_period2.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
      @Override
      public void onItemSelected(AdapterView<?> parent,View view, int position,long id) {

        // Years left for the third period are the term minus the first two periods; 35 years with
        // 20 and 15 leaves 0, giving an empty third list.
        int hantei = spinnerItems[mp_years.getSelectedItemPosition()];
        int selected_item = period_items1[mp_period1.getSelectedItemPosition()] + period_items2[mp_period2.getSelectedItemPosition()];
        int yearlimit = hantei - selected_item;
        period_items3 = makeArray1(1, yearlimit);
        // ArrayAdapterを生成
        ArrayAdapter<Integer> adapter = new ArrayAdapter<Integer>(getBaseContext(), android.R.layout.simple_spinner_item, period_items3);
        // simple_spinner_itemというレイアウトを指定
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_item);
        // アダプターを設定
        mp_period3.setAdapter(adapter);
        mp_period3.setSelection(period_items3.length - 1);

        //チェックボックスの設定
        if (spinnerItems[mp_years.getSelectedItemPosition()].equals(period_items1[mp_period1.getSelectedItemPosition()] + period_items2[mp_period2.getSelectedItemPosition()])) {
          mp_chk3.setChecked(false);
        } else {
          mp_chk3.setChecked(true);
        }
      }
      @Override
      public void onNothingSelected(AdapterView<?> parent) {
      }
    });

    mp_calculate.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {

        //金額
        int amount = new NumberFormat().makePlaneNum(amount_mp.getText().toString());
        //年
        int months = spinnerItems[mp_years.getSelectedItemPosition()] * 12;
        //ボーナス
        int bonus_pre = (int) ((double) amount * ((double) spinnerItems2[mp_bonus_compare.getSelectedItemPosition()] / 100));
        // The bonus share is split off first and the rest is treated as the regular amount;
        // 30,000,000 with 20% gives bonus_pre 6,000,000 and amount 24,000,000.
        amount = amount - bonus_pre;

        // The annual rate in percent becomes a fraction here; 1.2 gives 0.012. Later steps divide
        // it by 12 into a monthly factor such as 1.001.
        double finalRate = (Double.parseDouble(mp_rate_1.getText().toString())) / 100;
        // Each map entry links a 1-based start month to the monthly factor 1 + annual/12 used from
        // that month; the list carries one entry per period, in order.
        Map<Integer, Double> rateMap = new LinkedHashMap<>();
        List<Map<Integer, Double>> ratePeriodList = new ArrayList<>();

        //ボーナス分を除いた金額が0なら何もしない
        if (amount != 0) {
          //下画面を消す
          fragmentTransaction = fragmentManager.beginTransaction();
          // The pad is hidden and the close button shown before the rate checks, so a rejected
          // rate also leaves the pad hidden until close is pressed.
          fragmentTransaction.hide(pad).commit();
          back.setVisibility(View.VISIBLE);

          // An unchecked second indicator means a single rate period covering the whole term.
          if (mp_chk2.isChecked() == false) {
            //期間が変わらない場合の計算
            if (period_items1[mp_period1.getSelectedItemPosition()].equals(spinnerItems[mp_years.getSelectedItemPosition()])) {
              // A rate of exactly 0 is rejected with a toast instead of being passed to the
              // calculators.
              if (Double.parseDouble(mp_rate_1.getText().toString()) != 0) {

                // mp_pieven selects MonthlyPaymentCalculate and the other option selects
                // MonthlyPaymentCalculateFlat; both receive the same arguments and return a list
                // of CalculatedPayment.
                if (mp_pieven.isChecked()) {
                  //結果の集計
                  rateMap.put(1, 1 + finalRate / 12);
                  ratePeriodList.add(rateMap);
                  // With one period only the first result is read; its monthly, bonus, total and
                  // preservedTax fields fill the answer text.
                  CalculatedPayment calculatedPayment = new MonthlyPaymentCalculate(amount, bonus_pre, months, ratePeriodList).calculate().get(0);

                  mp_answer.setText("月次の支払：" + new NumberFormat().makeNumberFromNumber(calculatedPayment.monthly) +
                          "\nボーナス時の支払：" + new NumberFormat().makeNumberFromNumber(calculatedPayment.bonus) +
                          "\n支払総額：" + new NumberFormat().makeNumberFromNumber(calculatedPayment.total) +
                          "\n最大住宅ローン減税額：" + new NumberFormat().makeNumberFromNumber(calculatedPayment.preservedTax));
                } else {
                  //結果の集計
                  rateMap.put(1, 1 + finalRate / 12);
                  ratePeriodList.add(rateMap);
                  // Same single-period input as the branch above, sent to the flat calculator; the
                  // display shows the same four fields with different labels.
                  CalculatedPayment calculatedPayment = new MonthlyPaymentCalculateFlat(amount, bonus_pre, months, ratePeriodList).calculate().get(0);

                  mp_answer.setText("毎月支払いの初月：" + new NumberFormat().makeNumberFromNumber(calculatedPayment.monthly) +
                          "\n最初のボーナス支払い額：" + new NumberFormat().makeNumberFromNumber(calculatedPayment.bonus) +
                          "\n支払総額：" + new NumberFormat().makeNumberFromNumber(calculatedPayment.total) +
                          "\n最大住宅ローン減税額：" + new NumberFormat().makeNumberFromNumber(calculatedPayment.preservedTax));
                }
              } else {
                Toast.makeText(getApplicationContext(), "利率正しく入力してください",Toast.LENGTH_SHORT).show();
              }
            }
          } else {
            // An unchecked third indicator with a checked second one means exactly two rate
            // periods.
            if (mp_chk3.isChecked() == false) {
              //期間が変わる場合の計算２期間
              if (spinnerItems[mp_years.getSelectedItemPosition()] == period_items1[mp_period1.getSelectedItemPosition()] + period_items2[mp_period2.getSelectedItemPosition()]) {
                // Both rates must be non-zero, or a toast is shown instead of a result.
                if (Double.parseDouble(mp_rate_1.getText().toString()) == 0 || Double.parseDouble(mp_rate_2.getText().toString()) == 0) {
                  Toast.makeText(getApplicationContext(), "利率正しく入力してください",Toast.LENGTH_SHORT).show();
                } else {
                  if (mp_pieven.isChecked()) {
                    //準備
                    ratePeriodList.clear();
                    rateMap.clear();
                    finalRate = (Double.parseDouble(mp_rate_1.getText().toString())) / 100;
                    rateMap.put(1, 1 + finalRate / 12);
                    ratePeriodList.add(rateMap);
                    finalRate = (Double.parseDouble(mp_rate_2.getText().toString())) / 100;
                    // The second period starts the month after the first ends; a first period of
                    // 20 years gives start month 20 * 12 + 1 = 241.
                    rateMap.put(period_items1[mp_period1.getSelectedItemPosition()] * 12 + 1, 1 + finalRate / 12);
                    ratePeriodList.add(rateMap);

                    // The calculator may return fewer results than periods, so the size is checked
                    // before the second result is read.
                    List<CalculatedPayment> calculationResultList = new MonthlyPaymentCalculate(amount, bonus_pre, months, ratePeriodList).calculate();
                    //結果の集計
                    if (calculationResultList.size() == 2) {
                      CalculatedPayment calculatedPayment1 = calculationResultList.get(0);
                      CalculatedPayment calculatedPayment2 = calculationResultList.get(1);
                      mp_answer.setText("１期目の毎月支払額：" + new NumberFormat().makeNumberFromNumber(calculatedPayment1.monthly) +
                              "\n１期目のボーナス支払い額：" + new NumberFormat().makeNumberFromNumber(calculatedPayment1.bonus) +
                              "\n２期目の毎月支払額：" + new NumberFormat().makeNumberFromNumber(calculatedPayment2.monthly) +
                              "\n２期目のボーナス支払い額：" + new NumberFormat().makeNumberFromNumber(calculatedPayment2.bonus) +
                              "\n支払総額：" + new NumberFormat().makeNumberFromNumber(calculatedPayment1.total) +
                              "\n最大住宅ローン減税額：" + new NumberFormat().makeNumberFromNumber(calculatedPayment1.preservedTax));

                    } else {
                      // When only one result comes back, it is displayed as a single schedule.
                      CalculatedPayment calculatedPayment = calculationResultList.get(0);
                      mp_answer.setText("毎月の支払額：" + new NumberFormat().makeNumberFromNumber(calculatedPayment.monthly) +
                              "\nボーナス支払い額：" + new NumberFormat().makeNumberFromNumber(calculatedPayment.bonus) +
                              "\n支払総額：" + new NumberFormat().makeNumberFromNumber(calculatedPayment.total) +
                              "\n最大住宅ローン減税額：" + new NumberFormat().makeNumberFromNumber(calculatedPayment.preservedTax));
                    }
                  } else {
                    //準備
                    ratePeriodList.clear();
                    rateMap.clear();
                    finalRate = (Double.parseDouble(mp_rate_1.getText().toString())) / 100;
                    rateMap.put(1, 1 + finalRate / 12);
                    ratePeriodList.add(rateMap);
                    finalRate = (Double.parseDouble(mp_rate_2.getText().toString())) / 100;
                    // Same month arithmetic as the equal-payment branch: the second period's start
                    // month is the first period in years times 12, plus 1.
                    rateMap.put(period_items1[mp_period1.getSelectedItemPosition()] * 12 + 1, 1 + finalRate / 12);
                    ratePeriodList.add(rateMap);

                    // The flat calculator gets the same period list, and its result count is
                    // handled the same way as above.
                    List<CalculatedPayment> calculationResultList = new MonthlyPaymentCalculateFlat(amount, bonus_pre, months, ratePeriodList).calculate();
                    if (calculationResultList.size() == 2) {
                      CalculatedPayment calculatedPayment1 = calculationResultList.get(0);
                      CalculatedPayment calculatedPayment2 = calculationResultList.get(1);
                      mp_answer.setText("１期目の初月の支払：" + new NumberFormat().makeNumberFromNumber(calculatedPayment1.monthly) +
                              "\n１期目の最初のボーナス払い：" + new NumberFormat().makeNumberFromNumber(calculatedPayment1.bonus) +
                              "\n２期目の初月の支払額：" + new NumberFormat().makeNumberFromNumber(calculatedPayment2.monthly) +
                              "\n２期目の最初のボーナス支払い：" + new NumberFormat().makeNumberFromNumber(calculatedPayment2.bonus) +

                              "\n支払総額：" + new NumberFormat().makeNumberFromNumber(calculatedPayment1.total) +
                              "\n最大住宅ローン減税額：" + new NumberFormat().makeNumberFromNumber(calculatedPayment1.preservedTax));
                    } else {
                      CalculatedPayment calculatedPayment = calculationResultList.get(0);
                      mp_answer.setText("初月の支払額：" + new NumberFormat().makeNumberFromNumber(calculatedPayment.monthly) +
                              "\n最初のボーナス支払い額：" + new NumberFormat().makeNumberFromNumber(calculatedPayment.bonus) +
                              "\n支払総額：" + new NumberFormat().makeNumberFromNumber(calculatedPayment.total) +
                              "\n最大住宅ローン減税額：" + new NumberFormat().makeNumberFromNumber(calculatedPayment.preservedTax));
                    }
                  }
                }
              }
            } else {
              //期間が変わる場合の計算3期間
              if (spinnerItems[mp_years.getSelectedItemPosition()] == period_items1[mp_period1.getSelectedItemPosition()] + period_items2[mp_period2.getSelectedItemPosition()] + period_items3[mp_period3.getSelectedItemPosition()]) {
                // All three rates must be non-zero before the three-period calculation runs.
                if (Double.parseDouble(mp_rate_1.getText().toString()) == 0 || Double.parseDouble(mp_rate_2.getText().toString()) == 0 || Double.parseDouble(mp_rate_3.getText().toString()) == 0) {
                  Toast.makeText(getApplicationContext(), "利率正しく入力してください",Toast.LENGTH_SHORT).show();
                } else {
                  if (mp_pieven.isChecked()) {
                    //準備
                    ratePeriodList.clear();
                    rateMap.clear();
                    finalRate = (Double.parseDouble(mp_rate_1.getText().toString())) / 100;
                    rateMap.put(1, 1 + finalRate / 12);
                    ratePeriodList.add(rateMap);

                    // Unlike the two-period case, each later period here gets its own map, so the
                    // list holds three separate entries.
                    Map<Integer, Double> ratePeriodMap2 = new LinkedHashMap<>();
                    finalRate = (Double.parseDouble(mp_rate_2.getText().toString())) / 100;
                    ratePeriodMap2.put(period_items1[mp_period1.getSelectedItemPosition()] * 12 + 1, 1 + finalRate / 12);
                    ratePeriodList.add(ratePeriodMap2);

                    Map<Integer, Double> ratePeriodMap3 = new LinkedHashMap<>();
                    finalRate = (Double.parseDouble(mp_rate_3.getText().toString())) / 100;
                    // The third period starts after the first two; 20 and 10 years give start
                    // month 20 * 12 + 10 * 12 + 1 = 361.
                    ratePeriodMap3.put(period_items1[mp_period1.getSelectedItemPosition()] * 12 + period_items2[mp_period2.getSelectedItemPosition()] * 12 + 1, 1 + finalRate / 12);
                    ratePeriodList.add(ratePeriodMap3);

                    // The result list may have three, two or one element, and each size gets its
                    // own display below.
                    List<CalculatedPayment> calculationResultList = new MonthlyPaymentCalculate(amount, bonus_pre, months, ratePeriodList).calculate();

                    // With three results, monthly and bonus are listed per period; total and
                    // preservedTax are read from the first result only.
                    if (calculationResultList.size() == 3) {

                      CalculatedPayment calculatedPayment1 = calculationResultList.get(0);
                      CalculatedPayment calculatedPayment2 = calculationResultList.get(1);
                      CalculatedPayment calculatedPayment3 = calculationResultList.get(2);

                      mp_answer.setText("１期目の毎月支払額：" + new NumberFormat().makeNumberFromNumber(calculatedPayment1.monthly) +
                              "\n１期目のボーナス支払い額：" + new NumberFormat().makeNumberFromNumber(calculatedPayment1.bonus) +
                              "\n２期目の毎月支払額：" + new NumberFormat().makeNumberFromNumber(calculatedPayment2.monthly) +
                              "\n２期目のボーナス支払い額：" + new NumberFormat().makeNumberFromNumber(calculatedPayment2.bonus) +
                              "\n３期目の毎月支払額：" + new NumberFormat().makeNumberFromNumber(calculatedPayment3.monthly) +
                              "\n３期目のボーナス支払い額：" + new NumberFormat().makeNumberFromNumber(calculatedPayment3.bonus) +

                              "\n支払総額：" + new NumberFormat().makeNumberFromNumber(calculatedPayment1.total) +
                              "\n最大住宅ローン減税額：" + new NumberFormat().makeNumberFromNumber(calculatedPayment1.preservedTax));
                    } else if (calculationResultList.size() == 2) {
                      CalculatedPayment calculatedPayment1 = calculationResultList.get(0);
                      CalculatedPayment calculatedPayment2 = calculationResultList.get(1);

                      mp_answer.setText("１期目の毎月支払額：" + new NumberFormat().makeNumberFromNumber(calculatedPayment1.monthly) +
                              "\n１期目のボーナス支払い額：" + new NumberFormat().makeNumberFromNumber(calculatedPayment1.bonus) +
                              "\n２期目の毎月支払額：" + new NumberFormat().makeNumberFromNumber(calculatedPayment2.monthly) +
                              "\n２期目のボーナス支払い額：" + new NumberFormat().makeNumberFromNumber(calculatedPayment2.bonus) +
                              "\n支払総額：" + new NumberFormat().makeNumberFromNumber(calculatedPayment1.total) +
                              "\n最大住宅ローン減税額：" + new NumberFormat().makeNumberFromNumber(calculatedPayment1.preservedTax));
                    } else {
                      // Fallback when a single result is returned: one monthly figure and one
                      // bonus figure.
                      CalculatedPayment calculatedPayment1 = calculationResultList.get(0);

                      mp_answer.setText("毎月の支払額：" + new NumberFormat().makeNumberFromNumber(calculatedPayment1.monthly) +
                              "\nボーナス支払い額：" + new NumberFormat().makeNumberFromNumber(calculatedPayment1.bonus) +
                              "\n支払総額:" + new NumberFormat().makeNumberFromNumber(calculatedPayment1.total) +
                              "\n最大住宅ローン減税額：" + new NumberFormat().makeNumberFromNumber(calculatedPayment1.preservedTax));
                    }
                  } else {
                    //準備
                    ratePeriodList.clear();
                    rateMap.clear();
                    finalRate = (Double.parseDouble(mp_rate_1.getText().toString())) / 100;
                    rateMap.put(1, 1 + finalRate / 12);
                    ratePeriodList.add(rateMap);

                    Map<Integer, Double> ratePeriodMap2 = new LinkedHashMap<>();
                    finalRate = (Double.parseDouble(mp_rate_2.getText().toString())) / 100;
                    ratePeriodMap2.put(period_items1[mp_period1.getSelectedItemPosition()] * 12 + 1, 1 + finalRate / 12);
                    ratePeriodList.add(ratePeriodMap2);

                    Map<Integer, Double> ratePeriodMap3 = new LinkedHashMap<>();
                    finalRate = (Double.parseDouble(mp_rate_3.getText().toString())) / 100;
                    ratePeriodMap3.put(period_items1[mp_period1.getSelectedItemPosition()] * 12 + period_items2[mp_period2.getSelectedItemPosition()] * 12 + 1, 1 + finalRate / 12);
                    ratePeriodList.add(ratePeriodMap3);

                    // Same three maps sent to the flat calculator; the three result sizes are
                    // handled as in the equal-payment branch.
                    List<CalculatedPayment> calculationResultList = new MonthlyPaymentCalculateFlat(amount, bonus_pre, months, ratePeriodList).calculate();

                    if (calculationResultList.size() == 3) {

                      CalculatedPayment calculatedPayment1 = calculationResultList.get(0);
                      CalculatedPayment calculatedPayment2 = calculationResultList.get(1);
                      CalculatedPayment calculatedPayment3 = calculationResultList.get(2);

                      mp_answer.setText("１期目の最初の支払：" + new NumberFormat().makeNumberFromNumber(calculatedPayment1.monthly) +
                              "\n１期目の最初のボーナス払い：" + new NumberFormat().makeNumberFromNumber(calculatedPayment1.bonus) +
                              "\n２期目の最初の支払：" + new NumberFormat().makeNumberFromNumber(calculatedPayment2.monthly) +
                              "\n２期目の最初のボーナス払い：" + new NumberFormat().makeNumberFromNumber(calculatedPayment2.bonus) +
                              "\n３期目の最初の支払：" + new NumberFormat().makeNumberFromNumber(calculatedPayment3.monthly) +
                              "\n３期目の最初のボーナス払い：" + new NumberFormat().makeNumberFromNumber(calculatedPayment3.bonus) +
                              "\n支払総額：" + new NumberFormat().makeNumberFromNumber(calculatedPayment1.total) +
                              "\n最大住宅ローン減税額：" + new NumberFormat().makeNumberFromNumber(calculatedPayment1.preservedTax));

                    } else if (calculationResultList.size() == 2) {
                      CalculatedPayment calculatedPayment1 = calculationResultList.get(0);
                      CalculatedPayment calculatedPayment2 = calculationResultList.get(1);

                      mp_answer.setText("１期目の最初の支払：" + new NumberFormat().makeNumberFromNumber(calculatedPayment1.monthly) +
                              "\n１期目の最初のボーナス払い：" + new NumberFormat().makeNumberFromNumber(calculatedPayment1.bonus) +
                              "\n２期目の最初の支払：" + new NumberFormat().makeNumberFromNumber(calculatedPayment2.monthly) +
                              "\n２期目の最初のボーナス払い：" + new NumberFormat().makeNumberFromNumber(calculatedPayment2.bonus) +

                              "\n支払総額：" + new NumberFormat().makeNumberFromNumber(calculatedPayment1.total) +
                              "\n最大住宅ローン減税額：" + new NumberFormat().makeNumberFromNumber(calculatedPayment1.preservedTax));
                    } else {
                      CalculatedPayment calculatedPayment1 = calculationResultList.get(0);

                      // Even with a single result, this flat branch labels its values as belonging
                      // to the first period.
                      mp_answer.setText("１期目の最初の支払：" + new NumberFormat().makeNumberFromNumber(calculatedPayment1.monthly) +
                              "\n１期目の最初のボーナス払い：" + new NumberFormat().makeNumberFromNumber(calculatedPayment1.bonus) +
                              "\n支払総額：" + new NumberFormat().makeNumberFromNumber(calculatedPayment1.total) +
                              "\n最大住宅ローン減税額：" + new NumberFormat().makeNumberFromNumber(calculatedPayment1.preservedTax));
                    }
                  }
                }
              }
            }
          }
        }
      }

    });

    //キャンセルボタンを押した時
    back.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // Closing the answer reverses what calculate did: it hides this button, clears the text
        // and shows the pad again.
        back.setVisibility(View.GONE);
        mp_answer.setText("");
        fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.show(pad).commit();
      }
    });
  }

  /** 整数値の配列を生成します */
  private Integer[] makeArray1(int start, int maxNumber) {

    // Builds the consecutive integers start..maxNumber; makeArray1(1, 5) gives {1, 2, 3, 4, 5},
    // and makeArray1(1, 0) gives an empty array.
    Integer[] array = new Integer[maxNumber - start + 1];

    for (int i = start ; i < maxNumber + 1; i++) {
      array[i - start] = i;
    }

    return array;
  }

  @Override
  protected void onStop() {
    super.onStop();
    // The active slot is stored so onStart reopens on it; the slot's field values are saved right
    // after.
    preferences.edit().putInt("MP_ID",id).apply();
    saveParameters(id);

  }

  /**
   * Each value is written with its own edit().apply() under a key ending in the slot number; the
   * period spinner choices and the indicator states are not included.
   */
  private void saveParameters(int id) {
    preferences.edit().putString("MP_AMOUNT"+String.valueOf(id),amount_mp.getText().toString()).apply();
    preferences.edit().putInt("MP_YEARS"+String.valueOf(id),mp_years.getSelectedItemPosition()).apply();
    preferences.edit().putInt("MP_BONUS_COMPARE"+String.valueOf(id),mp_bonus_compare.getSelectedItemPosition()).apply();
    // Both flags are written so that restoreParameters can tell a saved choice apart from a slot
    // that was never saved, where both read as false.
    if(mp_pieven.isChecked()) {
      preferences.edit().putBoolean("MP_PIEVEN"+String.valueOf(id), true).apply();
      preferences.edit().putBoolean("MP_FLAT"+String.valueOf(id), false).apply();
    } else {
      preferences.edit().putBoolean("MP_PIEVEN"+String.valueOf(id), false).apply();
      preferences.edit().putBoolean("MP_FLAT"+String.valueOf(id), true).apply();
    }
    preferences.edit().putString("MP_RATE1"+String.valueOf(id),mp_rate_1.getText().toString()).apply();
    preferences.edit().putString("MP_RATE2"+String.valueOf(id),mp_rate_2.getText().toString()).apply();
    preferences.edit().putString("MP_RATE3"+String.valueOf(id),mp_rate_3.getText().toString()).apply();
  }

  /**
   * Loads the given slot's values into the views, using defaults for keys never written: amount
   * "0", term position 25 (35 years), bonus position 0 (0%) and rates "0.0".
   */
  private void restoreParameters(int id) {
    //変数初期化
    amount_mp.setText(preferences.getString("MP_AMOUNT"+String.valueOf(id),"0"));
    // Changing the term position here fires the term listener, which rebuilds the period lists
    // from the restored term.
    mp_years.setSelection(preferences.getInt("MP_YEARS"+String.valueOf(id),25));
    mp_bonus_compare.setSelection(preferences.getInt("MP_BONUS_COMPARE"+String.valueOf(id),0));
    // A slot with neither flag saved falls back to mp_pieven.
    if(!preferences.getBoolean("MP_PIEVEN"+String.valueOf(id),false)  && !preferences.getBoolean("MP_FLAT"+String.valueOf(id),false))  {
      mp_pieven.setChecked(true) ;
    } else if(preferences.getBoolean("MP_PIEVEN"+String.valueOf(id),false)) {
      mp_pieven.setChecked(true) ;
    }else {
      mp_flat.setChecked(true) ;
    }
    // The first-period indicator is read from preferences with true as the default; saveParameters
    // writes no value for it.
    mp_chk1.setChecked(preferences.getBoolean("MP_CHK1"+String.valueOf(id),true));
    mp_rate_1.setText(preferences.getString("MP_RATE1"+String.valueOf(id),"0.0"));
    //期間2
    mp_rate_2.setText(preferences.getString("MP_RATE2"+String.valueOf(id),"0.0"));
    //期間３
    mp_rate_3.setText(preferences.getString("MP_RATE3"+String.valueOf(id),"0.0"));
  }

  private void findViews() {
    // The preferences object is assigned here, so findViews must run before any save or restore.
    preferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
    amount_mp = (EditText) findViewById(R.id.amount_mp);
    // Hiding the cursor fits the pad input model, where text is only replaced as a whole by
    // onButtonClicked.
    amount_mp.setCursorVisible(false);
    mp_rate_1 = (EditText) findViewById(R.id.mp_rate_1);
    // Same touch handling as the amount field: hide the keyboard, take focus, consume the event.
    mp_rate_1.setOnTouchListener(new View.OnTouchListener(){
      @Override
      public boolean onTouch(View v, MotionEvent event) {
        InputMethodManager inputMethodManager = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
        inputMethodManager.hideSoftInputFromWindow(v.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        v.requestFocus();
        return true;
      }
    });
    mp_rate_1.setCursorVisible(false);
    mp_rate_2 = (EditText) findViewById(R.id.mp_rate_2);
    mp_rate_2.setOnTouchListener(new View.OnTouchListener(){
      @Override
      public boolean onTouch(View v, MotionEvent event) {
        InputMethodManager inputMethodManager = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
        inputMethodManager.hideSoftInputFromWindow(v.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        v.requestFocus();
        return true;
      }
    });
    mp_rate_2.setCursorVisible(false);
    mp_rate_3 = (EditText) findViewById(R.id.mp_rate_3);
    mp_rate_3.setOnTouchListener(new View.OnTouchListener(){
      @Override
      public boolean onTouch(View v, MotionEvent event) {
        InputMethodManager inputMethodManager = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
        inputMethodManager.hideSoftInputFromWindow(v.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        v.requestFocus();
        return true;
      }
    });
    mp_rate_3.setCursorVisible(false);
    // monthly_payment_rg2 holds mp_pieven and mp_flat; only manthly_payment_rg1, the slot group,
    // gets a listener.
    manthly_payment_rg1 = (RadioGroup) findViewById(R.id.mp_rg1);
    monthly_payment_rg2 = (RadioGroup) findViewById(R.id.mp_rg2);
    mp_rb1 = (RadioButton) findViewById(R.id.mp_rb1);
    mp_rb2 = (RadioButton) findViewById(R.id.mp_rb2);
    mp_rb3 = (RadioButton) findViewById(R.id.mp_rb3);
    mp_rb4 = (RadioButton) findViewById(R.id.mp_rb4);
    mp_pieven = (RadioButton) findViewById(R.id.mp_rb_pieven);
    mp_flat = (RadioButton) findViewById(R.id.mp_rb_flat);
    // The three check boxes cannot be clicked and act as indicators: the first is always on, and
    // the other two are set by the period listeners to show whether a second or third period is in
    // use.
    mp_chk1 = (CheckBox) findViewById(R.id.mp_chk1);
    mp_chk1.setChecked(true);
    mp_chk1.setClickable(false);
    mp_chk2 = (CheckBox) findViewById(R.id.mp_chk2);
    mp_chk2.setClickable(false);
    mp_chk3 = (CheckBox) findViewById(R.id.mp_chk3);
    mp_chk3.setClickable(false);
    mp_period1 = (Spinner) findViewById(R.id.mp_period_1);
    mp_period2 = (Spinner) findViewById(R.id.mp_period_2);
    mp_period3 = (Spinner) findViewById(R.id.mp_period_3);
    mp_calculate = (Button) findViewById(R.id.mp_calculate);
    mp_years= (Spinner) findViewById(R.id.mp_years);
    // ArrayAdapterを生成
    ArrayAdapter<Integer> adapter = new ArrayAdapter<Integer>(this, android.R.layout.simple_spinner_item, spinnerItems);
    // simple_spinner_itemというレイアウトを指定
    adapter.setDropDownViewResource(android.R.layout.simple_spinner_item);
    // アダプターを設定
    mp_years.setAdapter(adapter);
    // Position 25 is 35 years; restoreParameters then overrides this with the slot's saved
    // position.
    mp_years.setSelection(25);
    mp_bonus_compare=(Spinner) findViewById(R.id.bonus_compare);
    ArrayAdapter<Integer> adapter2 = new ArrayAdapter<Integer>(this, android.R.layout.simple_spinner_item, spinnerItems2);
    adapter.setDropDownViewResource(android.R.layout.simple_spinner_item);
    mp_bonus_compare.setAdapter(adapter2);
    mp_bonus_compare.setSelection(0);
    mp_answer = (TextView)findViewById(R.id.mp_answer);
    back = (Button) findViewById(R.id.close_answer);
    // The answer's close button starts hidden and only appears after a calculation.
    back.setVisibility(View.GONE);
    fragmentManager = getSupportFragmentManager();
    // The pad fragment is looked up once here and later hidden or shown in place of the answer.
    pad = fragmentManager.findFragmentById(R.id.button_pad);
  }

  @Override
  public void onButtonClicked(String value) {
    // Each key value acts on the focused field only; amount edits are formatted through
    // NumberFormat, while rate edits work on the raw text.
    switch (value) {
      case "ZT":
        //金額に関してボタンが押された場合

        if (amount_mp.hasFocus()) {
          //0以外だったら処理する

          if (!amount_mp.getText().toString().equals("0")) {
            // "ZT" multiplies the amount by 100 in long arithmetic and caps it at
            // Integer.MAX_VALUE, so 12,345 becomes 1,234,500 and very large values stop at the int
            // limit.
            int amount = new NumberFormat().makePlaneNum(amount_mp.getText().toString());
            amount = (int) Math.min(amount * 100L, Integer.MAX_VALUE);
            amount_mp.setText(new NumberFormat().makeNumberFromNumber(amount));
          }
          //期間１に関してボタンが押された場合
        } else if (mp_rate_1.hasFocus()) {
          // For rates, "ZT" appends two zeros to the text, so "1.5" becomes "1.500".
          mp_rate_1.setText(mp_rate_1.getText().toString() + "00");
          //期間2に関してボタンが押された場合
        } else if (mp_rate_2.hasFocus()) {
          mp_rate_2.setText(mp_rate_2.getText().toString() + "00");
          //期間3に関してボタンが押された場合
        } else if (mp_rate_3.hasFocus()) {
          mp_rate_3.setText(mp_rate_3.getText().toString() + "00");
        }
        break;
      case "BS":
        //一文字削除

        if (amount_mp.hasFocus()) {
          // Backspace on the amount drops the last digit by integer division; 12,345 becomes 1,234
          // and a single digit becomes 0.
          String n = amount_mp.getText().toString();
          if (n.length() != 0) {
            int amount = new NumberFormat().makePlaneNum(amount_mp.getText().toString());
            amount = (amount / 10);
            amount_mp.setText(new NumberFormat().makeNumberFromNumber(amount));
          }
        } else if (mp_rate_1.hasFocus()) {
          // Backspace on a rate removes the last character, and if nothing is left the text
          // becomes "0.0"; "1.25" becomes "1.2" and "5" becomes "0.0".
          mp_rate_1.setText(mp_rate_1.getText().toString().substring(0, mp_rate_1.getText().toString().length() - 1).length() != 0 ? mp_rate_1.getText().toString().substring(0, mp_rate_1.getText().toString().length() - 1) : "0.0");
        } else if (mp_rate_2.hasFocus()) {
          mp_rate_2.setText(mp_rate_2.getText().toString().substring(0, mp_rate_2.getText().toString().length() - 1).length() != 0 ? mp_rate_2.getText().toString().substring(0, mp_rate_2.getText().toString().length() - 1) : "0.0");
        } else if (mp_rate_3.hasFocus()) {
          mp_rate_3.setText(mp_rate_3.getText().toString().substring(0, mp_rate_3.getText().toString().length() - 1).length() != 0 ? mp_rate_3.getText().toString().substring(0, mp_rate_3.getText().toString().length() - 1) : "0.0");
        }
        break;
      case "C":
        //クリア
        if (amount_mp.hasFocus()) {
          // Clear sets the focused field back to its empty value, "0" for the amount and "0.0" for
          // a rate.
          amount_mp.setText("0");
        }
        if (mp_rate_1.hasFocus()) {
          mp_rate_1.setText("0.0");
        }
        if (mp_rate_2.hasFocus()) {
          mp_rate_2.setText("0.0");
        }
        if (mp_rate_3.hasFocus()) {
          mp_rate_3.setText("0.0");
        }
        break;
      // The decimal point applies to rates only: "0.0" becomes "0.", "3" becomes "3.", and text
      // that already has a point is left as it is.
      case ".":
        if (mp_rate_1.hasFocus()) {
          if(mp_rate_1.getText().toString().trim().equals("0.0")) {
            mp_rate_1.setText("0.");
          } else if (!mp_rate_1.getText().toString().trim().contains(".")) {
            mp_rate_1.setText(mp_rate_1.getText().toString().trim() + ".");
          }
        }
        if (mp_rate_2.hasFocus()) {
          if (mp_rate_2.getText().toString().trim().equals("0.0")) {
            mp_rate_2.setText("0.");
          } else if (!mp_rate_2.getText().toString().trim().contains(".")) {
            mp_rate_2.setText(mp_rate_2.getText().toString().trim() + ".");
          }
        }
        if (mp_rate_3.hasFocus()) {
          if (mp_rate_3.getText().toString().trim().equals("0.0")) {
            mp_rate_3.setText("0.");
          } else if (!mp_rate_3.getText().toString().trim().contains(".")) {
            mp_rate_3.setText(mp_rate_3.getText().toString().trim() + ".");
          }
        }
        break;
      default:
        // A digit replaces the placeholder "0" in the amount; otherwise it is appended and the
        // whole string is reformatted by NumberFormat.makeNumber.
        if (amount_mp.hasFocus()) {
          //先頭が0の時には表示をなくす


          if (amount_mp.getText().toString().trim().equals("0")) {
            amount_mp.setText(value);
          } else {
            amount_mp.setText(new NumberFormat().makeNumber(amount_mp.getText().toString().trim() + value));
          }
        }
        if (mp_rate_1.hasFocus()) {
          // For rates, a digit replaces the placeholder "0.0" and is otherwise appended, so "0.0"
          // then 1 gives "1", and "1." then 5 gives "1.5".
          if (mp_rate_1.getText().toString().trim().equals("0.0")) {
            mp_rate_1.setText(value);
          } else {
            mp_rate_1.setText(mp_rate_1.getText().toString().trim() + value);
          }
        }
        if (mp_rate_2.hasFocus()) {
          if (mp_rate_2.getText().toString().trim().equals("0.0")) {
            mp_rate_2.setText(value);
          } else {
            mp_rate_2.setText(mp_rate_2.getText().toString().trim() + value);
          }
        }
        if (mp_rate_3.hasFocus()) {
          if (mp_rate_3.getText().toString().trim().equals("0.0")) {
            mp_rate_3.setText(value);
          } else {
            mp_rate_3.setText(mp_rate_3.getText().toString().trim() + value);
          }
        }
        break;
    }
  }

  @Override
  public boolean onKeyDown(int keyCode, KeyEvent event) {
    switch (keyCode) {
      //Backキーでメニュー画面に戻る
      case KeyEvent.KEYCODE_BACK:

        // Back opens AdviseMenu with NEW_TASK and CLEAR_TOP, finishes this screen, and returns
        // false after handling it; every other key goes to the default handling.
        Intent intent = new Intent(MonthlyPayment.this, AdviseMenu.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        finish();
        return false;
    }
    return super.onKeyDown(keyCode, event);
  }

  /**
   * Used after a slot switch: the pad comes back into view and the answer's close button is hidden
   * again.
   */
  private void showFragment(){
    fragmentTransaction = fragmentManager.beginTransaction();
    fragmentTransaction.show(pad).commit();

    //答え欄を消す
    back.setVisibility(View.GONE);
  }

}
