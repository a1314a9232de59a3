/*
 * One adapter serves two modes fixed by type at construction: 0 lists wallets from BankWalletInfo,
 * any other value lists banks capped at eight. Each mode inflates its own row layout, and the
 * holder casts the image under the shared id to the class that mode expects. Row taps report the
 * current adapter position to WalletBankListener; the host stores the choice through the setters,
 * and the matching row gets a highlight border on its next bind. openOtherBanks just forwards to
 * the listener.
 */
package com.teldetra.android.adapters;

import android.app.Activity;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.teldetra.android.R;
import com.teldetra.android.custom.ImageViewSquare;
import com.teldetra.android.models.BankWalletInfo;
import com.teldetra.android.utility.Logger;

import java.lang.ref.WeakReference;

public class WalletBankAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private BankWalletInfo walletInfo;
    private Integer type; // 0 -> wallets, otherwise net banking
    private WeakReference<Activity> activityRef;
    private WalletBankListener listener;
    /**
     * The starting value 99 matches no bank row, since at most 8 are shown, and matches a wallet
     * row only if there are 100 or more wallets. Both indices are boxed, so a null passed to a
     * setter throws on unboxing in onBindViewHolder.
     */
    private Integer selectedWalletIndex = 99;
    private Integer selectedBankIndex = 99;

    public WalletBankAdapter(Activity activity, Integer type, BankWalletInfo walletInfo, WalletBankListener listener) {
        this.type = type;
        this.walletInfo = walletInfo;
        this.activityRef = new WeakReference<>(activity);
        this.listener = listener;
    }

    public void setSelectedWalletIndex(Integer index) {
        // Each change of index is logged before it is stored.
        Logger.log("Index is "+index);
        this.selectedWalletIndex = index;
    }

    public void setSelectedBankIndex(Integer index) {
        Logger.log("Index is "+index);
        this.selectedBankIndex = index;
    }

    /**
     * Leaves both indices unchanged and only reports to the listener, which offers the banks
     * beyond the grid.
     */
    public void openOtherBanks() {
        listener.onOtherBanksClicked();
    }

    public Integer getSelectedBankIndex() {
        return  this.selectedBankIndex;
    }

    public Integer getSelectedWalletIndex() {
        return  this.selectedWalletIndex;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder vh;
        // The switch unboxes type, so a null type throws NullPointerException; viewType is ignored
        // because all rows in one adapter share a layout.
        switch (type) {
            case 0:
                View wallet = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_wallet, parent, false);
                // The holder is given the mode so it looks up the image view with the class that
                // layout contains.
                vh = new WalletBankViewHolder(wallet, type);
                break;
            default:
                View nb = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_nb, parent, false);
                vh = new WalletBankViewHolder(nb, type);
                break;
        }
        return vh;
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
        WalletBankViewHolder h = (WalletBankViewHolder) holder;
        switch (type) {
            case 0:
                final BankWalletInfo.Wallet wallet = walletInfo.getWallets().get(holder.getAdapterPosition());
                Glide.with(activityRef.get())
                        .load(wallet.getImage())
                        .into(h.walletImage);
                h.nameText.setText(wallet.getName());
                // The wallet name is set but hidden, so a wallet row shows only its logo.
                h.nameText.setVisibility(View.GONE);
                h.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The position is read when the row is tapped, so it reflects where the
                        // row sits then, not where it was bound.
                        listener.onWalletClicked(holder.getAdapterPosition());
                    }
                });
                // The boxed index is unboxed and compared numerically with the position.
                if (selectedWalletIndex == holder.getAdapterPosition()) {
                    holder.itemView.setBackground(ContextCompat.getDrawable(activityRef.get(), R.drawable.teldetra_border));
                } else {
                    holder.itemView.setBackground(ContextCompat.getDrawable(activityRef.get(), R.drawable.rounded_border_imageborder_subcategory));
                }
                break;
            default:
                // getItemCount caps bank rows at 8, so only banks at indices 0 to 7 are ever bound
                // here.
                final BankWalletInfo.Bank bank = walletInfo.getBanks().get(holder.getAdapterPosition());
                Glide.with(activityRef.get())
                        .load(bank.getImage())
                        .into(h.bankImage);
                h.nameText.setText(bank.getShort_name());
                h.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        listener.onBankClicked(holder.getAdapterPosition());
                    }
                });
                if (selectedBankIndex == holder.getAdapterPosition()) {
                    holder.itemView.setBackground(ContextCompat.getDrawable(activityRef.get(), R.drawable.teldetra_border));
                } else {
                    holder.itemView.setBackground(ContextCompat.getDrawable(activityRef.get(), R.drawable.rounded_border_imageborder_subcategory));
                }
                break;
        }

    }

    @Override
    public int getItemCount() {
        switch (type) {
            case 0:
                return walletInfo.getWallets().size();
            default:
                // The grid shows at most 8 banks; the rest are offered through "Other Banks".
                return Math.min(8, walletInfo.getBanks().size());
        }
    }

    public interface WalletBankListener {
        void onOtherBanksClicked();
        void onWalletClicked(Integer index);
        void onBankClicked(Integer index);
    }

    public static class WalletBankViewHolder extends RecyclerView.ViewHolder {
        private ImageView walletImage;
        private ImageViewSquare bankImage;
        private TextView nameText;

        public WalletBankViewHolder(View itemView, Integer type) {
            super(itemView);
            switch (type) {
                case 0:
                    walletImage = (ImageView) itemView.findViewById(R.id.img);
                    break;
                default:
                    // The bank layout must hold an ImageViewSquare under this id, or the cast
                    // throws ClassCastException.
                    bankImage = (ImageViewSquare) itemView.findViewById(R.id.img);
                    break;
            }
            // Both layouts must contain a TextView under this id; wallets hide it, banks show
            // their short name.
            nameText = (TextView) itemView.findViewById(R.id.tv);
        }
    }


}
