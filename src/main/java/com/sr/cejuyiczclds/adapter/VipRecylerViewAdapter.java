/*
 * Shows a list of PayBean pay options as cards with period, formatted price and day count, and
 * lets the user pick one. Selection lives in each bean's select flag inside the caller's list.
 * onBindViewHolder styles a card by that flag. A card click rewrites the flags across the whole
 * list, then posts a full refresh so every card is rebound with its new size and background.
 */
package com.sr.cejuyiczclds.adapter;

import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.elmemex.base.util.DensityUtil;
import com.elmemex.base.util.OtherUtils;
import com.sr.cejuyiczclds.R;
import com.sr.cejuyiczclds.bean.PayBean;

import java.util.List;

public class VipRecylerViewAdapter extends RecyclerView.Adapter<VipRecylerViewAdapter.ViewHolder> {

    /**
     * Held by reference, not copied, so the select flags set on click are visible to whoever
     * passed the list in.
     */
    private List<PayBean> paylist;
    private RelativeLayout.LayoutParams params1, params2;
    private Context context;

    static class ViewHolder extends RecyclerView.ViewHolder {
        TextView tvTimeType, tvMoney, tvTime;
        RelativeLayout layout;

        public ViewHolder(View itemView) {
            super(itemView);
            tvTimeType = itemView.findViewById(R.id.pay_vip_time_type);
            tvTime = itemView.findViewById(R.id.pay_vip_time);
            tvMoney = itemView.findViewById(R.id.pay_vip_money);
            layout = itemView.findViewById(R.id.rl_pay_item);
        }
    }

    public VipRecylerViewAdapter(List<PayBean> paylist) {
        this.paylist = paylist;
    }

    @Override
    public VipRecylerViewAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The context is taken here because the constructor receives none; initParams runs on each
        // holder creation and rebuilds the params shared by all cards.
        context = parent.getContext();
        initParams();
        return new VipRecylerViewAdapter.ViewHolder(
                LayoutInflater.from(context).inflate(R.layout.item_vip_pay, parent, false));
    }
    /**
     * Converts dp to pixels, so a selected card is 112x120 dp and an unselected one 101x107 dp,
     * both centred in the parent.
     */
    private void initParams() {
        params1 = new RelativeLayout.LayoutParams(
                DensityUtil.dp2px(112), DensityUtil.dp2px(120));
        params2 = new RelativeLayout.LayoutParams(
                DensityUtil.dp2px(101), DensityUtil.dp2px(107));
        params1.addRule(RelativeLayout.CENTER_IN_PARENT);
        params2.addRule(RelativeLayout.CENTER_IN_PARENT);
    }

    @Override
    public void onBindViewHolder(VipRecylerViewAdapter.ViewHolder holder, final int position) {
        holder.tvTimeType.setText(paylist.get(position).getTime());
        holder.tvMoney.setText(OtherUtils.moneyFormat(paylist.get(position).getMoney()));
        holder.tvTime.setText("(" + paylist.get(position).getDay() + ")");
        // Only size and background follow the flag; after a click exactly one flag is true, so one
        // card is shown enlarged.
        if (paylist.get(position).getSelect()) {
            holder.layout.setLayoutParams(params1);
            holder.layout.setBackgroundResource(R.drawable.item_shape_pay_bg_2);
        } else {
            holder.layout.setLayoutParams(params2);
            holder.layout.setBackgroundResource(R.drawable.item_shape_pay_bg_1);
        }
        holder.layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Clearing every other flag keeps a single selection: clicking position 2 in a
                // four-item list leaves flags false, false, true, false.
                for (int i = 0; i < paylist.size(); i++) {
                    if (i == position) {
                        paylist.get(i).setSelect(true);
                    } else {
                        paylist.get(i).setSelect(false);
                    }
                }
                // The refresh is posted to the current thread's looper, so rebinding runs after
                // this click handler returns instead of inside it.
                new Handler().post(new Runnable() {
                    @Override
                    public void run() {
                        notifyDataSetChanged();
                    }
                });
            }
        });
    }

    @Override
    public int getItemCount() {
        return paylist.size();
    }
}
