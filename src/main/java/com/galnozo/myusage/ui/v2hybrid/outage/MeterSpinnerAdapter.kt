/*
 * Shows meters in a spinner as "service - meterId" text. It inflates the platform dropdown item
 * layout for both the open list and the closed view and reuses any recycled view it is given.
 */
package com.galnozo.myusage.ui.v2hybrid.outage

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.TextView
import com.galnozo.myusage.R
import com.galnozo.myusage.ui.v2hybrid.model.Meter

class MeterSpinnerAdapter(context: Context, meters: List<Meter>) :
    ArrayAdapter<Meter>(context, android.R.layout.simple_spinner_dropdown_item, meters) {

    private val inflater = LayoutInflater.from(context)

    override fun getDropDownView(position: Int, convertView: View?, parent: ViewGroup): View {
        // A null item keeps whatever text the recycled view already showed, and a null service or
        // meterId prints as null.
        val view = (convertView ?: inflater.inflate(android.R.layout.simple_spinner_dropdown_item, parent, false)) as TextView
        getItem(position)?.let {

            view.text = "${it.service} - ${it.meterId}"

        }
        return view
    }

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        // Uses the same layout and text as getDropDownView and differs only in the padding below.
        val view = (convertView ?: inflater.inflate(android.R.layout.simple_spinner_dropdown_item, parent, false)) as TextView
        getItem(position)?.also {
            view.text = "${it.service} - ${it.meterId}"
        }
        // The closed spinner view drops the layout's vertical padding.
        view.setPadding(view.paddingLeft, 0, view.paddingRight, 0)
        return view
    }
}
