/*
 * Backs an expandable list of daily transactions. Each group is a card showing one Transaction's
 * weekday, date, payment, balance and cost totals, styled active or inactive by its expansion
 * state. The single child is a details panel built fresh on every call. The panel shows the rate
 * when showDetails is true and adds one row per distinct meter service. Each row pairs the service
 * name with the summed usage from the usage parameters recorded for that service on the
 * transaction's date. Row-building state lives in adapter fields that are reset or overwritten
 * during each details build.
 */
package com.galnozo.myusage.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.airbnb.paris.Paris;
import com.galnozo.myusage.R;
import com.galnozo.myusage.base.CurrencyFormatter;
import com.galnozo.myusage.base.DateFormatter;
import com.galnozo.myusage.models.Meter;
import com.galnozo.myusage.models.Transaction;
import com.galnozo.myusage.models.UsageParameters;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Objects;
import java.util.stream.Collectors;

public class BalanceListAdapter extends BaseExpandableListAdapter {
    /**
     * Read on each getChildView call, so a change takes effect when a details panel is next built.
     */
    public boolean showDetails;
    protected Activity activity = null;
    protected LayoutInflater inflater;
    protected List transactions = null;
    protected List usageParameters;
    protected List meters;
    /**
     * The fields from here down are scratch state for one getChildView call. They are overwritten
     * for each meter or service, or reset at the start of the call, and hold no per-group data.
     */
    protected TextView serviceLabel;
    protected TextView usageLabel;
    protected List filteredParams;
    protected int usageSum;
    protected List usageAmounts = new ArrayList<>();
    protected String meterServiceId;
    protected List usageAmountLists = new ArrayList<>();
    protected String usageText;
    protected RelativeLayout leftLayout;
    /**
     * Ids of the previous row's left and right containers, used to stack the next row below them.
     */
    protected int leftViewId;
    protected int rightViewId;
    protected RelativeLayout rightLayout;
    protected boolean hasPendingRow = false;
    protected boolean firstRowAdded = false;

    public BalanceListAdapter(Activity activity, List transactions, Boolean showDetails, List usageParameters, List meters) {
        this.showDetails = showDetails;
        this.activity = activity;
        this.transactions = transactions;
        this.usageParameters = usageParameters;
        this.meters = meters;
        inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    /**
     * Case-insensitive, so services that differ only in letter case sort together. They still
     * count as different services in getChildView, whose check uses equals.
     */
    private static int compareMetersByService(Meter m1, Meter m2) {
        return m1.getService().compareToIgnoreCase(m2.getService());
    }

    private static boolean matchesMeterService(Meter meter, UsageParameters params) {
        return Objects.equals(params.getMeterServiceId(), meter.getService());
    }

    /**
     * Matches on formatted text, so a parameter matches whenever its createDate renders the same
     * as the transaction day under the long date format. A null createDate throws
     * NullPointerException here instead of being skipped.
     */
    private static boolean matchesDate(String dateText, UsageParameters parameters) {
        Date createDate = parameters.getCreateDate();
        Objects.requireNonNull(createDate);
        String paramDateString = DateFormatter.longDateFormat.format(createDate);
        return Objects.equals(paramDateString, dateText);
    }

    /**
     * Ignores the child position and returns the group's Transaction, since the one child is that
     * transaction's details panel.
     */
    @Override
    public Object getChild(final int groupPosition, final int childPosition) {
        return transactions.get(groupPosition);
    }

    @Override
    public long getChildId(final int groupPosition, final int childPosition) {
        return childPosition;
    }

    @Override
    public View getChildView(final int groupPosition, final int childPosition, final boolean isLastChild, View convertView, final ViewGroup parent) {
        // The details view is always inflated anew
        LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // convertView is ignored and no ViewHolder is used, because the service rows added below
        // would otherwise pile up on a reused panel.
        View vi = inflater.inflate(R.layout.usage_details, null);
        TextView usageTotalView = vi.findViewById(R.id.usageTotal);
        TextView miscTotalView = vi.findViewById(R.id.miscTotal);
        TextView taxView = vi.findViewById(R.id.taxTotal);
        TextView grandTotalView = vi.findViewById(R.id.grandTotal);
        TextView rate = vi.findViewById(R.id.rate);
        TextView rateLabel = vi.findViewById(R.id.rateLabel);
        RelativeLayout usageParamLayout = vi.findViewById(R.id.usageParamLayout);

        if (this.showDetails) {
            rate.setVisibility(View.VISIBLE);
            rateLabel.setVisibility(View.VISIBLE);
        } else {
            rate.setVisibility(View.GONE);
            rateLabel.setVisibility(View.GONE);
        }

        if (transactions != null) {

            //Preset the values
            hasPendingRow = false;
            firstRowAdded = false;

            Transaction transaction = (Transaction) transactions.get(groupPosition);

            Date date = transaction.getDay();
            // The sign is dropped and the rate is scaled by 100 before paddedDecimalFormat pads
            // it. For example, a usage rate of -0.125 becomes 12.5.
            String rateText = CurrencyFormatter.paddedDecimalFormat.format(Math.abs(transaction.getUsageRate() * 100.0));
            String usageTotalText = CurrencyFormatter.dollarFormat.format(transaction.getUsageTotal());
            String miscTotalText = CurrencyFormatter.dollarFormat.format(transaction.getMiscTotal());
            String taxText = CurrencyFormatter.dollarFormat.format(transaction.getTax());
            String grandTotalText = CurrencyFormatter.dollarFormat.format(transaction.getTotal());


            //Update the details views

            if (rate != null)
                rate.setText(rateText);

            if (usageTotalView != null)
                usageTotalView.setText(usageTotalText);

            if (miscTotalView != null)
                miscTotalView.setText(miscTotalText);

            if (taxView != null)
                taxView.setText(taxText);

            if (grandTotalView != null)
                grandTotalView.setText(grandTotalText);

            // Formatted once per call and compared with each parameter's formatted createDate in
            // matchesDate.
            String dateText = DateFormatter.longDateFormat.format(date);

            //Show services details
            String temp = "";

            // Sorts the constructor's list in place, so the caller's list order changes too.
            // Sorting puts equal services next to each other, which is what lets the temp check
            // below add only one row per service.
            Collections.sort(meters, (m1, m2) -> compareMetersByService((Meter) m1, (Meter) m2));
            for (Meter meter : (List<Meter>) meters) {
                // New labels and containers are created for every meter, but they are attached
                // only when the meter starts a new service; the others are discarded.
                serviceLabel = new TextView(activity, null, 0, R.style.balance_item_label);
                serviceLabel.setPadding(2, 4, 2, 4);

                usageLabel = new TextView(activity, null, 0, R.style.balance_item_text_normal);
                usageLabel.setPadding(2, 4, 2, 4);

                leftLayout = new RelativeLayout(activity);
                leftLayout.setId(View.generateViewId());
                rightLayout = new RelativeLayout(activity);
                rightLayout.setId(View.generateViewId());
                RelativeLayout.LayoutParams leftLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                RelativeLayout.LayoutParams rightLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                rightLayout.setLayoutParams(rightLayoutParams);

                // Keeps the parameters for this meter's service, then narrows them to those
                // recorded on the transaction's day.
                filteredParams = (List) usageParameters.stream().filter(params -> matchesMeterService(meter, (UsageParameters) params)).collect(Collectors.toList());
                filteredParams = (List) filteredParams.stream().filter(params -> matchesDate(dateText, (UsageParameters) params)).collect(Collectors.toList());

                //Use different unique rows for each service
                if (!meter.getService().equals(temp)) {
                    //Update the selected service
                    temp = meter.getService();

                    //Show the usage summation for the each service
                    if (filteredParams.size() > 0) {
                        // Cleared for each service, since these lists are fields and would
                        // otherwise carry amounts over from the previous service.
                        usageAmounts.clear();
                        usageAmountLists.clear();
                        // Each pass appends one amount and snapshots the running list, so usageSum
                        // after the last pass is the total of all amounts. For example, amounts 3
                        // and 5 give snapshots [3] and [3, 5], so usageSum goes 3, then 8. The id
                        // check always passes, because filteredParams already matches this
                        // service.
                        for (int i = 0; i < filteredParams.size(); i++) {
                            usageSum = 0;
                            if (Objects.equals(((UsageParameters) filteredParams.get(i)).getMeterServiceId(), temp)) {
                                usageAmounts.add(((UsageParameters) filteredParams.get(i)).getUsageAmount());
                                usageAmountLists.add(new ArrayList(usageAmounts));
                                // Each amount is cast to int before summing, and the long sum is
                                // cast back to int.
                                usageSum = (int) (((ArrayList) usageAmountLists.get(i)).stream().mapToInt(num -> (int) num).summaryStatistics().getSum());
                            }
                        }

                        //Show the unit of the corresponding service ID
                        usageText = usageSum + " " + meter.getUnits();
                        meterServiceId = ((UsageParameters) filteredParams.get(0)).getMeterServiceId();
                    } else {
                        // "n/a" is shown when no parameter for this service matches the day.
                        usageText = "n/a";
                    }

                    leftLayout.addView(serviceLabel);
                    rightLayout.addView(usageLabel);

                    // The first row is pinned to the parent's start and end edges. Each later row
                    // is placed below the previous row's containers, and its own ids are then
                    // saved for the next row. For example, services Electric, Gas and Water put
                    // Electric at the top, Gas below Electric and Water below Gas.
                    if (!firstRowAdded) {
                        leftViewId = leftLayout.getId();
                        rightViewId = rightLayout.getId();

                        leftLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_START);
                        rightLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_END);
                        leftLayout.setLayoutParams(leftLayoutParams);
                        firstRowAdded = true;
                    } else {
                        leftLayoutParams.addRule(RelativeLayout.BELOW, leftViewId);
                        rightLayoutParams.addRule(RelativeLayout.BELOW, rightViewId);
                        rightLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_END);
                        leftLayout.setLayoutParams(leftLayoutParams);
                        hasPendingRow = false;
                        leftViewId = leftLayout.getId();
                        rightViewId = rightLayout.getId();
                    }

                    // Reapplied after the rules above were added to the params object.
                    rightLayout.setLayoutParams(rightLayoutParams);

                    usageLabel.setText(usageText);
                    serviceLabel.setText(meter.getService());
                    usageLabel.setText(usageText);

                    // Both containers go directly into usageParamLayout, a RelativeLayout, so the
                    // BELOW and ALIGN rules above position them.
                    usageParamLayout.addView(leftLayout);
                    usageParamLayout.addView(rightLayout);
                }

            }
        }
        return vi;
    }

    @Override
    public int getChildrenCount(final int groupPosition) {
        return 1;
    }

    @Override
    public Object getGroup(final int groupPosition) {
        return transactions.get(groupPosition);
    }

    /**
     * Returns zero while the transaction list is null, so no group is requested then.
     */
    @Override
    public int getGroupCount() {
        if (transactions != null)
            return transactions.size();
        else
            return 0;
    }

    @Override
    public long getGroupId(final int groupPosition) {
        return groupPosition;
    }

    @Override
    public View getGroupView(final int groupPosition, final boolean isExpanded, View convertView, final ViewGroup parent) {

        View vi = convertView;
        ViewHolder holder;

        // A new card is styled from isExpanded as well. A recycled card is restyled from
        // isExpanded so it does not keep the previous group's look.
        if (convertView == null) {
            vi = inflater.inflate(R.layout.balance_item, null);
            holder = new ViewHolder();
            holder.container = vi.findViewById(R.id.rowLayout);
            holder.shortDateView = vi.findViewById(R.id.shortDate);
            holder.dateView = vi.findViewById(R.id.date);
            holder.paymentView = vi.findViewById(R.id.paymentTotal);
            holder.balanceView = vi.findViewById(R.id.balanceTotal);
            holder.usageTotalView = vi.findViewById(R.id.usageTotal);
            holder.totalView = vi.findViewById(R.id.total);
            holder.miscTotalView = vi.findViewById(R.id.miscTotal);
            holder.taxView = vi.findViewById(R.id.taxTotal);
            holder.grandTotalView = vi.findViewById(R.id.grandTotal);
            Paris.style(holder.container).apply(isExpanded ? R.style.cardItemActive : R.style.cardItem);
            vi.setTag(holder);

        } else {
            holder = (ViewHolder) vi.getTag();
            if (isExpanded) {
                Paris.style(holder.container).apply(R.style.cardItemActive);
            } else {
                Paris.style(holder.container).apply(R.style.cardItem);
            }
        }

        if (transactions != null) {
            Transaction transaction = (Transaction) transactions.get(groupPosition);

            Date date = transaction.getDay();
            String dateText = DateFormatter.longDateFormat.format(date);
            String shortDateText = DateFormatter.weekdayFormat.format(date);
            String usageTotalText = CurrencyFormatter.dollarFormat.format(transaction.getUsageTotal());
            String miscTotalText = CurrencyFormatter.dollarFormat.format(transaction.getMiscTotal());
            String taxText = CurrencyFormatter.dollarFormat.format(transaction.getTax());
            String grandTotalText = CurrencyFormatter.dollarFormat.format(transaction.getTotal());
            String cardPaymentTotalText = CurrencyFormatter.dollarFormat.format(transaction.getPaymentTotal());
            // The balance is shown with its sign flipped; for example, a balance of -12.5 displays
            // as 12.5 formatted as dollars.
            String cardBalanceTotalText = CurrencyFormatter.dollarFormat.format(transaction.getBalance() * -1f);


            if (holder.shortDateView != null)
                holder.shortDateView.setText(shortDateText);

            if (holder.dateView != null)
                holder.dateView.setText(dateText);

            if (holder.paymentView != null)
                holder.paymentView.setText(cardPaymentTotalText);

            if (holder.balanceView != null)
                holder.balanceView.setText(cardBalanceTotalText);

            if (holder.usageTotalView != null)
                holder.usageTotalView.setText(usageTotalText);

            if (holder.miscTotalView != null)
                holder.miscTotalView.setText(miscTotalText);

            if (holder.taxView != null)
                holder.taxView.setText(taxText);

            if (holder.grandTotalView != null)
                holder.grandTotalView.setText(grandTotalText);

            // totalView and grandTotalView both show the transaction's total.
            if (holder.totalView != null)
                holder.totalView.setText(grandTotalText);

        }

        return vi;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public boolean isChildSelectable(final int arg0, final int arg1) {
        // Children are not selectable, so tapping the details panel does not trigger child click
        // handling.
        return false;
    }


    /**
     * Holds the card's views, found once at inflation and kept in the view tag. container is the
     * view that Paris restyles when the expansion state changes.
     */
    public static class ViewHolder {
        public TextView dateView;
        public TextView shortDateView;
        public TextView paymentView;
        public TextView balanceView;
        public TextView usageTotalView;
        public TextView totalView;
        public TextView miscTotalView;
        public TextView taxView;
        public TextView grandTotalView;
        public LinearLayout container;

    }
}
