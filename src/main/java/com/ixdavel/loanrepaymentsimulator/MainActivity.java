/*
 * Serves as the app's start screen. It shows a banner ad, links to this app's store page, and
 * opens one of four repayment calculators or an advice menu, finishing itself on each move. Its
 * main work is the combined-result button. That button reads up to four saved plans per repayment
 * type from the default SharedPreferences and rebuilds each plan's schedule with the matching
 * calculator class. It then merges every schedule by date through MakeList and writes the merged
 * table and its totals back to the same preferences before opening ShowResult2. calculateTimes
 * turns a stored prepayment year and month into a payment number for the two prepayment variants.
 */
package com.ixdavel.loanrepaymentsimulator;

import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

public class MainActivity extends AppCompatActivity {
    private boolean isLoaded = false;
    private boolean isWait = false;
    private FirebaseAnalytics mFirebaseAnalytics;
    private static final String AD_UNIT_ID = "ca-app-pub-0000000000000000/0000000000";
    Button googlePlay;
    String latestVersion, currentVersion;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set first, because every findViewById call below looks up views in it
        // and returns null before it exists.
        setContentView(R.layout.activity_main);
        // Obtain the FirebaseAnalytics instance.
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
        // Initializes the Mobile Ads SDK with the app ID before the banner below makes its first
        // request.
        MobileAds.initialize(getApplicationContext(), "ca-app-pub-0000000000000000~0000000000");
        AdView adView = (AdView) findViewById(R.id.bannerAd3);
        // 広告読み込み設定
        AdRequest adRequest = new AdRequest.Builder()
                .build();
        // loadAd fetches asynchronously, so the rest of onCreate runs without waiting for the ad.
        adView.loadAd(adRequest);
        googlePlay = (Button) findViewById(R.id.goPlay);
        googlePlay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                // getPackageName makes the link point at whatever package this build runs as. If
                // no installed app handles the market scheme, startActivity throws
                // ActivityNotFoundException.
                intent.setData(Uri.parse("market://details?id=" + getPackageName()));
                startActivity(intent);
            }
        });
        // One default-preferences instance serves the combined-result handler below, which reads
        // every saved plan from it and writes the merged result back into it. It is final so the
        // anonymous listener can capture it.
        final SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        Button pieven = (Button) findViewById(R.id.pieven);
        pieven.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MainActivity.this, PIevenMortgage2.class);
                // CLEAR_TOP drops any activities above an existing instance of the target in this
                // task, and the finish() call below removes this screen from the back stack. The
                // calculator and advice buttons in this method all repeat this launch-then-finish
                // pattern.
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
                finish();
            }
        });
        Button flatBaseMoney = (Button) findViewById(R.id.flatBaseMoney);
        flatBaseMoney.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MainActivity.this, FlatBaseMoneyMortgage2.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
                finish();
            }
        });
        Button flatRevolving = (Button) findViewById(R.id.flatRevolving);
        flatRevolving.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MainActivity.this, FlatRevolving.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
                finish();
            }
        });
        Button cp = (Button) findViewById(R.id.constantPayment);
        cp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MainActivity.this, ConstantPayment.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
                finish();
            }
        });
        Button all = (Button) findViewById(R.id.all);
        // Builds one schedule per selected plan, each a list of Integer rows. The order is
        // constant payment, flat revolving, flat principal, then principal-even, with slots 1 to 4
        // within each. MakeList sums rows by date, so this order does not change the totals.
        all.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //全ての複数返済のリストを１つのListに集約する。
                List<List<List<Integer>>> lists = new ArrayList<>();
                //均等返済
                for (int i = 1; i < 5; i++) {
                    if (preferences.getBoolean("cpok" + String.valueOf(i), false)
                            && preferences.getBoolean("cpchecked" + String.valueOf(i), false)) {
                        //均等返済用
                        int moneyForPayCP;
                        double interestCP;
                        Calendar calendarCP;
                        List<List<Integer>> addListCP;
                        String rankListCP;
                        Gson gsonCP;
                        List<PaymentRank> paymentRanksCP;
                        List<List<Integer>> listCP;
                        //元データ取得、計算に使う値へと変換
                        moneyForPayCP = new NumberFormat().makePlaneNum(preferences.getString("cpamount" + String.valueOf(i), ""));
                        // Rates are stored as percent strings, so 1.5 becomes 0.015. A string that
                        // is not a number makes parseDouble throw NumberFormatException, which
                        // ends the handler before anything is saved.
                        interestCP = Double.parseDouble(preferences.getString("cpinterest" + String.valueOf(i), "")) / 100;
                        rankListCP = preferences.getString("list" + String.valueOf(i), "");
                        gsonCP = new Gson();
                        TypeToken<List<PaymentRank>> typeToken = new TypeToken<List<PaymentRank>>() {
                        };
                        // The TypeToken keeps the generic element type, so Gson builds PaymentRank
                        // objects rather than generic maps.
                        paymentRanksCP = gsonCP.fromJson(rankListCP, typeToken.getType());
                        //変換して戻り値を算出
                        listCP = new ConvertToList().convert(paymentRanksCP);
                        // The opening payment is the first rank's amount, or 0 when the saved rank
                        // list is empty.
                        int startPaymentCP = paymentRanksCP.size() != 0 ? paymentRanksCP.get(0).getMoneyForPay() : 0;
                        // Calendar.getInstance returns the current date, so every calendar in this
                        // handler starts from the day the button is pressed.
                        calendarCP = Calendar.getInstance();
                        ConstantPaymentClass constantPayment = new ConstantPaymentClass(moneyForPayCP, startPaymentCP, interestCP, calendarCP, listCP);
                        addListCP = constantPayment.eachTimes;
                        // A null schedule from ConstantPaymentClass is left out, so that slot
                        // contributes nothing to the merge.
                        if (addListCP != null) {
                            lists.add(addListCP);
                        }
                    }
                }

                //元利定額返済追加
                for (int i = 1; i < 5; i++) {
                    if (preferences.getBoolean("frok" + String.valueOf(i), false)
                            && preferences.getBoolean("frChecked" + String.valueOf(i), false)) {
                        //元利定額用
                        int frAmount;
                        int frPayment;
                        double interestFR;
                        Calendar calendarFR;
                        List<List<Integer>> addListFR;
                        frAmount = new NumberFormat().makePlaneNum(preferences.getString("frAmount" + String.valueOf(i), ""));
                        interestFR = Double.parseDouble(preferences.getString("frInterest" + String.valueOf(i), "")) / 100;
                        frPayment = new NumberFormat().makePlaneNum(preferences.getString("frPayment" + String.valueOf(i), ""));
                        calendarFR = Calendar.getInstance();
                        // No start month or term is read for this type; the schedule comes from
                        // amount, payment, rate and today's date alone.
                        FlatRevolvingClass flatRevolvingClass = new FlatRevolvingClass(frAmount, frPayment, interestFR, calendarFR);
                        addListFR = flatRevolvingClass.eachTimes;
                        if (addListFR != null) {
                            lists.add(addListFR);
                        }
                    }
                }
                //元金定額追加
                for (int i = 1; i < 5; i++) {
                    if (preferences.getBoolean("fbmok" + String.valueOf(i), false)
                            && preferences.getBoolean("fbmchecked" + String.valueOf(i), false)) {
                        //元金定額用
                        int baseMoneyAmountFbm;
                        double interestFbm;
                        int paymentSpanFbm;
                        Calendar calendarFbm;
                        int bonusFbm;
                        int monthBonusFbm;
                        int firstBonusMonthFbm;
                        int secondBonusMonthFbm;
                        int startPaymentMonthFbm;
                        List<List<Integer>> addBaseMoneyListFbm;
                        // With the prepayment flag off or missing, FlatBaseMoneyClass builds the
                        // schedule. The else branch reads the same base inputs plus three
                        // prepayment settings for FlatBaseMoneyClass2.
                        if (!preferences.getBoolean("fbmkuriageCheck" + String.valueOf(i), false)) {
                            System.out.println("kuriageCheck = " + String.valueOf(i) + " : " + "fbmkuriageCheck" + String.valueOf(i));

                            //繰り上げオプションを適用しない設定
                            baseMoneyAmountFbm = new NumberFormat().makePlaneNum(preferences.getString("amountflatbasemoney" + String.valueOf(i), ""));
                            bonusFbm = new NumberFormat().makePlaneNum(preferences.getString("bonusflatbasemoney" + String.valueOf(i), ""));
                            interestFbm = Double.parseDouble(preferences.getString("interestflatbasemoney" + String.valueOf(i), "")) / 100;
                            //返済期間が年単位かどうか
                            boolean yearOkFbm = preferences.getBoolean("fbmyears" + String.valueOf(i), false);
                            //ローンを組んでいる期間
                            int paymentSpanFbmNow = preferences.getInt("paymentspanflatbasemoney" + String.valueOf(i), 0);
                            //返済回数（月数）
                            if (yearOkFbm) {
                                // The stored span is zero-based. A stored 9 means 10 years, or 120
                                // payments, when the year flag is set, and 10 payments otherwise.
                                paymentSpanFbm = (paymentSpanFbmNow + 1) * 12;
                            } else {
                                paymentSpanFbm = paymentSpanFbmNow + 1;
                            }
                            //ローン開始月
                            startPaymentMonthFbm = preferences.getInt("startpaymentflatbasemoney" + String.valueOf(i), 0) + 1;
                            //ボーナス１回目の時期
                            firstBonusMonthFbm = preferences.getInt("firstbonusmonthflatbasemoney" + String.valueOf(i), 0) + 1;
                            //ボーナス２回目の時期
                            secondBonusMonthFbm = preferences.getInt("secondbonusflatbasemoney" + String.valueOf(i), 0) + 1;
                            //早い方のボーナス月を１回目とする
                            if (firstBonusMonthFbm > secondBonusMonthFbm) {
                                int earlierBonusMonthFbm = secondBonusMonthFbm;
                                secondBonusMonthFbm = firstBonusMonthFbm;
                                firstBonusMonthFbm = earlierBonusMonthFbm;
                            }
                            //現在の月を示す。（月を示すため１足してある。）
                            calendarFbm = Calendar.getInstance();
                            //開始月が過去の時点では、1年後からの計算とする。
                            if (startPaymentMonthFbm < calendarFbm.get(Calendar.MONTH) + 1) {
                                calendarFbm.add(Calendar.YEAR, 1);
                            }
                            //計算開始月を詰める。
                            calendarFbm.set(Calendar.MONTH, startPaymentMonthFbm - 1 - 1);
                            //最初のボーナス支給までの元金返済回数
                            if (startPaymentMonthFbm - firstBonusMonthFbm > 0) {
                                if (startPaymentMonthFbm <= secondBonusMonthFbm) {
                                    if (startPaymentMonthFbm == secondBonusMonthFbm) {
                                        monthBonusFbm = 1;
                                    } else {
                                        monthBonusFbm = secondBonusMonthFbm - startPaymentMonthFbm + 1;
                                    }
                                } else {
                                    monthBonusFbm = 12 - startPaymentMonthFbm + 1 + firstBonusMonthFbm;
                                }
                            } else {
                                monthBonusFbm = firstBonusMonthFbm - startPaymentMonthFbm + 1;
                            }
                            //元金定額返済クラスを作成し、結果をリストに追加
                            FlatBaseMoneyClass fbm = new FlatBaseMoneyClass(baseMoneyAmountFbm, paymentSpanFbm, interestFbm, bonusFbm, monthBonusFbm, firstBonusMonthFbm, calendarFbm, secondBonusMonthFbm);
                            // MakeList later reads row 1 and the last row of this schedule for the
                            // date at index 1, so the schedule needs at least two rows.
                            addBaseMoneyListFbm = fbm.getStatus();
                            lists.add(addBaseMoneyListFbm);
                        } else {
                            //繰り上げオプションを適用する設定
                            //元金定額用
                            baseMoneyAmountFbm = new NumberFormat().makePlaneNum(preferences.getString("amountflatbasemoney" + String.valueOf(i), ""));
                            bonusFbm = new NumberFormat().makePlaneNum(preferences.getString("bonusflatbasemoney" + String.valueOf(i), ""));
                            interestFbm = Double.parseDouble(preferences.getString("interestflatbasemoney" + String.valueOf(i), "")) / 100;
                            //返済期間が年単位かどうか
                            boolean yearOkFbm = preferences.getBoolean("fbmyears" + String.valueOf(i), false) ? true : false;
                            //ローンを組んでいる期間
                            int paymentSpanFbmNow = preferences.getInt("paymentspanflatbasemoney" + String.valueOf(i), 0);
                            //返済回数（月数）
                            if (yearOkFbm) {
                                paymentSpanFbm = (paymentSpanFbmNow + 1) * 12;
                            } else {
                                paymentSpanFbm = paymentSpanFbmNow + 1;
                            }
                            //ローン開始月
                            startPaymentMonthFbm = preferences.getInt("startpaymentflatbasemoney" + String.valueOf(i), 0) + 1;
                            //ボーナス１回目の時期
                            firstBonusMonthFbm = preferences.getInt("firstbonusmonthflatbasemoney" + String.valueOf(i), 0) + 1;
                            //ボーナス２回目の時期
                            secondBonusMonthFbm = preferences.getInt("secondbonusflatbasemoney" + String.valueOf(i), 0) + 1;
                            //早い方のボーナス月を１回目とする
                            if (firstBonusMonthFbm > secondBonusMonthFbm) {
                                int earlierBonusMonthFbm = secondBonusMonthFbm;
                                secondBonusMonthFbm = firstBonusMonthFbm;
                                firstBonusMonthFbm = earlierBonusMonthFbm;
                            }
                            //現在の月を示す。（月を示すため１足してある。）
                            calendarFbm = Calendar.getInstance();
                            //開始月が過去の時点では、1年後からの計算とする。
                            System.out.println("calendar =" + calendarFbm.get(Calendar.YEAR));
                            if (startPaymentMonthFbm < calendarFbm.get(Calendar.MONTH) + 1) {
                                calendarFbm.add(Calendar.YEAR, 1);
                            }
                            //計算開始月を詰める。
                            calendarFbm.set(Calendar.MONTH, startPaymentMonthFbm - 1 - 1);
                            //最初のボーナス支給までの元金返済回数
                            if (startPaymentMonthFbm - firstBonusMonthFbm > 0) {
                                if (startPaymentMonthFbm <= secondBonusMonthFbm) {
                                    if (startPaymentMonthFbm == secondBonusMonthFbm) {
                                        monthBonusFbm = 1;
                                    } else {
                                        monthBonusFbm = secondBonusMonthFbm - startPaymentMonthFbm + 1;
                                    }
                                } else {
                                    monthBonusFbm = 12 - startPaymentMonthFbm + 1 + firstBonusMonthFbm;
                                }
                            } else {
                                monthBonusFbm = firstBonusMonthFbm - startPaymentMonthFbm + 1;
                            }

                            //繰り上げオプションの設定
                            //繰り上げ１回目
                            int kuriageRateTimesFbm = calculateTimes(startPaymentMonthFbm, paymentSpanFbm,
                                    preferences.getInt("kariage_flat_year" + String.valueOf(i), 1) + 1,
                                    (preferences.getInt("kariage_flat_month" + String.valueOf(i), 1) + 1));
                            // The prepayment amount is stored as a plain int rather than a
                            // formatted string, and a missing key gives 0.
                            int kuriageYenFbm = preferences.getInt("kariage_flat_kariageNumber" + String.valueOf(i), 0);
                            //繰り上げ2回目
                            int kuriageRateTimesFbm1 = calculateTimes(startPaymentMonthFbm, paymentSpanFbm,
                                    preferences.getInt("kariage_flat_year2" + String.valueOf(i), 1) + 1,
                                    (preferences.getInt("kariage_flat_month2" + String.valueOf(i), 1) + 1));
                            int kuriageYenFbm1 = preferences.getInt("kariage_flat_kariageNumber2" + String.valueOf(i), 0);
                            //繰り上げ3回目
                            int kuriageRateTimesFbm2 = calculateTimes(startPaymentMonthFbm, paymentSpanFbm,
                                    preferences.getInt("kariage_flat_year3" + String.valueOf(i), 1) + 1,
                                    (preferences.getInt("kariage_flat_month3" + String.valueOf(i), 1) + 1));
                            int kuriageYenFbm2 = preferences.getInt("kariage_flat_kariageNumber3" + String.valueOf(i), 0);

                            System.out.println("calendar =" + calendarFbm.get(Calendar.YEAR));
                            //元金定額返済クラスを作成し、結果をリストに追加
                            FlatBaseMoneyClass2 fb2 = new FlatBaseMoneyClass2(baseMoneyAmountFbm, paymentSpanFbm, interestFbm, bonusFbm, monthBonusFbm, firstBonusMonthFbm,
                                    calendarFbm, secondBonusMonthFbm, kuriageRateTimesFbm, kuriageYenFbm, kuriageRateTimesFbm1, kuriageYenFbm1,
                                    kuriageRateTimesFbm2, kuriageYenFbm2);
                            // This class exposes its schedule through the status field rather than
                            // a getter.
                            addBaseMoneyListFbm = fb2.status;
                            lists.add(addBaseMoneyListFbm);
                            System.out.println("calendar in list = " + addBaseMoneyListFbm.get(1).get(1));
                        }

                    }
                }
                //元金均等追加
                for (int i = 1; i < 5; i++) {
                    // Equal bonus months are tested on the raw stored values, before the +1 and
                    // the swap below, so it does not matter which of the two was entered first.
                    if (preferences.getBoolean("pieok" + String.valueOf(i), false)
                            && preferences.getInt("piefirstbonusmonth" + String.valueOf(i), 0) != preferences.getInt("pieSecondBonusMonth" + String.valueOf(i), 0)
                            && preferences.getBoolean("piechecked" + String.valueOf(i), false)) {
                        //元金均等用
                        //２回のボーナス時期が同じ時は計算しない
                        int amountPIE;
                        int payMonthPIE;
                        int bonusPIE;
                        int monthBonusPIE;
                        int firstBonusMonthPIE;
                        int SecondBonusMonthPIE;
                        int startPaymentMonthPIE;
                        double firstInterest1;
                        double interestPIE;
                        int firstInterestSpan;
                        List<Map<Integer, Double>> mapListPIE;
                        Map<Integer, Double> mapPIE;
                        Calendar calendarPIE;

                        //繰り上げオプションを適用しない場合を計算
                        if (!preferences.getBoolean("pieKuriageCheck" + String.valueOf(i), false)) {
                            //元金均等返済リストの取得
                            List<List<Integer>> addListPIE;
                            amountPIE = new NumberFormat().makePlaneNum(preferences.getString("pieamount" + String.valueOf(i), ""));
                            bonusPIE = new NumberFormat().makePlaneNum(preferences.getString("piebonus" + String.valueOf(i), ""));
                            firstInterest1 = Double.parseDouble(preferences.getString("piefirstinterest" + String.valueOf(i), "")) / 100;
                            interestPIE = Double.parseDouble(preferences.getString("pieinterest" + String.valueOf(i), "")) / 100;
                            bonusPIE = bonusPIE == 0 ? 0 : bonusPIE;
                            // The stored first-rate span is zero-based; +1 makes it a count of
                            // years, or of payments when pieselectyear is false, as the rate
                            // switch below is keyed.
                            firstInterestSpan = preferences.getInt("firstinterestspan" + String.valueOf(i), 0) + 1;
                            //ローンを組んでいる期間を取得
                            boolean payYearPIE = preferences.getBoolean("pieselectyear" + String.valueOf(i), false);
                            int paymentSpanNowPIE = preferences.getInt("piepaymentspan" + String.valueOf(i), 0);
                            payMonthPIE = payYearPIE ? (paymentSpanNowPIE + 1) * 12 : paymentSpanNowPIE + 1;
                            firstBonusMonthPIE = preferences.getInt("piefirstbonusmonth" + String.valueOf(i), 0) + 1;
                            SecondBonusMonthPIE = preferences.getInt("pieSecondBonusMonth" + String.valueOf(i), 0) + 1;
                            //早い方のボーナス月を１回目とする
                            if (firstBonusMonthPIE > SecondBonusMonthPIE) {
                                int earlierBonusMonthPIE = SecondBonusMonthPIE;
                                SecondBonusMonthPIE = firstBonusMonthPIE;
                                firstBonusMonthPIE = earlierBonusMonthPIE;
                            }

                            startPaymentMonthPIE = preferences.getInt("piestartpayment" + String.valueOf(i), 0) + 1;
                            //ローンの開始月で計算開始スタートを求める。
                            calendarPIE = Calendar.getInstance();
                            // Same start-date rule as the flat-principal branch, but here the
                            // month is set before the year is added. add() first normalizes a
                            // month of -1, so both orders land on the same month.
                            if (calendarPIE.get(Calendar.MONTH) + 1 > startPaymentMonthPIE) {
                                calendarPIE.set(Calendar.MONTH, startPaymentMonthPIE - 1 - 1);
                                calendarPIE.add(Calendar.YEAR, 1);
                            } else {
                                calendarPIE.set(Calendar.MONTH, startPaymentMonthPIE - 1 - 1);
                            }
                            //最初のボーナスの要求回数を算出
                            if (startPaymentMonthPIE - firstBonusMonthPIE > 0) {
                                if (startPaymentMonthPIE <= SecondBonusMonthPIE) {
                                    if (startPaymentMonthPIE == SecondBonusMonthPIE) {
                                        monthBonusPIE = 1;
                                    } else {
                                        monthBonusPIE = SecondBonusMonthPIE - startPaymentMonthPIE + 1;
                                    }
                                } else {
                                    monthBonusPIE = 12 - startPaymentMonthPIE + 1 + firstBonusMonthPIE;
                                }
                            } else {
                                monthBonusPIE = firstBonusMonthPIE - startPaymentMonthPIE + 1;
                            }
                            //金利の切り替え時期をリストに格納
                            mapListPIE = new ArrayList<>();
                            mapPIE = new LinkedHashMap<>();
                            mapPIE.put(1, firstInterest1);
                            mapListPIE.add(mapPIE);
                            mapPIE = new LinkedHashMap<>();
                            mapPIE.put(payYearPIE ? 12 * firstInterestSpan + 1 : firstInterestSpan + 1, interestPIE);
                            mapListPIE.add(mapPIE);
                            //リストを追加
                            PIEvenClass PIEven = new PIEvenClass(amountPIE, payMonthPIE, bonusPIE, monthBonusPIE, firstInterest1, calendarPIE, mapListPIE, firstBonusMonthPIE, SecondBonusMonthPIE);
                            addListPIE = PIEven.eachStatus;
                            lists.add(addListPIE);

                        } else {
                            //繰り上げを適用する場合を計算
                            //元金均等返済リストの取得
                            List<List<Integer>> addListPIE;
                            amountPIE = new NumberFormat().makePlaneNum(preferences.getString("pieamount" + String.valueOf(i), ""));
                            bonusPIE = new NumberFormat().makePlaneNum(preferences.getString("piebonus" + String.valueOf(i), ""));
                            firstInterest1 = Double.parseDouble(preferences.getString("piefirstinterest" + String.valueOf(i), "")) / 100;
                            interestPIE = Double.parseDouble(preferences.getString("pieinterest" + String.valueOf(i), "")) / 100;
                            bonusPIE = bonusPIE == 0 ? 0 : bonusPIE;
                            firstInterestSpan = preferences.getInt("firstinterestspan" + String.valueOf(i), 0) + 1;
                            //ローンを組んでいる期間を取得
                            boolean payYearPIE = preferences.getBoolean("pieselectyear" + String.valueOf(i), false);
                            int paymentSpanNowPIE = preferences.getInt("piepaymentspan" + String.valueOf(i), 0);
                            payMonthPIE = payYearPIE ? (paymentSpanNowPIE + 1) * 12 : paymentSpanNowPIE + 1;
                            firstBonusMonthPIE = preferences.getInt("piefirstbonusmonth" + String.valueOf(i), 0) + 1;
                            SecondBonusMonthPIE = preferences.getInt("pieSecondBonusMonth" + String.valueOf(i), 0) + 1;
                            //早い方のボーナス月を１回目とする
                            if (firstBonusMonthPIE > SecondBonusMonthPIE) {
                                int earlierBonusMonthPIE = SecondBonusMonthPIE;
                                SecondBonusMonthPIE = firstBonusMonthPIE;
                                firstBonusMonthPIE = earlierBonusMonthPIE;
                            }
                            // Inputs match the branch above. The prepayment numbers can be
                            // computed before the calendar because calculateTimes uses only months
                            // and counts, not the calendar.
                            startPaymentMonthPIE = preferences.getInt("piestartpayment" + String.valueOf(i), 0) + 1;
                            //繰り上げオプションの設定
                            //繰り上げ１回目
                            int kuriageRateTimesPIE = calculateTimes(startPaymentMonthPIE, payMonthPIE, // pieデータセットの開始月、返済回数
                                    preferences.getInt("kariage_year" + String.valueOf(i), 1) + 1,  //繰り上げ指定時期の年数
                                    (preferences.getInt("kariage_month" + String.valueOf(i), 1) + 1)); //繰り上げ指定時期の月
                            int kuriageYenPIE = preferences.getInt("kariage_number" + String.valueOf(i), 0); //繰り上げの償還金
                            //繰り上げ２回目
                            int kuriageRateTimesPIE1 = calculateTimes(startPaymentMonthPIE, payMonthPIE,
                                    preferences.getInt("kariage_year2" + String.valueOf(i), 1) + 1,
                                    (preferences.getInt("kariage_month2" + String.valueOf(i), 1) + 1));
                            int kuriageYenPIE1 = preferences.getInt("kariage_number2" + String.valueOf(i), 0);
                            //繰り上げ３回目
                            int kuriageRateTimesPIE2 = calculateTimes(startPaymentMonthPIE, payMonthPIE,
                                    preferences.getInt("kariage_year3" + String.valueOf(i), 1) + 1,
                                    (preferences.getInt("kariage_month3" + String.valueOf(i), 1) + 1));
                            int kuriageYenPIE2 = preferences.getInt("kariage_number3" + String.valueOf(i), 0);
                            //ローンの開始月で計算開始スタートを求める。
                            calendarPIE = Calendar.getInstance();
                            if (calendarPIE.get(Calendar.MONTH) + 1 > startPaymentMonthPIE) {
                                calendarPIE.set(Calendar.MONTH, startPaymentMonthPIE - 1 - 1);
                                calendarPIE.add(Calendar.YEAR, 1);
                            } else {
                                calendarPIE.set(Calendar.MONTH, startPaymentMonthPIE - 1 - 1);
                            }
                            //最初のボーナスの要求回数を算出
                            if (startPaymentMonthPIE - firstBonusMonthPIE > 0) {
                                if (startPaymentMonthPIE <= SecondBonusMonthPIE) {
                                    if (startPaymentMonthPIE == SecondBonusMonthPIE) {
                                        monthBonusPIE = 1;
                                    } else {
                                        monthBonusPIE = SecondBonusMonthPIE - startPaymentMonthPIE + 1;
                                    }
                                } else {
                                    monthBonusPIE = 12 - startPaymentMonthPIE + 1 + firstBonusMonthPIE;
                                }
                            } else {
                                monthBonusPIE = firstBonusMonthPIE - startPaymentMonthPIE + 1;
                            }
                            //金利の切り替え時期をリストに格納
                            mapListPIE = new ArrayList<>();
                            mapPIE = new LinkedHashMap<>();
                            mapPIE.put(1, firstInterest1);
                            mapListPIE.add(mapPIE);
                            mapPIE = new LinkedHashMap<>();
                            mapPIE.put(payYearPIE ? 12 * firstInterestSpan + 1 : firstInterestSpan + 1, interestPIE);
                            mapListPIE.add(mapPIE);
                            //リストを追加
                            PIEvenClass2 PIEven2 = new PIEvenClass2(amountPIE, payMonthPIE, bonusPIE, monthBonusPIE, firstInterest1, calendarPIE, mapListPIE, firstBonusMonthPIE, SecondBonusMonthPIE, kuriageRateTimesPIE, kuriageYenPIE, kuriageRateTimesPIE1, kuriageYenPIE1, kuriageRateTimesPIE2, kuriageYenPIE2);
                            addListPIE = PIEven2.eachStatus;
                            lists.add(addListPIE);

                        }

                    }
                }
                //リスト集計
                MakeList makeList = new MakeList(lists);
                List<List<Integer>> lastList;
                int totalInterest;
                int totalPayAmount;
                // Each merged row holds date, amount, principal, interest and month total; with no
                // selected plans the table is empty.
                lastList = makeList.getTotalList();
                // totalInterest and totalPayAmount are filled while getTotalList runs, so they are
                // read only after it. getTotalList is called just once because each call adds to
                // them again.
                totalInterest = makeList.totalInterest;
                totalPayAmount = makeList.totalPayAmount;
                String converted;
                Gson gson = new Gson();
                converted = gson.toJson(lastList);
                // apply updates the in-memory preferences at once and writes to disk in the
                // background, so a screen started next in this process reads the new FinalList and
                // totals. All three values are stored even when the table is empty.
                preferences.edit().putString("FinalList",converted).apply();
                preferences.edit().putInt("totalInterest",totalInterest).apply();
                preferences.edit().putInt("totalPayAmount",totalPayAmount).apply();
                // An empty table means either no slot was used or every merged date summed to a
                // zero month total. In that case the user stays on this screen and sees a toast.
                if (lastList.size() == 0) {
                    Toast.makeText(getApplicationContext(), "リストがありません",Toast.LENGTH_LONG).show();
                } else {
                    Random random = new Random();
                    // 負以外の数字をランダムに生成
                    int ran =random.nextInt(11);
                    if(ran <= 10) {
                        // ShowResult2 opens only after the merged table and totals are stored, and
                        // this screen then finishes like the menu buttons.
                        Intent intent = new Intent(MainActivity.this, ShowResult2.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(intent);
                        finish();
                    }
                }
            }
        });
        Button loan_advise_menu = (Button) findViewById(R.id.loan_advise_menu);
        loan_advise_menu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MainActivity.this, AdviseMenu.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
                finish();
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Both calls run, in this order, on every start of this activity, not only when it is
        // first created.
        RateThisApp.onStart(this);

        // If the criteria is satisfied, "Rate this app" dialog will be shown
        RateThisApp.showRateDialogIfNeeded(this);
    }

    /**
     * Converts a prepayment date into the number of the payment it falls on, counting the start
     * month as payment 1. It returns 0 when the date is before the first payment or after the
     * last. Year 1 is the start year. Both the principal-even and the flat-principal branches
     * call it.
     */
    private int calculateTimes(int startPaymentMonth, int paymentSpan, int kuriageYear, int kuriageMonth) {
        // In the start year, a month before the start month comes before the first payment, and
        // one past the final payment of a loan shorter than the year is beyond the term.
        if(kuriageYear == 1 && (kuriageMonth < startPaymentMonth || kuriageMonth - startPaymentMonth + 1 > paymentSpan)){
            return 0;
        }
        if(kuriageYear == 1){
            // Start 4, month 6 gives 6 - 4 + 1 = 3, the third payment.
            return kuriageMonth - startPaymentMonth + 1;
        }
        int kariageTimes;
        // finalMonth is the calendar month of the final payment, with 0 standing for December. For
        // example, 120 payments from month 4 give 123 % 12 = 3, March.
        int finalMonth = (paymentSpan + startPaymentMonth - 1) % 12;
        // year is the index of the last calendar year before the one holding the final payment.
        // For the same loan, 120 - 9 - 3 = 108 and 108 / 12 + 1 = 10, so the final payment is in
        // year 11.
        int year =  ((paymentSpan - (12 - startPaymentMonth + 1) - finalMonth)/12) + 1;
        // For that loan, any year after 11, or any month after March in year 11, is rejected. With
        // 9 payments from month 4, finalMonth is 0 and year is 1, so every year-2 date is rejected
        // because each month exceeds 0.
        if(kuriageYear > year+1 || kuriageYear == year+1 && kuriageMonth > finalMonth){
            return 0;
        }
        // Counts the start year's payments plus the full years in between. Year 2, month 1, start
        // 4 gives 0 + 13 - 4 + 1 = 10, the January after an April start.
        kariageTimes = (kuriageYear - 2)*12 + (kuriageMonth + 12) - startPaymentMonth + 1;
        System.out.println("times2 = "+kariageTimes);
        return kariageTimes;
    }
}
