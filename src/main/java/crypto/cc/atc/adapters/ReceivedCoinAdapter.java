/*
 * Binds a list of coin transaction records to RecyclerView rows, one row per list entry.
 * onCreateViewHolder inflates a row and caches its three text views in CoinViewHolder, and
 * onBindViewHolder then fills them from the record at that position, coloring the status and, for
 * recognized statuses, styling the amount. The constructor keeps the list reference it is given,
 * so later changes to that list show only after the adapter is notified.
 */
package crypto.cc.atc.adapters;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import crypto.cc.atc.R;
import crypto.cc.atc.models.ReceivedCoinModel;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.List;
import java.util.TimeZone;

public class ReceivedCoinAdapter extends RecyclerView.Adapter<ReceivedCoinAdapter.CoinViewHolder> {

    private Context mContext = null;
    private LayoutInflater mLayoutInflater = null;
    private View mView = null;
    private CoinViewHolder coinViewHolder = null;

    private List<ReceivedCoinModel> lstCoins = null;

    public ReceivedCoinAdapter(Context mContext, List<ReceivedCoinModel> lstCoins) {
        this.mContext = mContext;
        this.lstCoins = lstCoins;
        mLayoutInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public CoinViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false so that RecyclerView itself adds the row to the parent.
        mView = mLayoutInflater.inflate(R.layout.item_received_coin_blockchain_copy, parent, false);
        coinViewHolder = new CoinViewHolder(mView);
        return coinViewHolder;
    }

    public void onBindViewHolder(CoinViewHolder holder, int position) {

        String status = lstCoins.get(position).getStatus();

        holder.tvCoin.setText(lstCoins.get(position).getPoint() + " ATC");
        holder.tvDate.setText(lstCoins.get(position).getDate());
        holder.tvStatus.setText(lstCoins.get(position).getStatus().toUpperCase());
        // Matching ignores case, so "Sent" and "SENT" both take this branch; any other status only
        // gets black status text and keeps the amount view's current background and padding.
        if(status.equalsIgnoreCase("sent")) {
            holder.tvStatus.setTextColor(Color.parseColor("#FF7043"));
            holder.tvCoin.setBackgroundResource(R.drawable.btn_transactions_bg_sent);
            holder.tvCoin.setPadding(10,15,10,15);
        }
        else if(status.equalsIgnoreCase("received"))
        {
            holder.tvStatus.setTextColor(Color.parseColor("#00ACC1"));
            holder.tvCoin.setBackgroundResource(R.drawable.btn_transactions_bg);
            holder.tvCoin.setPadding(10,15,10,15);
        }
        else
            holder.tvStatus.setTextColor(Color.BLACK);

        // The raw date set above stays visible if parsing fails; otherwise it is replaced by a
        // relative span. The date is read in MM/dd/yyyy form as midnight GMT, so a record three
        // days old renders as "3 days ago".
        SimpleDateFormat dateFormat = new SimpleDateFormat("MM/dd/yyyy");
        dateFormat.setTimeZone(TimeZone.getTimeZone("GMT"));
        try {
            long then = dateFormat.parse(lstCoins.get(position).getDate()).getTime();
            long now = System.currentTimeMillis();

            CharSequence ago = DateUtils.getRelativeTimeSpanString(then, now, DateUtils.MINUTE_IN_MILLIS);
            holder.tvDate.setText(ago);
        } catch (ParseException e) {
            e.printStackTrace();
        }
    }

    @Override
    public int getItemCount() {
        return lstCoins.size();
    }

    /**
     * Holds the looked-up views so binding does not search the row layout again.
     */
    protected class CoinViewHolder extends RecyclerView.ViewHolder {

        protected TextView tvCoinRate,tvAmount,tvTxnId;

        protected TextView tvCoin, tvDate,tvStatus;
        public CoinViewHolder(View itemView) {

            super(itemView);

            tvCoin = (TextView) itemView.findViewById(R.id.tv_itemReceivedCoin_coin);
            tvDate = (TextView) itemView.findViewById(R.id.tv_itemReceivedCoin_date);
            tvStatus = (TextView) itemView.findViewById(R.id.tv_itemReceivedCoin_status);
        }
    }
}
