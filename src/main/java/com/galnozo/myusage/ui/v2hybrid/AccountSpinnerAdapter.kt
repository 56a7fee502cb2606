/*
 * Adapts a list of Account for a spinner whose closed state shows only an empty placeholder view.
 * Drop-down rows show the name and id, in bold when the name equals the selected name. Row
 * bindings are reused through the view tag.
 */
package com.galnozo.myusage.ui.v2hybrid

import android.content.Context
import android.graphics.Typeface
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import com.galnozo.myusage.databinding.NewUiSpinnerRowsBinding
import com.galnozo.myusage.ui.v2hybrid.model.Account

class AccountSpinnerAdapter(
    context: Context,
    accounts: List<Account>
) : ArrayAdapter<Account>(context, 0, accounts) {

    private var selectedAccountName: String? = null
    private val inflater: LayoutInflater = LayoutInflater.from(context)

    /**
     * Matching is by name, so every account sharing that name is bolded. Null matches only
     * accounts whose name is null.
     */
    fun setSelectedAccountName(newSelectedAccountName: String?) {
        selectedAccountName = newSelectedAccountName
        notifyDataSetChanged()
    }

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        // The collapsed spinner shows a blank View rather than an account.
        return convertView ?: View(context)
    }

    override fun getDropDownView(
        position: Int,
        convertView: View?,
        parent: ViewGroup
    ): View {
        val view: View
        val holder: NewUiSpinnerRowsBinding

        if (convertView == null) {
            holder = NewUiSpinnerRowsBinding.inflate(inflater, parent, false)
            view = holder.root
            // The binding is stored in the tag so recycled rows skip inflation. The cast in the
            // else branch relies on every convertView having come from this method.
            view.tag = holder
        } else {
            view = convertView
            holder = view.tag as NewUiSpinnerRowsBinding
        }

        getItem(position)?.let { account ->
            holder.firstText.text = account.name
            holder.secondText.text = account.accountId.toString()

            if (account.name == selectedAccountName) {
                holder.firstText.setTypeface(null, Typeface.BOLD)
            } else {
                holder.firstText.setTypeface(null, Typeface.NORMAL)
            }
        }

        // The layout's view element is hidden only on the final row; with 3 accounts, that is
        // position 2.
        holder.view.visibility =
            if (position == count - 1) View.GONE else View.VISIBLE

        return view
    }
}
