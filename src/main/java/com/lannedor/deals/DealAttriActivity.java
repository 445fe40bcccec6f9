/*
 * Builds a deal's purchase-options screen with a quantity spinner, one DealAttriItem row per deal
 * attribute, and a choice between store credits, a coupon code or neither. It looks the deal up in
 * the shared ADAHandler by the "deals_nid" intent extra, and each user action writes straight into
 * that Deal (buy_qty, useCoupon, useCredits, usingCoupon, usingCredits). After each change,
 * startChecking recomputes the undiscounted total locally and, if a discount is selected, asks the
 * server to check it. finishGrab then shows the returned total or drops the discount choice, and
 * didFinish clears the in-flight flag so a later change can trigger another check.
 */
package com.lannedor.deals;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.ToggleButton;

import java.util.ArrayList;

public class DealAttriActivity extends ADAactivity implements DealAttriItem.updateItem,GrabData.GrabListener,DoneListener {
    Spinner qtybtn;
    LinearLayout attributes_panel;
    ScrollView attributes_scroll_panel;
    TextView price_text;
    TextView subprice_text;
    TextView discountPrice_text;
    Deal mydeal;
    /**
     * Quantity picked in the spinner, always kept equal to mydeal.buy_qty by the selection
     * listener.
     */
    int deal_qty;

    TextView creditsAllow_text;
    TextView userCredits_text;

    ToggleButton creditCheck;
    ToggleButton couponCheck;
    ToggleButton noAppCheck;
    EditText couponInput;
    /**
     * Credits the user may apply, recomputed by updateCredit as the smaller of the balance and the
     * per-unit allowance times quantity.
     */
    int account_allow;

    /**
     * True while a server check is in flight; startChecking sends no new request until didFinish
     * resets it, so discount changes made meanwhile are not sent on their own.
     */
    boolean inchecking;

    ToggleButton redeemPanelCheck;
    boolean showRedeemPanel;
    ViewGroup redeemPanel;
    @Override
    protected void onResume() {
        super.onResume();
        // Recomputes the allowance on every resume so the labels follow the current balance and
        // quantity.
        updateCredit();
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        activity_show = SHOW_ATTRIBUTES;
        inchecking = false;
        super.setContentView(R.layout.deal_attributes);
        super.onCreate(savedInstanceState);
        price_text = (TextView)findViewById(R.id.attri_price_text);
        subprice_text= (TextView)findViewById(R.id.attri_subprice_text);
        discountPrice_text= (TextView)findViewById(R.id.attri_discount_text);
        creditsAllow_text= (TextView)findViewById(R.id.attri_credits_using);
        userCredits_text= (TextView)findViewById(R.id.attri_credits_balance);

        attributes_panel = (LinearLayout)findViewById(R.id.attributes_panel);
        attributes_scroll_panel = (ScrollView)findViewById(R.id.attributes_scroll_panel);
        qtybtn =(Spinner)findViewById(R.id.attributes_qty_btn);
        creditCheck=(ToggleButton)findViewById(R.id.attri_credits_check);
        couponCheck=(ToggleButton)findViewById(R.id.attri_coupon_check);
        noAppCheck=(ToggleButton)findViewById(R.id.attri_noapp_check);
        redeemPanelCheck=(ToggleButton)findViewById(R.id.attri_redeem_check);

        couponInput= (EditText) findViewById(R.id.attri_coupon_input);
        redeemPanel= (ViewGroup) findViewById(R.id.attributes_discount_panel);


        couponInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the keyboard's Done action applies the coupon; returning false leaves the
                // event unconsumed.
                if (actionId==EditorInfo.IME_ACTION_DONE)
                    onCouponApply(v);
                return false;
            }
        });
        couponInput.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        enableNavBackBtn();
        super.setNavTitile("Options");

        String deals_nid= getIntent().getStringExtra("deals_nid");

        // Precondition: deals_nid must be a key of alldeals, otherwise mydeal is null and the next
        // line throws.
        mydeal = ADAHandler.getInstance().alldeals.get(deals_nid);
        deal_qty = mydeal.min_qty;

        // Clears any discount choice still stored on the shared Deal from an earlier visit.
        resetDealRedeem();
        ArrayList<String> qtys = new ArrayList<String>();
        // Entries run from min_qty to max_qty inclusive, e.g. min 1 and max 3 give "1","2","3", so
        // spinner position p means quantity min_qty + p.
        for (int i= mydeal.min_qty;i<mydeal.max_qty+1;i++){
            qtys.add(""+i);
        }
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,android.R.layout.simple_spinner_item, qtys);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        qtybtn.setAdapter(adapter);
        // Set before any selection event so price and credit math start from the first spinner
        // entry.
        mydeal.buy_qty = mydeal.min_qty;
        qtybtn.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                deal_qty = mydeal.min_qty + position;
                mydeal.buy_qty = deal_qty;
                updateCredit();
                startChecking();
            }
            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        // Starting at index 1 inserts the attribute rows after the panel's first child, in
        // attrilist order.
        int it=1;
        for(Deal.Attribute attr:mydeal.attrilist){
            DealAttriItem item = new DealAttriItem(this);
            item.setAttribute(attr);
            item.delegate=this;
            attributes_panel.addView(item,it++);
        }
        // After the reset only the no-discount toggle ends up checked.
        updateCheckButton();
        startChecking();
    }
    public void onPayClick(View v){
        ADAHandler.getInstance().showBuyDeal(this,mydeal.nid);
        // Records in the "ADAdata" preferences that the cart is non-empty; commit writes
        // synchronously before the tabs are rebuilt.
        SharedPreferences settings =ADAapp.getcontext().getSharedPreferences("ADAdata", 0);
        SharedPreferences.Editor editor = settings.edit();
        editor.putBoolean("deals_in_cart", true);
        editor.commit();
        if (ADAHandler.getInstance().rootActivity!=null){
            ADAHandler.getInstance().rootActivity.setupTabs();
        }
    }
    public void onAddToCartClick(View v){
        ADAHandler.getInstance().addDealToCart(this,mydeal.nid);
    }
    @Override
    public void updatedItem() {
        startChecking();
    }

    public void resetDealRedeem(){
        mydeal.useCoupon = false;
        mydeal.useCredits = false;
        mydeal.usingCoupon ="";
        mydeal.usingCredits = 0;
    }
    public void updateCredit(){
        UserAccount account=ADAHandler.userAccount;
        // E.g. credits_allow 5 and quantity 3 allow 15; with a balance of 10, account_allow
        // becomes 10.
        int credits_allow = mydeal.credits_allow * mydeal.buy_qty;
        account_allow = Math.min(account.credit_balance,credits_allow);
        creditsAllow_text.setText(String.format("You may use $%d credits",account_allow));
        userCredits_text.setText(String.format("Your Credit Balance: ADA $%d",account.credit_balance));
        if ( account_allow <=0 )
            creditCheck.setEnabled(false);
    }

    public void startChecking(){
        // The local total is always recomputed first, so labels show the undiscounted price until
        // a server result arrives.
        updateEasyPrice();

        // Sends nothing when neither coupon nor credits is selected or a check is already pending.
        if (!inchecking && (mydeal.useCoupon || mydeal.useCredits)){
            inchecking = true;
            ADAHandler.getInstance().connectCheckDeal(mydeal, this,this);
        }
    }

    public void updateCheckButton(){
        creditCheck.setChecked(mydeal.useCredits);
        couponCheck.setChecked(mydeal.useCoupon);
        noAppCheck.setChecked(!mydeal.useCredits && !mydeal.useCoupon);
    }
    public void onClickUseCredit(View v){
        // With nothing to apply the tap is ignored; otherwise credits replace any coupon and the
        // full allowance is used.
        if ( account_allow <=0 )
            return;
        mydeal.useCoupon = false;
        mydeal.useCredits = true;
        mydeal.usingCredits = account_allow;
        updateCheckButton();
        startChecking();
    }

    /**
     * Only marks the coupon option; no check runs until onCouponApply supplies the code.
     */
    public void onCouponCheck(View v){
        mydeal.useCredits = false;
        mydeal.useCoupon = true;
        updateCheckButton();
    }

    public void onCouponApply(View v){
        InputMethodManager imm = (InputMethodManager) v.getContext().getSystemService(
                Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(v.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        onCouponCheck(v);
        // The code is read after the coupon flag is set so startChecking sees useCoupon and sends
        // it.
        mydeal.usingCoupon = couponInput.getText().toString();
        startChecking();
    }

    public void onClickNoApp(View v){
        mydeal.useCoupon = false;
        mydeal.useCredits = false;
        // usingCoupon is left as is; only the flags decide whether it is used.
        mydeal.usingCredits = 0;
        updateCheckButton();
        startChecking();
    }

    public void updateEasyPrice(){
        // Per-unit price is fprice plus every attribute's default_price, e.g. fprice 10 with
        // attributes 2 and 3 at quantity 2 gives 30.
        float price = mydeal.fprice;
        for (Deal.Attribute attr : mydeal.attrilist){
            price += attr.default_price;
        }
        mydeal.total_original_price = mydeal.buy_qty * price;
        updatePrice(mydeal.total_original_price);
    }
    public void updatePrice(float price){
        // The discount label is original minus payable, so after updateEasyPrice it reads "-
        // 0.00".
        mydeal.total_fprice = price;
        subprice_text.setText(String.format("Subtotal: %s%.2f",mydeal.currency_symbol,mydeal.total_original_price));
        discountPrice_text.setText(String.format("- %s%.2f",mydeal.currency_symbol,(mydeal.total_original_price-mydeal.total_fprice )));
        price_text.setText(String.format("Total Payable: %s%.2f",mydeal.currency_symbol,mydeal.total_fprice));
    }
    public void onClickRedeemPanel(View v){
        if (redeemPanelCheck.isChecked()) {
            redeemPanel.setVisibility(View.VISIBLE);
        }else {
            redeemPanel.setVisibility(View.GONE);
        }
    }
    @Override
    public void didFinish(GrabData grabData, boolean success) {
        // Cleared whether or not the request succeeded, so the next change can start a new check.
        inchecking = false;
    }

    @Override
    public void finishGrab(GrabData grab) {
        ADAHandler.Log("check cart=" + grab.jsoncontent);
        // A missing "total" defaults to 0 and is treated as a rejected discount.
        double price = grab.jsoncontent.optDouble("total",0);
        if(price>0){
            updatePrice((float)price);
            // E.g. original 30 and server total 25 report 5.00 applied.
            String msg = String.format("%s%.2f have been applied.",mydeal.currency_symbol,(mydeal.total_original_price-mydeal.total_fprice ));
            ADAHandler.getInstance().showSimpleMsg(this,msg);
        }else{
            // On rejection both choices are dropped and the labels keep the undiscounted price set
            // by startChecking.
            if (mydeal.useCoupon){
                mydeal.useCoupon =false;
            }
            if (mydeal.useCredits){
                mydeal.useCredits = false;
                mydeal.usingCredits = 0;
            }
            ADAHandler.getInstance().showSimpleMsg(this,"This coupon code or credits is invalid. Please check it again.");

        }
        updateCheckButton();
    }
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event){
        switch(keyCode){
            // Back returns result code 100 with add_to_cart_success false and closes the screen;
            // other keys go to the default handling.
            case KeyEvent.KEYCODE_BACK:
                Intent intent = new Intent();
                intent.putExtra("add_to_cart_success", false);
                setResult(100,intent);
                DealAttriActivity.this.finish();
                return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
