/*
 * Works out how much can be borrowed: the entered amount, times an allowed share and less the
 * other payments, gives a yearly budget; a twelfth of it is divided by the monthly repayment per
 * 1,000,000 under equal installments or equal principal. The three fields are edited through
 * onButtonClicked, because touching them only hides the soft keyboard and moves focus. Inputs live
 * in four slots picked by radio buttons, each stored in the default SharedPreferences under keys
 * ending in the slot number. A slot is saved on leaving it or on stop and restored on entering it
 * or on start, and HM_ID keeps the slot last used.
 */
package com.ixdavel.loanrepaymentsimulator;

import android.content.Context;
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

public class HowMuch extends AppCompatActivity implements OnButtonClickedListener {
    EditText amount_monthly_hm;
    EditText amount_other;
    EditText rate_for_lent_hm;
    Spinner hm_years;
    RadioGroup hm_monthly_rg1, hm_monthly_rg2;
    RadioButton hm_flat, hm_pieven;
    RadioButton hm_rb1, hm_rb2, hm_rb3, hm_rb4;
    Button hm_calculate;
    /**
     * Term choices in years; position p stands for p + 10 years, which the month count in the
     * calculate handler relies on, so position 25 means 35 years.
     */
    private Integer[] spinnerItems = {10, 11, 12, 13, 14, 15, 16, 17, 18, 19, 20, 21, 22, 23, 24, 25, 26, 27, 28, 29, 30, 31, 32, 33, 34, 35};
    TextView hm_answer;

    SharedPreferences preferences;
    /**
     * Slot now shown, 1 to 4; it selects the preference key suffix used by saveParameters and
     * restoreParameters.
     */
    int id;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_how_much);

        // Keeps the soft keyboard hidden when the window gains focus, since digits come from
        // onButtonClicked instead.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
    }
    @Override
    protected void onStart() {
        super.onStart();
        // Views and preferences are looked up here, so everything below, and saveParameters on
        // stop, depends on onStart having run.
        findViews();

        ArrayAdapter<Integer> adapter = new ArrayAdapter(this, android.R.layout.simple_spinner_item, spinnerItems);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_item);
        hm_years.setAdapter(adapter);
        // Only a starting default of 35 years; restoreParameters below replaces it with the slot's
        // saved position.
        hm_years.setSelection(25);

        // Each field consumes its touch (returns true) after hiding the keyboard, so a tap just
        // gives it focus; onButtonClicked checks focus to decide which field a key edits.
        amount_monthly_hm.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                ((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(v.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                v.requestFocus();
                return true;
            }
        });
        amount_monthly_hm.setCursorVisible(false);
        amount_other.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                ((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(v.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                v.requestFocus();
                return true;
            }
        });
        amount_other.setCursorVisible(false);
        rate_for_lent_hm.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                ((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(v.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                v.requestFocus();
                return true;
            }
        });
        rate_for_lent_hm.setCursorVisible(false);


        // A stored 0 or a missing key both fall back to slot 1.
        id = preferences.getInt("HM_ID", 0) == 0 ? 1 : preferences.getInt("HM_ID", 0);
        switch (id) {
            case 1:
                hm_rb1.setChecked(true);
                break;
            case 2:
                hm_rb2.setChecked(true);
                break;
            case 3:
                hm_rb3.setChecked(true);
                break;
            case 4:
                hm_rb4.setChecked(true);
                break;
            default:
                break;
        }
        // Fills the fields from the saved values of the chosen slot, or from the defaults "0",
        // "0", "0.0", 35 years and equal installments when nothing is stored.
        restoreParameters(id);


        hm_monthly_rg1.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // The old slot must be saved before id changes, otherwise its edits would be
                // written under the new slot's keys. A checkedId that matches none of the four
                // keeps id, so the current slot is reloaded from what was last saved.
                switch (checkedId) {
                    case R.id.hm_rb1:
                        saveParameters(id);
                        id = 1;
                        break;
                    case R.id.hm_rb2:
                        saveParameters(id);
                        id = 2;
                        break;
                    case R.id.hm_rb3:
                        saveParameters(id);
                        id = 3;
                        break;
                    case R.id.hm_rb4:
                        saveParameters(id);
                        id = 4;
                        break;
                    default:
                        break;
                }
                restoreParameters(id);
                // Clears the old result so it is not read as belonging to the newly loaded slot.
                hm_answer.setText("");
            }
        });

        hm_calculate.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Stops when the amount shows exactly "0" or the rate parses to zero; a zero rate
                // would make r equal 1 in the installment formula and divide by zero.
                if (amount_monthly_hm.getText().toString().trim().equals("0") ||
                        Double.parseDouble(rate_for_lent_hm.getText().toString()) == 0) {
                    return;
                }
                int amount = (new NumberFormat()).makePlaneNum(amount_monthly_hm.getText().toString());
                // Share of the amount allowed for repayment: 30% below 4,000,000 and 35% from
                // there on.
                double allowed_share = amount < 4000000 ? 0.30 : 0.35;
                double other_payments = ((new NumberFormat()).makePlaneNum(amount_other.getText().toString()));
                // Spinner position plus 10 gives the years; for example position 25 gives 35 * 12
                // = 420 months.
                int num_of_month = (hm_years.getSelectedItemPosition() + 10) * 12;
                // Yearly sum left for the loan; a twelfth of it is the monthly budget used in both
                // branches.
                double rule_based_on_law = amount * allowed_share - other_payments;

                int answer = 0;

                    if(hm_pieven.isChecked()) {
                        //元利均等
                        double r = 1 + Double.parseDouble(rate_for_lent_hm.getText().toString()) / 100.0 / 12.0;
                        // Monthly installment for 1,000,000 with r = 1 + monthly rate. For
                        // example, 1.2% over 420 months gives r = 1.001, r^420 is about 1.5216 and
                        // calc about 2,917; with an amount of 5,000,000 and no other payments, the
                        // budget is 1,750,000 / 12 = 145,833.33, so answer is about 50,000,000.
                        int calc = (int) Math.floor(1000000 * Math.pow(r, num_of_month) * (1 - r) / (1 - Math.pow(r, num_of_month)));
                        answer = (int) Math.floor((rule_based_on_law / 12.0) / calc * 1000000);
                    } else {
                        //元金均等
                        double r = Double.parseDouble(rate_for_lent_hm.getText().toString()) / 100.0 / 12.0;
                        // First month's payment for 1,000,000: the principal share, where integer
                        // division gives 1000000 / 420 = 2380, plus one month's interest. At 1.2%
                        // that is 2380 + 1000 = 3380, and the same 145,833.33 budget gives
                        // 43,145,956.
                        int calc = (int) ((1000000 / num_of_month) + r * 1000000);
                        answer = (int) Math.floor((rule_based_on_law / 12.0) / calc * 1000000);
                    }
                hm_answer.setText((new NumberFormat()).makeNumberFromNumber(answer));

            }
        });

    }
    @Override
    protected void onStop() {
        super.onStop();
        // Remembers the slot so the next onStart reopens it, then stores that slot's fields.
        preferences.edit().putInt("HM_ID", id).apply();
        saveParameters(id);
    }
    private void saveParameters(int id) {
        // Stores the spinner position, not the year count, which matches what restoreParameters
        // passes back to setSelection.
        preferences.edit().putInt("HM_YEARS" + String.valueOf( id), hm_years.getSelectedItemPosition()).apply();
        preferences.edit().putString("HM_AMOUNT_MONTHLY" + String.valueOf( id), amount_monthly_hm.getText().toString()).apply();
        preferences.edit().putString("HM_AMOUNT_OTHER" + String.valueOf( id), amount_other.getText().toString()).apply();
        preferences.edit().putString("HM_RATE_FOR_LENT" + String.valueOf( id), rate_for_lent_hm.getText().toString()).apply();
        // The two method flags are always written as opposites, so a slot that was ever saved has
        // exactly one of them true.
        if(hm_pieven.isChecked()) {
            preferences.edit().putBoolean("HM_RB_PIEVEN" + String.valueOf( id), true).apply();
            preferences.edit().putBoolean("HM_RB_FLAT" + String.valueOf( id), false).apply();
        } else {
            preferences.edit().putBoolean("HM_RB_PIEVEN" + String.valueOf( id), false).apply();
            preferences.edit().putBoolean("HM_RB_FLAT" + String.valueOf( id), true).apply();
        }
    }

    private void restoreParameters(int id) {
        hm_years.setSelection(preferences.getInt("HM_YEARS" + String.valueOf( id), 25));
        amount_monthly_hm.setText(preferences.getString("HM_AMOUNT_MONTHLY"+ String.valueOf( id), "0"));
        amount_other.setText(preferences.getString("HM_AMOUNT_OTHER"+ String.valueOf( id), "0"));
        rate_for_lent_hm.setText(preferences.getString("HM_RATE_FOR_LENT"+ String.valueOf( id), "0.0"));
        boolean pieven = preferences.getBoolean("HM_RB_PIEVEN"+ String.valueOf( id), false);
        boolean flat = preferences.getBoolean("HM_RB_FLAT"+ String.valueOf( id), false);
        // Neither flag stored means the slot was never saved, so equal installments becomes the
        // default.
        if (pieven == false && flat == false) {
            hm_pieven.setChecked(true);
        } else if(pieven){
            hm_pieven.setChecked(true);
        } else {
            hm_flat.setChecked(true);
        }
    }
    private void findViews() {
        // The preferences are fetched here rather than in onCreate; onStart reads them right after
        // this call.
        preferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        amount_monthly_hm = (EditText) findViewById(R.id.amount_monthly_hm);
        amount_other = (EditText) findViewById(R.id.amount_other_hm);
        rate_for_lent_hm = (EditText) findViewById(R.id.rate_for_lent_hm);

        hm_monthly_rg1 = (RadioGroup) findViewById(R.id.hm_rg);
        hm_monthly_rg2 = (RadioGroup) findViewById(R.id.hm_rg2);
        hm_rb1 = (RadioButton) findViewById(R.id.hm_rb1);
        hm_rb2 = (RadioButton) findViewById(R.id.hm_rb2);
        hm_rb3 = (RadioButton) findViewById(R.id.hm_rb3);
        hm_rb4 = (RadioButton) findViewById(R.id.hm_rb4);
        hm_pieven = (RadioButton) findViewById(R.id.hm_rb_pieven);
        hm_flat = (RadioButton) findViewById(R.id.hm_rb_flat);

        hm_calculate = (Button) findViewById(R.id.hm_calculate);
        hm_answer = (TextView) findViewById(R.id.hm_answer);

        hm_years = (Spinner) findViewById(R.id.hm_years);

    }
    @Override
    public void onButtonClicked(String value) {
        switch(value){
            case ".":
                //小数点
                if(rate_for_lent_hm.hasFocus()) {
                    if(rate_for_lent_hm.getText().toString().trim().equals("0.0")) rate_for_lent_hm.setText("0.");
                    else if(!rate_for_lent_hm.getText().toString().trim().contains("."))rate_for_lent_hm.setText(rate_for_lent_hm.getText().toString().trim() + ".");
                }
                break;
            case "C":
                if(amount_monthly_hm.hasFocus())amount_monthly_hm.setText("0");
                if(rate_for_lent_hm.hasFocus())rate_for_lent_hm.setText("0.0");
                if(amount_other.hasFocus())amount_other.setText("0");
                break;
            case "ZT":
                //00
                if(amount_monthly_hm.hasFocus()) {
                    if(amount_monthly_hm.getText().toString().equals("0"))return;
                    int amount = (new NumberFormat()).makePlaneNum(amount_monthly_hm.getText().toString());
                    // Appending "00" multiplies by 100 in long arithmetic and caps the result at
                    // Integer.MAX_VALUE before reformatting. A field showing "0" is left alone
                    // because 0 * 100 is still 0.
                    amount = (int) Math.min(amount * 100L, Integer.MAX_VALUE);
                    amount_monthly_hm.setText((new NumberFormat()).makeNumberFromNumber(amount));
                } else if(rate_for_lent_hm.hasFocus()) {
                    // The rate is plain text, so "00" is simply appended.
                    rate_for_lent_hm.setText(rate_for_lent_hm.getText().toString() + "00");
                } else if(amount_other.hasFocus()) {
                    if(amount_other.getText().toString().equals("0"))return;
                    int amount = (new NumberFormat()).makePlaneNum(amount_other.getText().toString());
                    amount = (int) Math.min(amount * 100L, Integer.MAX_VALUE);
                    amount_other.setText((new NumberFormat()).makeNumberFromNumber(amount));
                }
                break;
            case "BS":
                //一字削除
                if(amount_monthly_hm.hasFocus()) {
                    String str_amount_monthly_hm = amount_monthly_hm.getText().toString();
                    if(str_amount_monthly_hm.length() == 0)return;
                    int amount = (new NumberFormat()).makePlaneNum(str_amount_monthly_hm);
                    // Dropping the last digit of an amount is integer division by 10, so 12,345
                    // becomes 1,234 and a single digit becomes 0.
                    amount /= 10;
                    amount_monthly_hm.setText((new NumberFormat()).makeNumberFromNumber(amount));
                } else if(rate_for_lent_hm.hasFocus()) {
                    // Removes the last character of the rate, for example "1.5" becomes "1."; if
                    // nothing would remain, the placeholder "0.0" is shown.
                    rate_for_lent_hm.setText(rate_for_lent_hm.getText().toString().substring(0, rate_for_lent_hm.getText().toString().length() - 1).length() == 0 ? "0.0" : rate_for_lent_hm.getText().toString().substring(0, rate_for_lent_hm.getText().toString().length() - 1));
                } else if(amount_other.hasFocus()) {
                    String str_amount_other = amount_other.getText().toString();
                    if(str_amount_other.length() == 0)return;
                    int amount = (new NumberFormat()).makePlaneNum(str_amount_other);
                    amount /= 10;
                    amount_other.setText((new NumberFormat()).makeNumberFromNumber(amount));
                }
                break;
            default:
                if(amount_monthly_hm.hasFocus()) {
                    // A field holding its placeholder is replaced by the digit instead of appended
                    // to, so no leading zero is kept; the amount texts are then reformatted
                    // through makeNumber.
                    if(amount_monthly_hm.getText().toString().trim().equals("0")) {
                        amount_monthly_hm.setText(value);
                    } else {
                        amount_monthly_hm.setText((new NumberFormat()).makeNumber(amount_monthly_hm.getText().toString().trim() + value));
                    }
                }
                if(rate_for_lent_hm.hasFocus()) {
                    if(rate_for_lent_hm.getText().toString().trim().equals("0.0")) {
                        rate_for_lent_hm.setText(value);
                    } else {
                        // Rate digits are appended raw, so after "." a "5" turns "0." into "0.5".
                        rate_for_lent_hm.setText(rate_for_lent_hm.getText().toString().trim() + value);
                    }
                }
                if(amount_other.hasFocus()) {
                    if(amount_other.getText().toString().trim().equals("0")) {
                        amount_other.setText(value);
                    } else {
                        amount_other.setText((new NumberFormat()).makeNumber(amount_other.getText().toString().trim() + value));
                    }
                }
                break;
        }
    }
    @Override
    public boolean onKeyDown(int keyCode,KeyEvent event){
        if(keyCode==KeyEvent.KEYCODE_BACK){
            Intent intent=new Intent(HowMuch.this,AdviseMenu.class);
            // CLEAR_TOP returns to an existing AdviseMenu by dropping the activities above it, and
            // finish removes this screen too. Every other key is passed on to the default
            // handling.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            finish();
            return false;
        }
        return super.onKeyDown(keyCode,event);
    }
}
