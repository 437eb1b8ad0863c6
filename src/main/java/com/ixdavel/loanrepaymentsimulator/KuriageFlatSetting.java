/*
 * Lets the user enter three dated amounts, each a year from 1 to 35, a month and a whole number,
 * and keeps them in the default SharedPreferences under keys ending in the id passed by the
 * calling Intent. onStart finds the views, fills the spinners, blocks the soft keyboard, restores
 * stored entries and wires the buttons and spinner listeners. Amounts are then typed through
 * onButtonClicked, which edits whichever amount field has focus. Spinner listeners keep each later
 * entry at least one month after the one before it, sharing the firstMonth and secondMonth fields.
 * Entries are written on OK and on every pause unless Cancel was pressed, and OK, Cancel and Back
 * all return to FlatBaseMoneyMortgage2.
 */
package com.ixdavel.loanrepaymentsimulator;

import android.content.Context;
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
 * Implements OnButtonClickedListener so that button codes such as digits, "C", "BS" and "ZT"
 * arrive at onButtonClicked, which edits the focused amount field in place of the soft keyboard.
 */
public class KuriageFlatSetting extends AppCompatActivity implements OnButtonClickedListener {

    /**
     * Key prefixes for the three entries, in year, month, amount order; saveParameters and
     * restoreParameters append the id, so with id 1 the first year position is stored under
     * kariage_flat_year1, and each id keeps its own set.
     */
    public static final String PARAMETER1 = "kariage_flat_year";
    public static final String PARAMETER2 = "kariage_flat_month";
    public static final String PARAMETER3 = "kariage_flat_kariageNumber";
    public static final String PARAMETER4 = "kariage_flat_year2";
    public static final String PARAMETER5 = "kariage_flat_month2";
    public static final String PARAMETER6 = "kariage_flat_kariageNumber2";
    public static final String PARAMETER7 = "kariage_flat_year3";
    public static final String PARAMETER8 = "kariage_flat_month3";
    public static final String PARAMETER9 = "kariage_flat_kariageNumber3";

    private Button kariageOk, kariageCancel, kariageClear;
    private Spinner kariageYear, kariageMonth, kariageYear2, kariageMonth2, kariageYear3, kariageMonth3;
    private EditText kariageNumber, kariageNumber2, kariageNumber3;
    /**
     * Year choices 1 to 35 and month choices 1 to 12 for each entry; only spinner positions are
     * stored and compared, so position 0 means year 1 or month 1.
     */
    private Integer[] spinnerItems = {1,2,3,4,5,6,7,8,9,10,11,12,13,14,15,16,17,18,19,20,21,22,23,24,25,26,27,28,29,30,31,32,33,34,35};
    private Integer[] spinnerItems2 = {1,2,3,4,5,6,7,8,9,10,11,12};
    private Integer[] spinnerItems3 = {1,2,3,4,5,6,7,8,9,10,11,12,13,14,15,16,17,18,19,20,21,22,23,24,25,26,27,28,29,30,31,32,33,34,35};
    private Integer[] spinnerItems4 = {1,2,3,4,5,6,7,8,9,10,11,12};
    private Integer[] spinnerItems5 = {1,2,3,4,5,6,7,8,9,10,11,12,13,14,15,16,17,18,19,20,21,22,23,24,25,26,27,28,29,30,31,32,33,34,35};
    private Integer[] spinnerItems6 = {1,2,3,4,5,6,7,8,9,10,11,12};
    /**
     * firstMonth and secondMonth hold the zero-based month count just after the first and second
     * entries; the spinner listeners rewrite them and are the only code that reads them.
     */
    private int firstMonth=0;
    private int secondMonth=0;

    /**
     * Selects which stored set of entries this screen edits; read from the "id" extra in onStart,
     * 1 when the extra is absent.
     */
    private int id;
    /** Set by Cancel, so onPause leaves the stored values as they were. */
    private boolean cancelled = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Only the layout is set here; lookups, adapters, listeners and the restore run in
        // onStart, so they repeat each time the screen becomes visible again, and the restore then
        // reloads what onPause saved.
        setContentView(R.layout.activity_kuriage_flat_setting);
    }

    @Override
    protected void onStart() {
        super.onStart();

        // findViews must run first, since every later step in onStart uses the fields it fills.
        findViews();

        id = getIntent().getIntExtra("id",1);

        // Each spinner gets its own adapter over its own array, with the plain item layout used
        // for the drop-down list as well.
        ArrayAdapter<Integer> adapter = new ArrayAdapter<>(getBaseContext(), android.R.layout.simple_spinner_item, spinnerItems);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_item);
        kariageYear.setAdapter(adapter);

        ArrayAdapter<Integer> adapter2 = new ArrayAdapter<>(getBaseContext(), android.R.layout.simple_spinner_item, spinnerItems2);
        adapter2.setDropDownViewResource(android.R.layout.simple_spinner_item);
        kariageMonth.setAdapter(adapter2);

        ArrayAdapter<Integer> adapter3 = new ArrayAdapter<>(getBaseContext(), android.R.layout.simple_spinner_item, spinnerItems3);
        adapter3.setDropDownViewResource(android.R.layout.simple_spinner_item);
        kariageYear2.setAdapter(adapter3);

        ArrayAdapter<Integer> adapter4 = new ArrayAdapter<>(getBaseContext(), android.R.layout.simple_spinner_item, spinnerItems4);
        adapter4.setDropDownViewResource(android.R.layout.simple_spinner_item);
        kariageMonth2.setAdapter(adapter4);

        ArrayAdapter<Integer> adapter5 = new ArrayAdapter<>(getBaseContext(), android.R.layout.simple_spinner_item, spinnerItems5);
        adapter5.setDropDownViewResource(android.R.layout.simple_spinner_item);
        kariageYear3.setAdapter(adapter5);

        ArrayAdapter<Integer> adapter6 = new ArrayAdapter<>(getBaseContext(), android.R.layout.simple_spinner_item, spinnerItems6);
        adapter6.setDropDownViewResource(android.R.layout.simple_spinner_item);
        kariageMonth3.setAdapter(adapter6);

        //ソフトウェアキーボードの出現を抑止する。
        kariageNumber.setFocusable(true);
        kariageNumber.setCursorVisible(false);
        kariageNumber.setWidth(200);
        kariageNumber.setGravity(Gravity.RIGHT);
        // Returning true consumes the touch, so the EditText's own handling, which would place the
        // cursor and may open the keyboard, never runs; the handler instead hides any keyboard and
        // gives the field focus, which is what onButtonClicked checks to choose its target.
        kariageNumber.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                InputMethodManager inputMethodManager=(InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
                inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                view.requestFocus();
                return true;
            }
        });

        kariageNumber2.setFocusable(true);
        kariageNumber2.setCursorVisible(false);
        kariageNumber2.setWidth(200);
        kariageNumber2.setGravity(Gravity.RIGHT);
        // Same touch handling for the second amount field.
        kariageNumber2.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                InputMethodManager inputMethodManager=(InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
                inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                view.requestFocus();
                return true;
            }
        });

        kariageNumber3.setFocusable(true);
        kariageNumber3.setCursorVisible(false);
        kariageNumber3.setWidth(200);
        kariageNumber3.setGravity(Gravity.RIGHT);
        // Same touch handling for the third amount field.
        kariageNumber3.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                InputMethodManager inputMethodManager=(InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
                inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                view.requestFocus();
                return true;
            }
        });

        // Restore runs after the adapters are set, since the stored positions select items from
        // them, and before the button and spinner listeners below are attached.
        restoreParameters(id);

        kariageOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Saving here keeps OK's result explicitly, although onPause would also save;
                // CLEAR_TOP brings FlatBaseMoneyMortgage2 forward and closes the screens above it
                // in the task, this one included.
                saveParameters(id);
                Intent intent = new Intent(KuriageFlatSetting.this, FlatBaseMoneyMortgage2.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
            }
        });

        kariageCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(KuriageFlatSetting.this, FlatBaseMoneyMortgage2.class);
                // Returns without saving: onPause skips saveParameters once cancelled is set.
                cancelled = true;
                // Same flags as OK, so this screen is closed along with anything above
                // FlatBaseMoneyMortgage2 in the task.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
            }
        });

        kariageClear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clear only resets the views to year 1, month 1 and 0; the stored values change
                // when OK or onPause next saves, so Clear followed by Cancel keeps the old ones.
                clearParameters();
            }
        });

        kariageMonth.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // Months are counted from zero as yearPosition*12+monthPosition, and the +1 makes
                // firstMonth the month right after the first entry. If the second entry falls
                // before it, the second entry moves there (unless the first is the last month of the
                // last year), so entries stay in time order. For
                // example, year position 2 and month position 11 give 35+1=36, which sets year
                // position 3 and month position 0, shown as year 4, month 1.
                firstMonth=(kariageYear.getSelectedItemPosition()*12+i);
                firstMonth++;
                int temp = kariageMonth2.getSelectedItemPosition();
                // The second entry moves only if it lies before firstMonth and firstMonth still
                // maps to a year on its spinner; a first entry at year position 0, month position
                // 3 gives firstMonth 4, so a second entry at positions 0 and 2 (count 2) becomes
                // positions 0 and 4, shown as year 1, month 5.
                if ((kariageYear2.getSelectedItemPosition()*12+temp)<firstMonth && firstMonth/12 < kariageYear2.getCount()) {
                    kariageYear2.setSelection(firstMonth/12);
                    kariageMonth2.setSelection(firstMonth%12);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });

        kariageYear.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // Same rule as the month listener, entered from the year side, with i as the new
                // year position; at year position 34 and month position 11, firstMonth is 420 and
                // 420/12 is 35, not below the 35 years, so the second entry stays put.
                firstMonth=(kariageMonth.getSelectedItemPosition()+i*12);
                firstMonth++;
                int temp = kariageMonth2.getSelectedItemPosition();
                if ((kariageYear2.getSelectedItemPosition()*12+temp)<firstMonth && firstMonth/12 < kariageYear2.getCount()) {
                    kariageYear2.setSelection(firstMonth/12);
                    kariageMonth2.setSelection(firstMonth%12);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });

        kariageMonth2.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // Keeps the third entry after the second exactly as the listeners above keep the
                // second after the first; when those listeners move the second entry, its spinners
                // change selection and these listeners then push the third entry in turn.
                secondMonth=(kariageYear2.getSelectedItemPosition()*12+i);
                secondMonth++;
                int temp = kariageMonth3.getSelectedItemPosition();
                if ((kariageYear3.getSelectedItemPosition()*12+temp)<secondMonth && secondMonth/12 < kariageYear3.getCount()) {
                    kariageYear3.setSelection(secondMonth / 12);
                    kariageMonth3.setSelection(secondMonth % 12);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });

        kariageYear2.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // Year-side twin of the listener above, with i as the second entry's new year
                // position.
                secondMonth=(kariageMonth2.getSelectedItemPosition()+i*12);
                secondMonth++;
                int temp = kariageMonth3.getSelectedItemPosition();
                if ((kariageYear3.getSelectedItemPosition()*12+temp)<secondMonth && secondMonth/12 < kariageYear3.getCount()) {
                    kariageYear3.setSelection(secondMonth / 12);
                    kariageMonth3.setSelection(secondMonth % 12);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });

    }

    @Override
    protected void onPause() {
        super.onPause();

        // Saving on every pause keeps the entries when another screen covers this one or the app
        // goes to the background; Cancel leaves them unsaved.
        if (!cancelled) saveParameters(id);
    }

    @Override
    public void onButtonClicked(String buttonCode) {

        // Each case acts on the first of the three amount fields that has focus, checked in field
        // order; if none has focus, the key does nothing.
        switch (buttonCode) {
            case "C":
                // C sets the focused amount to "0" rather than empty text, so the next digit key
                // replaces it.
                if (kariageNumber.hasFocus()) {
                    kariageNumber.setText("0");
                } else if (kariageNumber2.hasFocus()) {
                    kariageNumber2.setText("0");
                } else if (kariageNumber3.hasFocus()) {
                    kariageNumber3.setText("0");
                }
                break;
            case "BS":
                if (kariageNumber.hasFocus()) {
                    String temp1 = kariageNumber.getText().toString();
                    // BS drops the last digit by integer division of the plain number, so 1234
                    // becomes 123 and 7 becomes 0; an empty field is left alone, so makePlaneNum
                    // never gets empty text here.
                    if(temp1.length()!=0) {
                        int temp = new NumberFormat().makePlaneNum(temp1);
                        kariageNumber.setText(new NumberFormat().makeNumberFromNumber(temp/10));
                    }
                } else if (kariageNumber2.hasFocus()) {
                    String temp1 = kariageNumber2.getText().toString();
                    if(temp1.length()!=0) {
                        int temp = new NumberFormat().makePlaneNum(temp1);
                        kariageNumber2.setText(new NumberFormat().makeNumberFromNumber(temp/10));
                    }
                } else if (kariageNumber3.hasFocus()) {
                    String temp1 = kariageNumber3.getText().toString();
                    if(temp1.length()!=0) {
                        int temp = new NumberFormat().makePlaneNum(temp1);
                        kariageNumber3.setText(new NumberFormat().makeNumberFromNumber(temp/10));
                    }
                }
                break;
            // This appends two zeros by multiplying by 100, so 12 becomes 1200, stopping at the int
            // limit as a digit key does. A field showing "0" is skipped because the result would
            // still be 0.
            case "ZT":
                if (kariageNumber.hasFocus()) {
                    if(!(kariageNumber.getText().toString().equals("0"))) {
                        int temp = (int) Math.min(new NumberFormat().makePlaneNum(kariageNumber.getText().toString()) * 100L, Integer.MAX_VALUE);
                        kariageNumber.setText(new NumberFormat().makeNumberFromNumber(temp));
                    }
                } else if (kariageNumber2.hasFocus()) {
                    if(!(kariageNumber2.getText().toString().equals("0"))) {
                        int temp = (int) Math.min(new NumberFormat().makePlaneNum(kariageNumber2.getText().toString()) * 100L, Integer.MAX_VALUE);
                        kariageNumber2.setText(new NumberFormat().makeNumberFromNumber(temp));
                    }
                } else if (kariageNumber3.hasFocus()) {
                    if (!(kariageNumber3.getText().toString().equals("0"))) {
                        int temp = (int) Math.min(new NumberFormat().makePlaneNum(kariageNumber3.getText().toString()) * 100L, Integer.MAX_VALUE);
                        kariageNumber3.setText(new NumberFormat().makeNumberFromNumber(temp));
                    }
                }
                break;
            // Amounts are whole numbers, so the decimal point key is ignored.
            case ".":
                break;
            default:
                // Any other code is taken as digits appended to the focused field's text; a field
                // showing only "0" is replaced instead, so 0 then 5 gives 5, not 05, while 12 then
                // 3 is passed to makeNumber as 123.
                if (kariageNumber.hasFocus()) {
                    if(!kariageNumber.getText().toString().trim().equals("0")) {
                        kariageNumber.setText(new NumberFormat().makeNumber(kariageNumber.getText().toString().trim()+buttonCode));
                    } else kariageNumber.setText(buttonCode);
                } else if (kariageNumber2.hasFocus()) {
                    if(!kariageNumber2.getText().toString().trim().equals("0")) {
                        kariageNumber2.setText(new NumberFormat().makeNumber(kariageNumber2.getText().toString().trim() +buttonCode));
                    } else kariageNumber2.setText(buttonCode);
                } else if (kariageNumber3.hasFocus()) {
                    if (!kariageNumber3.getText().toString().trim().equals("0")) {
                        kariageNumber3.setText(new NumberFormat().makeNumber(kariageNumber3.getText().toString().trim() + buttonCode));
                    } else kariageNumber3.setText(buttonCode);
                }
                break;
        }
    }

    /**
     * This writes all nine values under keys suffixed with id. It runs from OK and from onPause,
     * so leaving the screen by Back also keeps the current entries; Cancel does not.
     */
    private void saveParameters(int id) {
        String tempId = String.valueOf(id);

        SharedPreferences preference = PreferenceManager.getDefaultSharedPreferences(getBaseContext());

        // Spinner positions, not displayed values, are stored, so year 1 is saved as 0; amounts
        // are saved as ints parsed from the formatted field text.
        preference.edit().putInt(PARAMETER1+tempId, kariageYear.getSelectedItemPosition()).apply();
        preference.edit().putInt(PARAMETER2+tempId, kariageMonth.getSelectedItemPosition()).apply();
        preference.edit().putInt(PARAMETER3+tempId, new NumberFormat().makePlaneNum(kariageNumber.getText().toString())).apply();
        preference.edit().putInt(PARAMETER4+tempId, kariageYear2.getSelectedItemPosition()).apply();
        preference.edit().putInt(PARAMETER5+tempId, kariageMonth2.getSelectedItemPosition()).apply();
        preference.edit().putInt(PARAMETER6+tempId, new NumberFormat().makePlaneNum(kariageNumber2.getText().toString())).apply();
        preference.edit().putInt(PARAMETER7+tempId, kariageYear3.getSelectedItemPosition()).apply();
        preference.edit().putInt(PARAMETER8+tempId, kariageMonth3.getSelectedItemPosition()).apply();
        preference.edit().putInt(PARAMETER9+tempId, new NumberFormat().makePlaneNum(kariageNumber3.getText().toString())).apply();
    }

    private void restoreParameters(int id) {
        String tempId = String.valueOf(id);

        SharedPreferences preference = PreferenceManager.getDefaultSharedPreferences(getBaseContext());

        // Missing keys default to 0, which on first use of an id selects year 1 and month 1 and
        // shows an amount of 0 in each entry.
        kariageYear.setSelection(preference.getInt(PARAMETER1+tempId, 0));
        kariageMonth.setSelection(preference.getInt(PARAMETER2+tempId, 0));
        kariageNumber.setText(new NumberFormat().makeNumberFromNumber(preference.getInt(PARAMETER3+tempId, 0)));
        kariageYear2.setSelection(preference.getInt(PARAMETER4+tempId, 0));
        kariageMonth2.setSelection(preference.getInt(PARAMETER5+tempId, 0));
        kariageNumber2.setText(new NumberFormat().makeNumberFromNumber(preference.getInt(PARAMETER6+tempId, 0)));
        kariageYear3.setSelection(preference.getInt(PARAMETER7+tempId, 0));
        kariageMonth3.setSelection(preference.getInt(PARAMETER8+tempId, 0));
        kariageNumber3.setText(new NumberFormat().makeNumberFromNumber(preference.getInt(PARAMETER9+tempId, 0)));
    }

    /**
     * Looks up the three buttons, six spinners and three amount fields in the content view set by
     * onCreate.
     */
    private void findViews() {
        kariageOk=(Button) findViewById(R.id.kuriageFlatOK);
        kariageCancel=(Button) findViewById(R.id.kuriageFlatCancel);
        kariageClear=(Button) findViewById(R.id.kuriageFlatClear);
        kariageYear=(Spinner) findViewById(R.id.kuriageFlatYear);
        kariageMonth=(Spinner) findViewById(R.id.kuriageFlatMonth);
        kariageNumber=(EditText) findViewById(R.id.kuriageFlatNumber);
        kariageYear2=(Spinner) findViewById(R.id.kuriageFlatYear2);
        kariageMonth2=(Spinner) findViewById(R.id.kuriageFlatMonth2);
        kariageNumber2=(EditText) findViewById(R.id.kuriageFlatNumber2);
        kariageYear3=(Spinner) findViewById(R.id.kuriageFlatYear3);
        kariageMonth3=(Spinner) findViewById(R.id.kuriageFlatMonth3);
        kariageNumber3=(EditText) findViewById(R.id.kuriageFlatNumber3);
    }

    private void clearParameters() {
        kariageYear.setSelection(0);
        kariageMonth.setSelection(0);
        kariageNumber.setText("0");
        kariageYear2.setSelection(0);
        kariageMonth2.setSelection(0);
        kariageNumber2.setText("0");
        kariageYear3.setSelection(0);
        kariageMonth3.setSelection(0);
        kariageNumber3.setText("0");
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is handled here rather than by the default finish, returning to
        // FlatBaseMoneyMortgage2 with the same flags as OK and Cancel; cancelled stays false, so
        // onPause still saves the entries.
        if (keyCode == KeyEvent.KEYCODE_BACK){
            // 遷移先のクラスを指定
            Intent intent = new Intent(KuriageFlatSetting.this, FlatBaseMoneyMortgage2.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TOP);
            // 画面遷移を実行します。
            startActivity(intent);
            // 現在のクラスは不要になるので、終了します。
            finish();

            return false;
        }
        return super.onKeyDown(keyCode, event);
    }

}
