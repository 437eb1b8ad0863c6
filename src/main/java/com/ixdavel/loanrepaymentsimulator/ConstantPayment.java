/*
 * Activity for the constant-payment simulation, holding four independent input slots chosen with
 * radio buttons 1 to 4. Each slot keeps its amount text, annual interest percentage, payment-rank
 * list and checkbox state in the default SharedPreferences, under a key prefix with the slot
 * number appended, and one shared key records the last active slot. Digits reach the two fields
 * only through onButtonClicked, because touching a field just hides the soft keyboard and gives it
 * focus. onStart restores the active slot, then attaches listeners that save on every edit or slot
 * change and enable the calculate button only while amount and interest are non-zero and ranks
 * exist. Calculating hands the values to ConstantPaymentClass, saves its schedule as JSON with its
 * totals, and opens ShowResult.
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
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import layout.OnButtonClickedListener;

public class ConstantPayment extends AppCompatActivity implements OnButtonClickedListener {
    Button addRate;
    Button calculate;
    CheckBox cpCheck;
    /**
     * Every key below except PARAMETER3 is used with the slot number appended, for example
     * PARAMETER plus "2" for the amount of slot 2; PARAMETER3 is a single key naming the last
     * active slot.
     */
    public static final String PARAMETER = "cpamount";//支払い金額
    public static final String PARAMETER2 = "cpinterest";//利子（％で）
    public static final String PARAMETER3 = "cpid";//ラジオボタン1,2,3,4のどれが最後にチェックされていたか
    public static final String PARAMETER4 = "cpchecked";//一定額月払い,一定期間支払いのチェックボタンの状態
    public static final String PARAMETER5 = "list";//支払い金額の変動内容　int amount(変動を開始した金額),int pay(変動後の支払い金額)
    public static final String PARAMETER6 = "cpok";//計算が出来るかどうか
    public static final String PARAMETER7 = "cpresultlist";//計算された結果のリスト
    public static final String PARAMETER8 = "cptotalinterest";//全支払いの合計利息
    public static final String PARAMETER9 = "cptotalpayment";//全支払いの合計金額(元金＋利息)
    private EditText amountConstantPayment;
    private EditText interestConstantPayment;
    /**
     * Payment ranks of the active slot. restoreList replaces the whole list on each slot change,
     * and it is never null after that. The enable checks require it to be non-empty, and the
     * calculate handler reads its first element.
     */
    List<PaymentRank> rankList;
    RadioGroup radioGroup;
    TextWatcher amountWatcher;
    TextWatcher interestWatcher;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The soft keyboard is hidden from the start and the touch listeners below hide it again,
        // so field contents change only through onButtonClicked.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        setContentView(R.layout.activity_constant_payment);
        try {
            // When the launch intent carries FLAG_ACTIVITY_BROUGHT_TO_FRONT, the activity closes
            // before any view setup. An exception while reading the flags is swallowed and setup
            // continues.
            if ((getIntent().getFlags() & Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT) != 0) {
                finish();
                return;
            }
        } catch (Exception e) {
        }
        amountConstantPayment = findViewById(R.id.amountConstantPayment);
        interestConstantPayment = findViewById(R.id.interestConstantPayment);

        amountConstantPayment.setFocusable(true);
        // The field stays focusable with no visible cursor. Focus is what tells onButtonClicked
        // which field to edit, and every edit there rewrites the text from its end.
        amountConstantPayment.setCursorVisible(false);
        amountConstantPayment.setWidth(200);
        amountConstantPayment.setGravity(Gravity.RIGHT);
        amountConstantPayment.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // コントローラーを制御するオブジェクトを取得
                InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                // キーボードを閉じる
                inputMethodManager.hideSoftInputFromWindow(v.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                // フォーカスを設定
                v.requestFocus();
                // Consuming the touch keeps the EditText's own touch handling from running, so it
                // cannot open the soft keyboard or place a cursor; only focus changes.
                return true;
            }
        });
        interestConstantPayment.setFocusable(true);
        interestConstantPayment.setCursorVisible(false);
        interestConstantPayment.setWidth(200);
        interestConstantPayment.setGravity(Gravity.RIGHT);
        // Same focus-only touch handling as the amount field.
        interestConstantPayment.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // コントローラーを制御するオブジェクトを取得
                InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                // キーボードを閉じる
                inputMethodManager.hideSoftInputFromWindow(v.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                // フォーカスを設定
                v.requestFocus();
                return true;
            }
        });

    }
    @Override
    protected void onStart() {
        super.onStart();//初期化
        // The views used by the listeners below are looked up here, before anything reads
        // radioGroup, cpCheck or calculate.
        findViews();//オブジェクトの初期化
        SharedPreferences sharedPrefs  = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        //状態の復元
        int[] id = {sharedPrefs.getInt(PARAMETER3, 1)};//RadioButtonのid
        switch (id[0]) {
            case 0 :
                //どれもチェックされていない
                break;
            case 1:
                RadioButton r1 = findViewById(R.id.cpr1);
                r1.setChecked(true);
                break;
            case 2:
                RadioButton r2 = findViewById(R.id.cpr2);
                r2.setChecked(true);
                break;
            case 3:
                RadioButton r3 = findViewById(R.id.cpr3);
                r3.setChecked(true);
                break;
            case 4:
                RadioButton r4 = findViewById(R.id.cpr4);
                r4.setChecked(true);
                break;
        }
        // A saved value of 0 loads no slot, so rankList keeps whatever it held and the fields keep
        // their current text.
        if (id[0] != 0) {//RadioButtonがどれか１つでもチェックされていたら
            restoreList(String.valueOf(id[0]));
        }

        // The listener is attached only after the saved button was checked above, so that restore
        // does not run it and save over another slot.
        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {//RadioGroupの状態が変化したときに呼ばれる
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // The checked button's label, "1" to "4", is mapped to 0 to 3. Any other label
                // leaves -1, so no slot is switched, but the current number is still written
                // below.
                int position2 = -1;//下のswitch分で使用
                RadioButton rb = findViewById(checkedId);
                String title = rb.getText().toString().trim();
                switch (title) {
                    case "1" :
                        position2 = 0;
                        break;
                    case "2" :
                        position2 = 1;
                        break;
                    case "3" :
                        position2 = 2;
                        break;
                    case "4" :
                        position2 = 3;
                        break;
                }
                switch (position2) {
                    case 0:
                        // id[0] still holds the old slot here, so the views and list are first
                        // saved under it. Then id[0] moves to the new slot, and restoreList loads
                        // that slot into the same views and rankList.
                        saveString(String.valueOf(id[0]));
                        id[0] = 1;
                        restoreList("1");
                        break;
                    case 1:
                        saveString(String.valueOf(id[0]));
                        id[0] = 2;
                        restoreList("2");
                        break;
                    case 2:
                        saveString(String.valueOf(id[0]));
                        id[0] = 3;
                        restoreList("3");
                        break;
                    case 3:
                        saveString(String.valueOf(id[0]));
                        id[0] = 4;
                        restoreList("4");
                        break;
                }
                // saveString above wrote the old slot number to this same key, so the new number
                // is written last to make it the one restored next time.
                sharedPrefs.edit().putInt(PARAMETER3, id[0]).apply();//ID保存

                // This check is looser than the ones in onStart and the text watchers: only the
                // literal default texts "0" and "0.0" or an empty list disable the button, and the
                // cpok flag is not updated here.
                Boolean execute = !(amountConstantPayment.getText().toString().trim().equals("0") || interestConstantPayment.getText().toString().trim().equals("0.0") || rankList == null || rankList.isEmpty());
                calculate.setEnabled(execute);

            }
        });
        cpCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // The checkbox state is saved under the slot of the currently checked button; with
                // no button checked, nothing is stored.
                switch (radioGroup.getCheckedRadioButtonId()) {
                    case R.id.cpr1 :
                        sharedPrefs.edit().putBoolean(PARAMETER4+"1", isChecked).apply();
                        break;
                    case R.id.cpr2 :
                        sharedPrefs.edit().putBoolean(PARAMETER4+"2", isChecked).apply();
                        break;
                    case R.id.cpr3 :
                        sharedPrefs.edit().putBoolean(PARAMETER4+"3", isChecked).apply();
                        break;
                    case R.id.cpr4 :
                        sharedPrefs.edit().putBoolean(PARAMETER4+"4", isChecked).apply();
                        break;
                }

            }
        });

        //計算ボタンを使えるようにするかの判断
        if (!amountConstantPayment.getText().toString().trim().equals("0") && !interestConstantPayment.getText().toString().trim().equals("0.0") && !interestConstantPayment.getText().toString().trim().equals("0.") && rankList != null && !rankList.isEmpty() && new NumberFormat().makePlaneNum(amountConstantPayment.getText().toString().trim()) != 0 && Double.parseDouble(interestConstantPayment.getText().toString().trim()) != 0) {
            // Enabled only when the amount text is not "0" and parses to non-zero, the interest
            // text is neither "0.0" nor "0." and parses to non-zero, and the slot has at least one
            // rank. The result is also stored as cpok with the slot number appended.
            calculate.setEnabled(true);
            sharedPrefs.edit().putBoolean(PARAMETER6+id[0], true).apply();
        } else {
            calculate.setEnabled(false);
            sharedPrefs.edit().putBoolean(PARAMETER6+id[0], false).apply();
        }

        //EditTextの内容が変更された時
        amountConstantPayment.addTextChangedListener(amountWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }
            @Override
            public void afterTextChanged(Editable s) {
                // Every change is saved at once under the active slot, so a switch or pause never
                // loses it. The test below repeats the onStart condition, using the new text in
                // place of the field text.
                sharedPrefs.edit().putString(PARAMETER+id[0], s.toString()).apply();//金額を保存
                if (!s.toString().equals("0") && !interestConstantPayment.getText().toString().trim().equals("0.0") && rankList != null && !rankList.isEmpty() && new NumberFormat().makePlaneNum(s.toString()) != 0 && Double.parseDouble(interestConstantPayment.getText().toString().trim()) != 0) {
                    calculate.setEnabled(true);
                    sharedPrefs.edit().putBoolean(PARAMETER6+id[0], true).apply();
                } else {
                    calculate.setEnabled(false);
                    sharedPrefs.edit().putBoolean(PARAMETER6+id[0], false).apply();
                }
            }
        } );
        interestConstantPayment.addTextChangedListener(interestWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Saved the same way as the amount. "0." is also rejected, because that is the
                // text the "." key leaves on a field that held "0.0".
                sharedPrefs.edit().putString(PARAMETER2+id[0], s.toString()).apply();//利子を保存
                if (!s.toString().equals("0.0") && !s.toString().equals("0.") && !amountConstantPayment.getText().toString().trim().equals("0") && rankList != null && !rankList.isEmpty() && new NumberFormat().makePlaneNum(amountConstantPayment.getText().toString().trim()) != 0 && Double.parseDouble(s.toString()) != 0) {
                    calculate.setEnabled(true);
                    sharedPrefs.edit().putBoolean(PARAMETER6 + id[0], true).apply();
                } else {
                    calculate.setEnabled(false);
                    sharedPrefs.edit().putBoolean(PARAMETER6 + id[0], false).apply();
                }

            }
        } );

        calculate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // makePlaneNum turns the amount field's displayed text into an int, the same
                // conversion the enable checks use.
                int amount = new NumberFormat().makePlaneNum(amountConstantPayment.getText().toString().trim());//支払い金額
                // The field holds an annual percentage, so 1.5 becomes 0.015; ConstantPaymentClass
                // divides it by 12 for each month's interest.
                double interest = Double.parseDouble(interestConstantPayment.getText().toString().trim())/ 100;//年利
                // This runs only while the button is enabled, which requires a non-empty rankList,
                // so element 0 exists. ConstantPaymentClass uses this value only when the
                // converted list is empty.
                int pay = rankList.get(0).getMoneyForPay();//一定の支払い金額の場合この変数が使用される。
                // The current month becomes row 0 of the schedule, and ConstantPaymentClass
                // advances this calendar by one month per payment.
                Calendar calendar = Calendar.getInstance();
                ConvertToList convertToList = new ConvertToList();
                // ConstantPaymentClass reads each converted entry as a remaining-balance threshold
                // at index 0 and, at index 1, the monthly payment that applies from that balance.
                List<List<Integer>> paymentRanks = convertToList.convert(rankList);
                ConstantPaymentClass constantPaymentClass = new ConstantPaymentClass(amount,pay,interest,calendar,paymentRanks);//インスタンス
                List<List<Integer>> eachTimes = constantPaymentClass.eachTimes;
                // eachTimes is null when no schedule could be built. Either countTimes returned 0,
                // for example because interest reached the payment or more than 1200 payments were
                // needed, or one month's interest exceeded its payment.
                if (eachTimes == null) {//支払い額が利子を下回る場合
                    Toast.makeText(getApplicationContext(), "支払い額が利子を下回っています", Toast.LENGTH_LONG).show();
                } else {
                    sharedPrefs.edit().putInt(PARAMETER8+String.valueOf(id[0]), constantPaymentClass.getTotalInterest()).apply();//全利息の保存
                    // Total cost is total interest plus the borrowed amount; for example, 2,500 of
                    // interest on 100,000 gives 102,500.
                    sharedPrefs.edit().putInt(PARAMETER9+String.valueOf(id[0]), constantPaymentClass.getTotalInterest() + constantPaymentClass.amount).apply();//全支払い費用(元金＋利息)
                    String json = new Gson().toJson(eachTimes);//リストをjsonにする
                    // The schedule rows, six ints each, are stored under the slot's own key, so
                    // each slot keeps its own last result.
                    sharedPrefs.edit().putString(PARAMETER7+String.valueOf(id[0]), json).apply();//計算結果を保存
                    Intent intent = new Intent(ConstantPayment.this, ShowResult.class);//画面遷移
                    intent.putExtra("course", 1);//種類の伝達
                    intent.putExtra("id", id[0]);//1~4の情報を伝達
                    startActivity(intent);
                }
            }
        } );
        addRate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // When the user comes back here, onStart runs again, and restoreList reloads the
                // active slot's saved list and fields.
                Intent intent = new Intent(ConstantPayment.this, Add_Rate.class);
                startActivity(intent);
            }
        });
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Saves the active slot's fields, list and checkbox on every pause, so the restore in
        // onStart sees the latest values. Nothing is saved when no button is checked.
        switch (radioGroup.getCheckedRadioButtonId()) {
            case R.id.cpr1:
                saveString("1");
                break;
            case R.id.cpr2:
                saveString("2");
                break;
            case R.id.cpr3:
                saveString("3");
                break;
            case R.id.cpr4:
                saveString("4");
                break;
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // onStart adds the watchers again with the slot it restores, so these, holding this
        // start's slot, must not stay to save another slot's values under it.
        amountConstantPayment.removeTextChangedListener(amountWatcher);
        interestConstantPayment.removeTextChangedListener(interestWatcher);
    }

    @Override
    public void onButtonClicked(String value) {
        // Keypad input works on whichever field has focus: "C" clears it, "BS" deletes one
        // character, "ZT" appends two zeros, "." adds a decimal point, and any other value is
        // appended as a digit.
        switch (value) {
            case"C":
                if (amountConstantPayment.hasFocus()) {
                    // Resetting to the default texts makes the text watchers disable the calculate
                    // button.
                    amountConstantPayment.setText("0");
                }
                if (interestConstantPayment.hasFocus()) {
                    interestConstantPayment.setText("0.0");
                }
                break;
            case "BS"://一文字消す
                if (amountConstantPayment.hasFocus()) {
                    String s = amountConstantPayment.getText().toString();
                    if (s.length() != 0) {
                        // The last digit is dropped numerically: 12345 becomes 1234, and a single
                        // digit becomes 0. The number is then formatted again for display.
                        int j = new NumberFormat().makePlaneNum(s) / 10;
                        amountConstantPayment.setText(new NumberFormat().makeNumberFromNumber(j));
                    }
                } else if (interestConstantPayment.hasFocus()) {
                    // Removes the last character and falls back to "0.0" when nothing would
                    // remain: "3.5" becomes "3.", and "3" becomes "0.0".
                    interestConstantPayment.setText(interestConstantPayment.getText().toString().substring(0, interestConstantPayment.getText().toString().length() - 1).length() != 0 ? interestConstantPayment.getText().toString().substring(0, interestConstantPayment.getText().toString().length() - 1) : "0.0");
                }
                break;
            case "ZT":
                if (amountConstantPayment.hasFocus()) {
                    if (!amountConstantPayment.getText().toString().equals("0")) {
                        // The amount is multiplied by 100 and formatted again, so 1234 becomes
                        // 123400, stopping at the int limit as the digit keys' makeNumber does; a
                        // field showing "0" is left unchanged.
                        int i = (int) Math.min(new NumberFormat().makePlaneNum(amountConstantPayment.getText().toString()) * 100L, Integer.MAX_VALUE);
                        amountConstantPayment.setText(new NumberFormat().makeNumberFromNumber(i));
                    }
                } else if (interestConstantPayment.hasFocus()) {
                    // The interest text simply gets "00" appended, so "0.0" becomes "0.000".
                    interestConstantPayment.setText(interestConstantPayment.getText().toString()+"00");
                }
                break;
            case ".":
                if (interestConstantPayment.hasFocus()) {
                    // On the default "0.0" the point key leaves "0.", so the next digit gives
                    // "0.5". Otherwise a point is added only if the text has none, which keeps at
                    // most one point in the field.
                    if (interestConstantPayment.getText().toString().trim().equals("0.0")) {
                        interestConstantPayment.setText("0.");
                    } else {
                        if (!interestConstantPayment.getText().toString().trim().contains(".")) {
                            interestConstantPayment.setText(interestConstantPayment.getText().toString().trim() + ".");
                        }
                    }
                }
                break;
            default:
                // Both fields are checked in turn, but only one view can hold focus at a time, so
                // at most one of them is edited.
                if (amountConstantPayment.hasFocus()) {
                    // The default "0" is replaced rather than extended, so pressing 5 gives "5",
                    // not "05"; longer amounts are rebuilt through makeNumber.
                    if (amountConstantPayment.getText().toString().trim().equals("0")) {
                        amountConstantPayment.setText(value);
                    } else {
                        amountConstantPayment.setText(new NumberFormat().makeNumber(amountConstantPayment.getText().toString().trim()+value));
                    }
                }
                if (interestConstantPayment.hasFocus()) {
                    // Likewise, "0.0" is replaced by the digit, so pressing 7 gives "7".
                    if (interestConstantPayment.getText().toString().trim().equals("0.0")) {
                        interestConstantPayment.setText(value);
                    } else {
                        interestConstantPayment.setText(interestConstantPayment.getText().toString().trim()+value);
                    }
                }
                break;
        }
    }
    /**
     * Loads slot ID into the views: first the rank list from JSON, then the amount, interest and
     * checkbox. When nothing is saved, these default to "0", "0.0" and false.
     */
    public void restoreList(String ID) {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        Gson gson = new Gson();
        String restoredListJson  = sharedPreferences.getString(PARAMETER5+ID, "");
        Type listType = new TypeToken<List<PaymentRank>>(){}.getType();
        // A missing key gives an empty string, which Gson turns into null. Both null and an empty
        // list end in a fresh empty ArrayList below, so rankList is never null after this method.
        rankList  = gson.fromJson(restoredListJson, listType);
        ListView lv1 = findViewById(R.id.cplv1);

        if (rankList != null && ! rankList.isEmpty()) {
            CustomAdapter customAdapter = new CustomAdapter(getBaseContext(), 0, rankList);
            lv1.setAdapter(customAdapter);
        } else {
            rankList = new ArrayList<>();
            CustomAdapter customAdapter = new CustomAdapter(getBaseContext(), 0, rankList);
            lv1.setAdapter(customAdapter);
        }
        // These setText calls fire the text watchers once those are attached. In the radio
        // listener id[0] already names the new slot, so the watchers save the loaded values back
        // under that same slot.
        amountConstantPayment.setText(sharedPreferences.getString(PARAMETER+ID,"0"));
        interestConstantPayment.setText(sharedPreferences.getString(PARAMETER2+ID,"0.0"));
        cpCheck.setChecked(sharedPreferences.getBoolean(PARAMETER4+ID,false));
    }
    /**
     * Writes the views and rankList under slot ID and also records ID as the last active slot;
     * each value is applied as its own edit.
     */
    public void saveString(String ID) {//入力内容を保存する
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        sharedPreferences.edit().putString(PARAMETER + ID, amountConstantPayment.getText().toString().trim()).apply();
        sharedPreferences.edit().putString(PARAMETER2 + ID, interestConstantPayment.getText().toString().trim()).apply();
        Gson gson = new Gson();
        String listJson = gson.toJson(rankList);
        sharedPreferences.edit().putString(PARAMETER5 + ID,listJson).apply();
        sharedPreferences.edit().putInt(PARAMETER3, Integer.parseInt(ID)).apply();
        sharedPreferences.edit().putBoolean(PARAMETER4+ID,cpCheck.isChecked()).apply();

    }
    private void findViews() {
        cpCheck = findViewById(R.id.cpCheck);
        radioGroup = findViewById(R.id.cprg);
        calculate = findViewById(R.id.cpCalculate);
        addRate = findViewById(R.id.add1);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                Intent intent = new Intent(this, MainActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                        | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                finish();
                return false;
        }
        return super.onKeyDown(keyCode, event);
    }

}
