/*
 * Shows a list of Usage records as usage_card rows in a RecyclerView, one row per record.
 * onCreateViewHolder inflates a card, and ViewHolder caches its four TextViews. onBindViewHolder
 * then reformats the record's date and drops the fractions from its temperatures. It sets each
 * text and a spoken description, and picks a row colour by position parity and the active theme.
 */
package com.galnozo.myusage

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import com.galnozo.myusage.models.Usage
import com.galnozo.myusage.utils.DisplayUtil

import java.text.SimpleDateFormat
import java.util.Locale

/**
 * Rows are read from usages by index, so positions and getItemCount match the list as passed in;
 * unitOfMeasure only feeds the usage description.
 */
class UsageDataRecyclerAdapter(private val activity: UsageDataActivity, private val usages: List<Usage>, private val unitOfMeasure: String) :
    RecyclerView.Adapter<UsageDataRecyclerAdapter.ViewHolder>() {

    /**
     * Finds the four views once per inflated card, so rebinding a recycled card skips the lookups.
     */
    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val dateText: TextView = itemView.findViewById(R.id.dateText)
        val highText: TextView = itemView.findViewById(R.id.highText)
        val lowText: TextView = itemView.findViewById(R.id.lowText)
        val amountText: TextView = itemView.findViewById(R.id.amountText)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        // The date arrives in Date.toString() form and is shown as e.g. "January 5"
        val originalDateFormat = SimpleDateFormat("EEE MMM dd HH:mm:ss zzz yyyy", Locale.US)
        val newDateFormat = SimpleDateFormat("MMMM d", Locale.US)
        val fromDate = usages[position].fromDate.toString()
        // The date goes out to text and back: "Mon Jan 05 00:00:00 EST 2015" parses to a Date, and
        // newDateFormat then gives "January 5".
        val convertedDate = newDateFormat.format(originalDateFormat.parse(fromDate))
        // toInt() drops any fraction, so a high of 72.9 shows as 72.
        val highValue: String = usages[position].temperatureHigh.toInt().toString()
        val lowValue: String = usages[position].temperatureLow.toInt().toString()
        val usageValue: String = usages[position].usageAmount.toString()
        holder.dateText.text = convertedDate
        holder.highText.text = highValue
        holder.lowText.text = lowValue
        holder.amountText.text = usageValue
        // Screen readers speak these descriptions instead of the bare numbers; the usage one adds
        // the unit.
        holder.dateText.contentDescription = activity.getString(R.string.card_date_cd, convertedDate)
        holder.highText.contentDescription = activity.getString(R.string.card_high_cd, highValue)
        holder.lowText.contentDescription = activity.getString(R.string.card_low_cd, lowValue)
        holder.amountText.contentDescription = activity.getString(R.string.card_usage_cd, usageValue, unitOfMeasure)
        // Even positions get the lighter shade of the theme, so in dark theme row 0 is
        // lightestDark and row 1 darkestDark.
        if (DisplayUtil.isDarkThemeActive(activity)) {
            when {
                position % 2 == 0 -> {
                    holder.itemView.setBackgroundColor(ContextCompat.getColor(activity, R.color.lightestDark))
                }
                else -> {
                    holder.itemView.setBackgroundColor(ContextCompat.getColor(activity, R.color.darkestDark))
                }
            }
        }
        else {
            when {
                position % 2 == 0 -> {
                    holder.itemView.setBackgroundColor(ContextCompat.getColor(activity, R.color.lightestLight))
                }
                else -> {
                    holder.itemView.setBackgroundColor(ContextCompat.getColor(activity, R.color.lightBlue))
                }
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        // attachToRoot is false because RecyclerView adds the card to parent itself.
        val cardView = LayoutInflater.from(activity).inflate(R.layout.usage_card, parent, false)
        return ViewHolder(cardView)
    }

    override fun getItemCount() = usages.size
}
