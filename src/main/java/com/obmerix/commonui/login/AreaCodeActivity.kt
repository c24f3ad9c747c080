/*
 * Lets the user pick an area entry from a bundled JSON list and returns it to the calling activity
 * as a result. The caller launches it through start with a request code. The list is parsed from
 * an asset into listAreas and shown through AreaCodeAdapter. The search box narrows the list,
 * always starting from the full listAreas rather than from the rows currently shown. Tapping a row
 * either returns at once or, when the caller passed notData false, asks for confirmation first;
 * selectCountry then sets RESULT_OK with the chosen bean under "data" and finishes.
 */
package com.obmerix.commonui.login

import android.app.Activity
import android.content.Intent
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import androidx.recyclerview.widget.LinearLayoutManager
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.obmerix.commonui.R
import com.obmerix.commonutils.base.BaseActivity
import com.obmerix.commonutils.dialog.PromptDialog
import com.obmerix.commonutils.network.bean.AreaBean
import com.obmerix.commonutils.utils.PublicUtils
import kotlinx.android.synthetic.main.activity_area_code.*
import org.json.JSONArray
import org.json.JSONException
import java.util.ArrayList

class AreaCodeActivity : BaseActivity() {
    companion object {
        private const val TAG = "AreaCodeActivity"

        /**
         * Uses startActivityForResult so the caller receives the picked AreaBean in
         * onActivityResult under the given requestCode.
         */
        fun start(context: Activity, requestCode: Int, notData: Boolean) {
            val intent = Intent(context, AreaCodeActivity::class.java)
            intent.putExtra("notData", notData)
            context.startActivityForResult(intent, requestCode)
        }
    }

    /**
     * When true, a tapped item is returned without asking; when false, the tap goes through a
     * confirmation dialog. It falls back to true when the extra is absent.
     */
    private var notData = true
    private lateinit var adapter: AreaCodeAdapter
    /**
     * Holds the full, unfiltered list. It stays null if parsing fails; then searching does nothing
     * and clearing the search passes null to the adapter.
     */
    var listAreas: List<AreaBean>? = null

    override fun setLayoutViewId(): Int = R.layout.activity_area_code

    override fun init() {
        notData = intent.getBooleanExtra("notData", true)
    }

    override fun initView() {
        area_list.layoutManager = LinearLayoutManager(
            this,
            LinearLayoutManager.VERTICAL, false
        )
        adapter = AreaCodeAdapter()
        area_list.adapter = adapter

        PublicUtils.setStatusBarView(this, area_status_bar_view)
    }

    override fun initData() {
        try {
            // Parsing into a JSONArray first means malformed JSON throws JSONException and is
            // caught below, leaving the list unset. The array is turned back into a string only so
            // Gson can map it.
            val jsArray = JSONArray(PublicUtils.getAssetsJSON("code.json", this))
            // TypeToken keeps the generic List<AreaBean> type, so Gson builds AreaBean objects
            // rather than maps.
            val type = object : TypeToken<List<AreaBean>>() {}.type
            listAreas = Gson().fromJson(jsArray.toString(), type)

            adapter.setList(listAreas)
        } catch (e: JSONException) {
            e.printStackTrace()
        }
    }

    override fun initListener() {
        area_back_layout.setOnClickListener {
            finish()
        }
        adapter.setOnItemClickListener { _, _, position ->
            val item = adapter.getItem(position)
            if (notData) {
                selectCountry(item)
            } else {
                val dialog = PromptDialog(this)
                dialog.setOnConfirmListener(object : PromptDialog.OnConfirmListener {
                    override fun onConfirm() {
                        selectCountry(item)
                    }

                    override fun onCancel() {

                    }
                })
                dialog.setTitle(getString(R.string.public_module_hint))

                // The hint receives the Chinese name when the app language is "zh", otherwise the
                // English name.
                val areaHint = String.format(
                    getString(R.string.log_in_area_code_hint),
                    if (PublicUtils.getCurrentLanguage() == "zh") item.zh else item.en
                )
                dialog.setContent(areaHint)
                dialog.isShowCancel(true)
                dialog.show()
            }
        }

        et_search.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(source: Editable?) {
                try {
                    val str = source?.toString()
                    // nil 为 TRUE !!!!!!!!!!!!!!!!
                    if (!TextUtils.isEmpty(str)) {
                        listAreas?.let {
                            val result: MutableList<AreaBean> = ArrayList()
                            for (areaBean in it) {
                                val data = mutableListOf(
                                    areaBean.en, areaBean.zh,
                                    areaBean.tw, areaBean.jp
                                )
                                // Matching is a case-sensitive substring test on the four name
                                // fields, and null names are skipped. For example, "Chin" matches
                                // "China" but "chin" does not.
                                var result2 = data.any { item ->
                                    item?.contains(str!!) == true
                                }
                                if (result2) {
                                    result.add(areaBean)
                                }
                            }
                            // Each keystroke replaces the adapter list with a new filtered copy,
                            // so the position given to the click listener indexes the filtered
                            // list.
                            adapter.setList(result)
                        }
                    } else {
                        // Empty text restores the full list.
                        adapter.setList(listAreas)
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }

            override fun beforeTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {

            }

            override fun onTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {

            }
        })
    }

    /**
     * This is the only path that sets a result; the back layout finishes without one.
     */
    private fun selectCountry(item: AreaBean) {
        val intent = Intent()
        intent.putExtra("data", item)
        setResult(Activity.RESULT_OK, intent)
        finish()
    }
}
