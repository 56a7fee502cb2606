/*
 * Shows a list of Usage records passed in by the launching screen, titled with the unit of measure
 * it was given. The dataList and selectedUOM extras go to UsageDataRecyclerAdapter. The layout is
 * drawn edge to edge, with the toolbar and list padded for the system bars.
 */
package com.galnozo.myusage

import android.os.Bundle
import com.galnozo.myusage.models.Usage
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.core.view.ViewCompat
import androidx.core.view.WindowCompat
import androidx.core.view.WindowInsetsCompat
import androidx.core.view.updatePadding
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.galnozo.myusage.utils.DisplayUtil

class UsageDataActivity : AppCompatActivity() {

    private lateinit var layoutManager:RecyclerView.LayoutManager
    private lateinit var data_recyclerView:RecyclerView
    private lateinit var tv_usage_title:TextView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Edge-to-edge drawing puts content under the system bars, which is why the toolbar and
        // list are padded by insets below.
        WindowCompat.setDecorFitsSystemWindows(window, false)
        setContentView(R.layout.activity_usage_data)

        val toolbar: androidx.appcompat.widget.Toolbar = findViewById(R.id.toolbar)
        setSupportActionBar(toolbar)
        supportActionBar?.setTitle(null)
        DisplayUtil.applyTopPaddingInsets(toolbar)

        layoutManager = LinearLayoutManager(this)

        // The dataList extra is required; if it is missing, !! throws and the screen fails to
        // open.
        val dataList = intent.getParcelableArrayListExtra<Usage>("dataList")!!
        // The string template turns a missing selectedUOM into the text "null" rather than null.
        val selectedUOM = "${intent.getStringExtra("selectedUOM")}"

        tv_usage_title = findViewById(R.id.titleView)
        data_recyclerView = findViewById(R.id.dataRecyclerView)

        tv_usage_title.text = selectedUOM
        tv_usage_title.contentDescription = getString(R.string.accessibility_usage_summary_UOM, selectedUOM)
        data_recyclerView.layoutManager = layoutManager
        data_recyclerView.adapter = UsageDataRecyclerAdapter(this,dataList,selectedUOM)

        // The list gets bottom padding equal to the navigation bar height, with clipToPadding off.
        // This lets the last rows scroll clear of the bar while earlier rows still draw beneath
        // it. The insets are returned unconsumed.
        ViewCompat.setOnApplyWindowInsetsListener(data_recyclerView) { v, windowInsets ->
            val insets = windowInsets.getInsets(WindowInsetsCompat.Type.navigationBars())
            v.updatePadding(bottom = insets.bottom)
            (v as RecyclerView).clipToPadding = false
            windowInsets
        }
    }
}
