/*
 * Edits up to three entries, each a year (1 to 35), a month (1 to 12) and a whole-number amount,
 * and keeps them in the default SharedPreferences under keys suffixed with the integer "id" extra,
 * so each launching screen has its own set. onStart looks up the views, fills the spinners, blocks
 * the soft keyboard, restores stored values and wires the listeners, and OK and onPause write the
 * values back. Amounts are typed only through onButtonClicked, which edits whichever of the three
 * amount fields holds focus, so focus is the state that links the touch listeners to the keypad.
 * Spinner listeners keep each later entry's year and month no earlier than the month after the
 * entry before it. OK, Cancel and Back all return to PIevenMortgage2.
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
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;

import layout.OnButtonClickedListener;

/**
 * Implements OnButtonClickedListener so that amounts arrive as key strings in onButtonClicked
 * instead of through the soft keyboard.
 */
public class KuriageSetting extends AppCompatActivity implements OnButtonClickedListener{
    /**
     * Taken from the Intent's "id" extra, defaulting to 1, and appended as text to every
     * preference key, so with id 1 the first year is stored under "kariage_year1".
     */
    private int id;
    private Button ok;
    private Button cancel;
    private Button clear;
    private Spinner year;
    private Spinner month;
    private EditText number;
    private Spinner year2;
    private Spinner month2;
    private EditText number2;
    private Spinner year3;
    private Spinner month3;
    private EditText number3;
    /**
     * Only the selected position is read and stored, never the displayed value, so position 0
     * stands for year 1 and position 34 for year 35.
     */
    private Integer[] spinnerItems = {1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 15, 16, 17, 18, 19, 20, 21, 22, 23, 24, 25, 26, 27, 28, 29, 30, 31, 32, 33, 34, 35};
    /**
     * Month position is the month minus one, which lets the listeners combine it with the year
     * position as year position × 12 + month position.
     */
    private Integer[] spinnerItems2 = {1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12};//一
    private Integer[] spinnerItems3 = {1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 15, 16, 17, 18, 19, 20, 21, 22, 23, 24, 25, 26, 27, 28, 29, 30, 31, 32, 33, 34, 35};
    private Integer[] spinnerItems4 = {1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12};//二
    private Integer[] spinnerItems5 = {1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 15, 16, 17, 18, 19, 20, 21, 22, 23, 24, 25, 26, 27, 28, 29, 30, 31, 32, 33, 34, 35};
    private Integer[] spinnerItems6 = {1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12};//三
    /**
     * Zero-based absolute month (year position × 12 + month position) plus one for the first
     * entry, i.e. the earliest month the second entry may sit at; written and read only inside the
     * first entry's two listeners.
     */
    private int firstMonth = 0;
    /**
     * Same rule one step later: the earliest absolute month the third entry may sit at, derived
     * from the second entry.
     */
    private int secondMonth = 0;
    /** Set by Cancel, so onPause leaves the stored values as they were. */
    private boolean cancelled = false;
    /**
     * Key prefixes; each is joined with the id string when saving and restoring, so both methods
     * must use the same prefix for the same view.
     */
    public static final String PARAMETER1 = "kariage_year";
    public static final String PARAMETER2 = "kariage_month";
    public static final String PARAMETER3 = "kariage_number";
    public static final String PARAMETER4 = "kariage_year2";
    public static final String PARAMETER5 = "kariage_month2";
    public static final String PARAMETER6 = "kariage_number2";
    public static final String PARAMETER7 = "kariage_year3";
    public static final String PARAMETER8 = "kariage_month3";
    public static final String PARAMETER9 = "kariage_number3";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Only the layout is set here; the views are looked up and configured in onStart.
        setContentView(R.layout.activity_kuriage_setting);
    }

    @Override
    protected void onStart() {
        super.onStart();

        // Must run first, since every view field stays null until it assigns them; onStart runs
        // each time the screen becomes visible, so lookup, adapters, listeners and restoring all
        // repeat then.
        findViews();

        //　画面を区別するためにIDをもらう
        id = getIntent().getIntExtra("id", 1);

        //　リストを用意してアダプターに渡す
        ArrayAdapter<Integer> adapter = new ArrayAdapter<>(getBaseContext(), android.R.layout.simple_spinner_item, spinnerItems);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_item);
        // Each spinner gets its own adapter over its own array, and the drop-down rows reuse the
        // same simple item layout as the closed spinner.
        year.setAdapter(adapter);
        ArrayAdapter<Integer> adapter2 = new ArrayAdapter<>(getBaseContext(), android.R.layout.simple_spinner_item, spinnerItems2);
        adapter2.setDropDownViewResource(android.R.layout.simple_spinner_item);
        month.setAdapter(adapter2);
        ArrayAdapter<Integer> adapter3 = new ArrayAdapter<>(getBaseContext(), android.R.layout.simple_spinner_item, spinnerItems3);
        adapter3.setDropDownViewResource(android.R.layout.simple_spinner_item);
        year2.setAdapter(adapter3);
        ArrayAdapter<Integer> adapter4 = new ArrayAdapter<>(getBaseContext(), android.R.layout.simple_spinner_item, spinnerItems4);
        adapter4.setDropDownViewResource(android.R.layout.simple_spinner_item);
        month2.setAdapter(adapter4);
        ArrayAdapter<Integer> adapter5 = new ArrayAdapter<>(getBaseContext(), android.R.layout.simple_spinner_item, spinnerItems5);
        adapter5.setDropDownViewResource(android.R.layout.simple_spinner_item);
        year3.setAdapter(adapter5);
        ArrayAdapter<Integer> adapter6 = new ArrayAdapter<>(getBaseContext(), android.R.layout.simple_spinner_item, spinnerItems6);
        adapter6.setDropDownViewResource(android.R.layout.simple_spinner_item);
        month3.setAdapter(adapter6);

        //EditTextタップ時にフォーカスだけを当て、ソフトキーボードは隠す
        number.setFocusable(true);
        number.setCursorVisible(false);
        // Width is in pixels and text is right-aligned, so the digit appended by the keypad always
        // appears at the right edge.
        number.setWidth(200);
        number.setGravity(Gravity.RIGHT);
        // Tapping only moves focus: the input method is hidden and focus requested, and
        // onButtonClicked later uses hasFocus to decide which amount field a key press edits.
        number.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(v.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                v.requestFocus();
                // Returning true consumes the touch, so the EditText's own touch handling, which
                // would show the keyboard or move the cursor, never runs.
                return true;
            }
        });

        //EditTextタップ時にフォーカスだけを当て、ソフトキーボードは隠す
        number2.setFocusable(true);
        number2.setCursorVisible(false);
        number2.setWidth(200);
        number2.setGravity(Gravity.RIGHT);
        number2.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(v.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                v.requestFocus();
                return true;
            }
        });

        //EditTextタップ時にフォーカスだけを当て、ソフトキーボードは隠す
        number3.setFocusable(true);
        number3.setCursorVisible(false);
        number3.setWidth(200);
        number3.setGravity(Gravity.RIGHT);
        number3.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(v.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                v.requestFocus();
                return true;
            }
        });

        //　パラメータを復元
        restoreParameters(id);

        //　入力を保存して元の画面に戻る
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //　入力されたデータを保存して
                saveParameters(id);
                //　戻る
                Intent intent = new Intent(KuriageSetting.this, PIevenMortgage2.class);
                // saveParameters has already run, so the values are stored before PIevenMortgage2
                // starts; with FLAG_ACTIVITY_CLEAR_TOP, if that activity is already in the task,
                // the activities above it are finished and it is brought forward instead of a new
                // copy being stacked.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
            }
        });

        //　キャンセルする
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //　何もせずに戻る
                Intent intent = new Intent(KuriageSetting.this, PIevenMortgage2.class);
                // Returns with the same flags as OK but without saving: onPause skips
                // saveParameters once cancelled is set.
                cancelled = true;
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
            }
        });

        // Resets only what is on screen; nothing is written until OK or onPause calls
        // saveParameters.
        clear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clearParameters();
            }
        });

        //　後のスピナーの時期が前のスピナーの時期以前なら、前のスピナーの翌月に合わせる

        //　１つめの月のスピナーを動かす
        month.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Example: year position 2 (year 3) and month position 4 (month 5) give 2 × 12 + 4
                // = 28, plus one is 29; a second entry at year position 1, month position 0 is
                // absolute 12, and 12 < 29, so it moves to year position 29 / 12 = 2 and month
                // position 29 % 12 = 5, i.e. year 3, month 6.
                firstMonth = (year.getSelectedItemPosition() * 12) + position;
                firstMonth += 1;

                int planeMonth = month2.getSelectedItemPosition() + (year2.getSelectedItemPosition() * 12);
                // Only a strictly earlier second entry is moved; one already at or after
                // firstMonth is left as chosen.
                if (planeMonth < firstMonth && firstMonth / 12 < year2.getCount()) {
                    // Changing year2 and month2 here fires their own listeners, which apply the
                    // same rule to the third entry, so one change to the first entry can push both
                    // later entries forward.
                    year2.setSelection(firstMonth / 12);
                    month2.setSelection(firstMonth % 12);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        //　１つめの年のスピナーを動かす
        year.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Mirrors the month listener, except the year comes from the new position and the
                // month from the month spinner's current selection.
                firstMonth = (position * 12) + month.getSelectedItemPosition();
                firstMonth += 1;

                int planeMonth = month2.getSelectedItemPosition() + (year2.getSelectedItemPosition() * 12);
                if (planeMonth < firstMonth && firstMonth / 12 < year2.getCount()) {
                    year2.setSelection(firstMonth / 12);
                    month2.setSelection(firstMonth % 12);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        month2.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Same calculation as for the first entry, one step later: year2 position × 12 +
                // month2 position + 1 is the earliest month the third entry may sit at.
                secondMonth = (year2.getSelectedItemPosition() * 12) + position;
                secondMonth += 1;

                int planeMonth = month3.getSelectedItemPosition() + (year3.getSelectedItemPosition() * 12);
                // Equal months are allowed here too; only an earlier third entry is moved, and
                // nothing after it needs adjusting.
                if (planeMonth < secondMonth && secondMonth / 12 < year3.getCount()) {
                    year3.setSelection(secondMonth / 12);
                    month3.setSelection(secondMonth % 12);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });


        year2.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Mirrors the month2 listener, with the year from the new position and the month
                // from month2's current selection.
                secondMonth = (position * 12) + month2.getSelectedItemPosition();
                secondMonth += 1;

                int planeMonth = month3.getSelectedItemPosition() + (year3.getSelectedItemPosition() * 12);
                if (planeMonth < secondMonth && secondMonth / 12 < year3.getCount()) {
                    year3.setSelection(secondMonth / 12);
                    month3.setSelection(secondMonth % 12);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });


    }

    private void findViews() {
        // The casts assume each id names a view of that type in the layout set in onCreate.
        ok = (Button) findViewById(R.id.kuriageOK);
        cancel = (Button) findViewById(R.id.kuriageCancel);
        clear = (Button) findViewById(R.id.kuriageClear);
        year = (Spinner) findViewById(R.id.kuriageYear);
        month = (Spinner) findViewById(R.id.kuriageMonth);
        number = (EditText) findViewById(R.id.kuriageNumber);
        year2 = (Spinner) findViewById(R.id.kuriageYear2);
        month2 = (Spinner) findViewById(R.id.kuriageMonth2);
        number2 = (EditText) findViewById(R.id.kuriageNumber2);
        year3 = (Spinner) findViewById(R.id.kuriageYear3);
        month3 = (Spinner) findViewById(R.id.kuriageMonth3);
        number3 = (EditText) findViewById(R.id.kuriageNumber3);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Saving on every pause keeps the current values whenever this screen is left or covered,
        // not only when OK is pressed; Cancel leaves them unsaved.
        if (!cancelled) saveParameters(id);
    }

    //　キーボードのボタンを取得する
    @Override
    public void onButtonClicked(String str) {
        // Each case edits only the first focused field in the order number, number2, number3; if
        // none of them has focus the key press changes nothing.
        switch (str) {
            //　１文字消す
            case "BS":
                //　何もないところで叩かれても困るので、数字が一個もないときは何もしない
                if (number.hasFocus()) {
                    String sum = number.getText().toString();
                    // An empty field is left as it is; otherwise integer division drops the last
                    // digit, e.g. 12345 becomes 1234 and a single digit 7 becomes 0, and the
                    // result is formatted again by makeNumberFromNumber.
                    if (sum.length() != 0) {
                        //　１０で割って最後の桁を消す
                        int planeNum = new NumberFormat().makePlaneNum(sum) / 10;
                        //　カンマを入れ直す
                        sum = new NumberFormat().makeNumberFromNumber(planeNum);
                        number.setText(sum);
                    }
                } else if (number2.hasFocus()) {
                    String sum = number2.getText().toString();
                    if (sum.length() != 0) {
                        //　１０で割って最後の桁を消す
                        int planeNum = new NumberFormat().makePlaneNum(sum) / 10;
                        //　カンマを入れ直す
                        sum = new NumberFormat().makeNumberFromNumber(planeNum);
                        number2.setText(sum);
                    }
                } else if (number3.hasFocus()) {
                    String sum = number3.getText().toString();
                    if (sum.length() != 0) {
                        //　１０で割って最後の桁を消す
                        int planeNum = new NumberFormat().makePlaneNum(sum) / 10;
                        //　カンマを入れ直す
                        sum = new NumberFormat().makeNumberFromNumber(planeNum);
                        number3.setText(sum);
                    }
                }
                break;
            //　いっぺんに全部消す
            case "C":
                if (number.hasFocus()) {
                    // "0" is the empty state that the digit and "ZT" cases test for, so clearing
                    // writes "0" rather than an empty string.
                    number.setText("0");
                } else if (number2.hasFocus()) {
                    number2.setText("0");
                } else if (number3.hasFocus()) {
                    number3.setText("0");
                }
                break;
            //　いっぺんに００足す
            case "ZT":
                //　０のときは何もしない
                if (number.hasFocus()) {
                    // Appends two zeros by multiplying, e.g. 12 becomes 1200; the exact text "0"
                    // is skipped because it would stay 0 anyway.
                    if (!number.getText().toString().equals("0")) {
                        int planeNum = (int) Math.min(new NumberFormat().makePlaneNum(number.getText().toString()) * 100L, Integer.MAX_VALUE);
                        String num = new NumberFormat().makeNumberFromNumber(planeNum);
                        number.setText(num);
                    }
                } else if (number2.hasFocus()) {
                    if (!number2.getText().toString().equals("0")) {
                        int planeNum = (int) Math.min(new NumberFormat().makePlaneNum(number2.getText().toString()) * 100L, Integer.MAX_VALUE);
                        String num = new NumberFormat().makeNumberFromNumber(planeNum);
                        number2.setText(num);
                    }
                } else if (number3.hasFocus()) {
                    if (!number3.getText().toString().equals("0")) {
                        int planeNum = (int) Math.min(new NumberFormat().makePlaneNum(number3.getText().toString()) * 100L, Integer.MAX_VALUE);
                        String num = new NumberFormat().makeNumberFromNumber(planeNum);
                        number3.setText(num);
                    }
                }
                break;
            //　小数点
            case ".":
                //　小数点は何もしない
                break;
            // Any key string not matched above is taken as a digit and appended to the focused
            // field.
            default:
                //　数字のとき
                if (number.hasFocus()) {
                    // A field showing only "0" is replaced by the digit, so pressing 5 gives "5"
                    // rather than "05".
                    if (number.getText().toString().trim().equals("0")) {
                        //　いぜんの数字が０なら
                        number.setText(str);
                    } else {
                        //　末尾に数字を足す
                        String sum = number.getText().toString().trim() + str;
                        //　NumberFormatで整える
                        sum = new NumberFormat().makeNumber(sum);
                        number.setText(sum);
                    }
                } else if (number2.hasFocus()) {
                    if (number2.getText().toString().trim().equals("0")) {
                        number2.setText(str);
                    } else {
                        String sum = number2.getText().toString().trim() + str;
                        sum = new NumberFormat().makeNumber(sum);
                        number2.setText(sum);
                    }
                } else if (number3.hasFocus()) {
                    if (number3.getText().toString().trim().equals("0")) {
                        number3.setText(str);
                    } else {
                        String sum = number3.getText().toString().trim() + str;
                        sum = new NumberFormat().makeNumber(sum);
                        number3.setText(sum);
                    }
                }
                break;

        }
    }

    //　SharedPreferenceにパラメーターを保存
    private void saveParameters(int id) {
        // Spinner positions are stored rather than displayed values, and amounts as plain ints
        // parsed by makePlaneNum; each value uses its own editor and apply(), which writes to disk
        // asynchronously.
        String sId = String.valueOf(id);
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
        // Key is prefix plus id, e.g. PARAMETER1 with id 1 gives "kariage_year1";
        // restoreParameters must build the same keys for the same views.
        prefs.edit().putInt(PARAMETER1 + sId, year.getSelectedItemPosition()).apply();
        prefs.edit().putInt(PARAMETER2 + sId, month.getSelectedItemPosition()).apply();
        prefs.edit().putInt(PARAMETER3 + sId, new NumberFormat().makePlaneNum(number.getText().toString())).apply();
        prefs.edit().putInt(PARAMETER4 + sId, year2.getSelectedItemPosition()).apply();
        prefs.edit().putInt(PARAMETER5 + sId, month2.getSelectedItemPosition()).apply();
        prefs.edit().putInt(PARAMETER6 + sId, new NumberFormat().makePlaneNum(number2.getText().toString())).apply();
        prefs.edit().putInt(PARAMETER7 + sId, year3.getSelectedItemPosition()).apply();
        prefs.edit().putInt(PARAMETER8 + sId, month3.getSelectedItemPosition()).apply();
        prefs.edit().putInt(PARAMETER9 + sId, new NumberFormat().makePlaneNum(number3.getText().toString())).apply();
    }

    //　SharedPreferenceからパラメーターを復元
    private void restoreParameters(int id) {
        String sId = String.valueOf(id);
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
        // A key never saved falls back to 0, so an unsaved id shows year 1, month 1 and an amount
        // of 0 for every entry.
        year.setSelection(prefs.getInt(PARAMETER1 + sId, 0));
        month.setSelection(prefs.getInt(PARAMETER2 + sId, 0));
        // The stored amount is a plain int, so it is formatted again by makeNumberFromNumber
        // before it is put back in the field.
        String num = new NumberFormat().makeNumberFromNumber(prefs.getInt(PARAMETER3 + sId, 0));
        number.setText(num);
        year2.setSelection(prefs.getInt(PARAMETER4 + sId, 0));
        month2.setSelection(prefs.getInt(PARAMETER5 + sId, 0));
        String num2 = new NumberFormat().makeNumberFromNumber(prefs.getInt(PARAMETER6 + sId, 0));
        number2.setText(num2);
        year3.setSelection(prefs.getInt(PARAMETER7 + sId, 0));
        month3.setSelection(prefs.getInt(PARAMETER8 + sId, 0));
        String num3 = new NumberFormat().makeNumberFromNumber(prefs.getInt(PARAMETER9 + sId, 0));
        number3.setText(num3);
    }

    //　初期化
    private void clearParameters() {
        // Position 0 is year 1 and month 1, matching the defaults that restoreParameters uses for
        // keys never saved.
        year.setSelection(0);
        month.setSelection(0);
        number.setText("0");
        year2.setSelection(0);
        month2.setSelection(0);
        number2.setText("0");
        year3.setSelection(0);
        month3.setSelection(0);
        number3.setText("0");
    }

    //　戻るボタンのときは元の画面に戻る
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        switch (keyCode) {
            // Back is handled here instead of by the default handling: it starts PIevenMortgage2
            // with the same flags as OK and Cancel, then finishes this activity explicitly.
            case KeyEvent.KEYCODE_BACK:
                Intent intent = new Intent(KuriageSetting.this, PIevenMortgage2.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                finish();
                // Returning here skips super.onKeyDown for Back, so the default Back handling
                // never runs for this key.
                return false;
        }
        // Every key other than Back gets the default handling.
        return super.onKeyDown(keyCode, event);
    }
}
