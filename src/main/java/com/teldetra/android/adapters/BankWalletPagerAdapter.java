/*
 * Builds the three pages of a payment pager: a card entry form at position 0, a two-column wallet
 * grid at position 1 and a four-column bank grid at every later position. instantiateItem inflates
 * each page the first time it is asked for, stores it in pageViews and keeps a holder for its
 * views. destroyItem only detaches the page, so one swiped away and back still shows what was
 * typed. The wallet and bank grids share one BankWalletInfo and one WalletBankListener through
 * their WalletBankAdapter. selectWallet, selectBank and showBankName reach into those holders, so
 * the matching page must be instantiated before they are called.
 */
package com.teldetra.android.adapters;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Typeface;
import android.support.v4.view.PagerAdapter;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.teldetra.android.R;
import com.teldetra.android.custom.TextViewPrimary;
import com.teldetra.android.models.BankWalletInfo;
import com.teldetra.android.utility.CardUtils;
import com.teldetra.android.utility.Logger;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;

public class BankWalletPagerAdapter extends PagerAdapter{

    /**
     * Serves both as the page count and as the size of the pageViews slot list, which keeps the
     * two in step.
     */
    private static Integer PAGE_COUNT = 3;

    /**
     * Holds one slot per page, pre-filled with nulls so instantiateItem can call set(position)
     * without growing the list. A null slot means that page has not been built yet.
     */
    private ArrayList<ViewGroup> pageViews;
    private LayoutInflater inflater;
    private BankWalletInfo bankWalletInfo;
    private WeakReference<Activity> activity;
    private WalletBankAdapter.WalletBankListener listener;

    /**
     * Each holder field stays null until its page is first inflated, and its create method
     * overwrites it.
     */
    private CardPageHolder cardPage;
    private BankPageHolder bankPage;
    private WalletPageHolder walletPage;

    public BankWalletPagerAdapter(Activity activity, BankWalletInfo bankWalletInfo, WalletBankAdapter.WalletBankListener listener){
        pageViews = new ArrayList<>(Collections.<ViewGroup>nCopies(PAGE_COUNT, null));
        inflater = LayoutInflater.from(activity);
        this.bankWalletInfo = bankWalletInfo;
        this.activity = new WeakReference<>(activity);
        this.listener = listener;
    }

    /**
     * Stores the new index first, then redraws both the old and the new cell. For example, moving
     * from 0 to 2 rebinds cells 0 and 2, so cell 0 loses its mark. This needs walletPage, which is
     * set when page 1 is created.
     */
    public void selectWallet(Integer position){
        WalletBankAdapter walletAdapter = (WalletBankAdapter) walletPage.walletRecycler.getAdapter();
        Integer oldPosition = walletAdapter.getSelectedWalletIndex();
        walletAdapter.setSelectedWalletIndex(position);
        walletAdapter.notifyItemChanged(oldPosition);
        walletAdapter.notifyItemChanged(position);
    }

    /**
     * Does the same two-cell redraw as selectWallet, on the bank grid, and needs page 2 to exist.
     * Any position other than 99 puts back the default label, replacing a name written by
     * showBankName.
     */
    @SuppressLint("SetTextI18n")
    public void selectBank(Integer position){
        WalletBankAdapter bankAdapter = (WalletBankAdapter) bankPage.bankRecycler.getAdapter();
        Integer oldPosition = bankAdapter.getSelectedBankIndex();
        bankAdapter.setSelectedBankIndex(position);
        bankAdapter.notifyItemChanged(oldPosition);
        bankAdapter.notifyItemChanged(position);
        // 99 keeps the label of a bank chosen from the other banks list
        if (position != 99) {
            bankPage.otherBanksText.setText("Other Banks");
        }
    }

    /**
     * Writes the chosen bank's name into the other-banks label. A later selectBank with a position
     * other than 99 replaces it again.
     */
    public void showBankName(BankWalletInfo.Bank bank) {
        bankPage.otherBanksText.setText(bank.getName());
    }

    @Override
    public int getCount() {
        return PAGE_COUNT;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        Logger.log("Position is " + position);
        ViewGroup pageView;
        // Reuses a stored page only if one exists at that index. Otherwise a view is inflated and
        // stored, and the matching holder field is replaced, so later calls act on the newest page.
        if(pageViews.size() > position && pageViews.get(position) != null) {
            pageView = pageViews.get(position);
        } else {
            switch (position) {
                case 0:
                    pageView = createCardPage(container);
                    break;
                case 1:
                    pageView = createWalletPage(container);
                    break;
                default:
                    pageView = createBankPage(container);
                    break;
            }
            pageViews.set(position, pageView);
        }
        container.addView(pageView);
        return pageView;
    }

    /**
     * Lets callers read what was typed into the card form. Returns null until page 0 has been
     * instantiated.
     */
    public CardPageHolder getCardPage(){
        return cardPage;
    }

    /**
     * Inflates the card form without attaching it, because instantiateItem adds it to the
     * container. Sets the same bold asset font on all five fields, loading it once per field.
     * Watches the number field so it can show a brand icon.
     */
    private ViewGroup createCardPage(ViewGroup container) {
        ViewGroup viewGroup = (ViewGroup) inflater.inflate(R.layout.pager_card, container, false);
        cardPage = new CardPageHolder(viewGroup);
        cardPage.cardNameEdit.setTypeface(Typeface.createFromAsset(activity.get().getAssets(), "pangram_bold.otf"), Typeface.NORMAL);
        cardPage.cardNumberEdit.setTypeface(Typeface.createFromAsset(activity.get().getAssets(), "pangram_bold.otf"), Typeface.NORMAL);
        cardPage.expiryMonthEdit.setTypeface(Typeface.createFromAsset(activity.get().getAssets(), "pangram_bold.otf"), Typeface.NORMAL);
        cardPage.expiryYearEdit.setTypeface(Typeface.createFromAsset(activity.get().getAssets(), "pangram_bold.otf"), Typeface.NORMAL);
        cardPage.cvvEdit.setTypeface(Typeface.createFromAsset(activity.get().getAssets(), "pangram_bold.otf"), Typeface.NORMAL);

        cardPage.cardNumberEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                Logger.log("Changed sequence length is " + s.length());
                // the card brand icon is shown once the first four digits are known
                if (cardPage.cardNumberEdit.getText().toString().length() >= 4) {
                    // CardUtils maps the typed digits to a type key, and once initCardImages has
                    // filled CardUtils.cardImages that key picks the icon. Typing a fourth digit
                    // triggers the lookup, and deleting back to three digits clears the icon
                    // through the else branch.
                    String cardType = CardUtils.getCardType(cardPage.cardNumberEdit.getText().toString());
                    Logger.log("Entered card is " + cardType);
                    CardUtils.initCardImages(activity.get(), null);
                    cardPage.cardImage.setImageDrawable(CardUtils.cardImages.get(cardType));
                } else {
                    cardPage.cardImage.setImageDrawable(null);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        return viewGroup;
    }

    /**
     * Builds the bank grid page with four columns and adapter type 1. The adapter is final so the
     * click listener below can call into it.
     */
    private ViewGroup createBankPage(ViewGroup container) {
        ViewGroup viewGroup = (ViewGroup) inflater.inflate(R.layout.pager_bank, container, false);
        bankPage = new BankPageHolder(viewGroup);
        // type 1 lists banks
        final WalletBankAdapter adapter = new WalletBankAdapter(activity.get(), 1, bankWalletInfo, listener);
        bankPage.bankRecycler.setLayoutManager(new GridLayoutManager(activity.get(), 4));
        bankPage.bankRecycler.setAdapter(adapter);

        bankPage.otherBanksButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener offers the other banks; the chosen bank's label is set through
                // showBankName.
                adapter.openOtherBanks();
            }
        });
        return viewGroup;
    }

    /**
     * Builds the wallet grid page with two columns and adapter type 0, using the same info and
     * listener as the bank grid.
     */
    private ViewGroup createWalletPage(ViewGroup container) {
        ViewGroup viewGroup = (ViewGroup) inflater.inflate(R.layout.pager_wallet, container, false);
        walletPage = new WalletPageHolder(viewGroup);
        // type 0 lists wallets
        WalletBankAdapter adapter = new WalletBankAdapter(activity.get(), 0, bankWalletInfo, listener);
        walletPage.walletRecycler.setLayoutManager(new GridLayoutManager(activity.get(), 2));
        walletPage.walletRecycler.setAdapter(adapter);
        return viewGroup;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // Only detaches the view. pageViews and the holder fields keep it, so the page comes back
        // with what was entered on it.
        container.removeView((View) object);
    }

    /**
     * instantiateItem returns the page view itself as the key, so the key and the view are
     * compared by identity.
     */
    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    /**
     * The card fields are public so the code reading the form can reach them. cardImage is private
     * and only the number watcher touches it.
     */
    public static class CardPageHolder {
        public EditText cardNameEdit, cardNumberEdit, expiryMonthEdit, expiryYearEdit, cvvEdit;
        private ImageView cardImage;
        public CardPageHolder(View layout){
            cardNameEdit = (EditText) layout.findViewById(R.id.card_name_edit_text);
            cardNumberEdit = (EditText) layout.findViewById(R.id.card_number_edit_text);
            expiryMonthEdit = (EditText) layout.findViewById(R.id.card_expiry_month_edit_text);
            expiryYearEdit = (EditText) layout.findViewById(R.id.card_expiry_year_edit_text);
            cvvEdit = (EditText) layout.findViewById(R.id.card_cvv_edit_text);
            cardImage = (ImageView) layout.findViewById(R.id.card_image_view);
        }
    }

    public static class BankPageHolder {
        private RecyclerView bankRecycler;
        private LinearLayout otherBanksButton;
        private TextViewPrimary otherBanksText ;
        public BankPageHolder(View layout) {
            bankRecycler = (RecyclerView) layout.findViewById(R.id.bank_recycler_view);
            otherBanksButton = (LinearLayout) layout.findViewById(R.id.other_banks_button);
            otherBanksText = (TextViewPrimary) layout.findViewById(R.id.other_banks_text_view);
            // A zero change duration lets notifyItemChanged in selectBank redraw the cells at
            // once, without the default change animation.
            bankRecycler.getItemAnimator().setChangeDuration(0);
        }
    }

    public static class WalletPageHolder {
        private RecyclerView walletRecycler;
        public WalletPageHolder(View layout) {
            walletRecycler = (RecyclerView) layout.findViewById(R.id.wallet_recycler_view);
            // Does the same for the wallet grid, so selectWallet redraws without animation.
            walletRecycler.getItemAnimator().setChangeDuration(0);
        }
    }
}
