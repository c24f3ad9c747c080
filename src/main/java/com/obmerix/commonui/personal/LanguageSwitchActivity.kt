/*
 * Lists the available languages and lets the user switch between them. initData builds one
 * LanguageBean per index from two title string arrays and PublicUtils.getLanguageArray(), then
 * marks the current language as checked. The checked language is saved under the "language" key
 * with SpUtils.putNotSp. A click compares the tapped language with that saved value, and only a
 * different one triggers re-marking and AccountManagement.switchLanguage.
 */
package com.obmerix.commonui.personal

import android.content.Context
import android.content.Intent
import android.view.View

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.obmerix.commonui.R
import com.obmerix.commonui.network.AccountManagement
import com.obmerix.commonutils.base.BaseActivity
import com.obmerix.commonutils.network.LanguageAdapter
import com.obmerix.commonutils.network.bean.LanguageBean
import com.obmerix.commonutils.utils.PublicUtils
import com.obmerix.commonutils.utils.SpUtils

class LanguageSwitchActivity : BaseActivity() {

  companion object {
    private const val TAG = "LanguageSwitchActivity"

    fun start(context: Context) {
      context.startActivity(Intent(context, LanguageSwitchActivity::class.java))
    }
  }

  /**
   * Assigned in initView; initData and initListener dereference it, so initView must run before
   * them.
   */
  private lateinit var adapter: LanguageAdapter

  override fun setLayoutViewId(): Int {
    return R.layout.activity_language_switch
  }

  override fun initView() {
    baseTitleView.visibility = View.VISIBLE
    titleTv.text = getString(R.string.personal_center_language_switch_mine_yuyan)
    findViewById<RecyclerView>(R.id.language_list).layoutManager = LinearLayoutManager(this)
    adapter =
      LanguageAdapter()
    findViewById<RecyclerView>(R.id.language_list).adapter = adapter
  }

  override fun initData() {
    // The three arrays are read in parallel using titleArray1's size. For example, if titleArray1
    // has 5 entries, indexes 0 to 4 are read from titleArray2 and the language array as well.
    val titleArray1 = resources?.getStringArray(R.array.personal_center_language_switch_language_title_array1)
    val titleArray2 = resources?.getStringArray(R.array.personal_center_language_switch_language_title_array2)
    if (titleArray1 != null && titleArray2 != null) {
      val size = titleArray1.size
      for (index in 0 until size) {
        val bean = LanguageBean(titleArray1[index], titleArray2[index], PublicUtils.getLanguageArray()[index], false)
        adapter.addData(bean)
      }
    }
    initLanguage(PublicUtils.getCurrentLanguage())
  }

  /**
   * Every row whose language equals the argument is checked and saved, and all others are cleared.
   * If nothing matches, no row is checked and nothing is saved.
   */
  private fun initLanguage(language: String) {
    adapter.data.forEach {
      if (language == it.language) {
        it.isCheck = true
        // 把当前使用的语种保存起来
        SpUtils.putNotSp("language", language)
      } else {
        it.isCheck = false
      }
    }
    // A full refresh is used because both the old and the new checked rows change.
    adapter.notifyDataSetChanged()
  }

  override fun initListener() {
    adapter.setOnItemClickListener { _, _, position ->
      val bean = adapter.getItem(position)
      // 取出上次保存的语种，与此次点击的语种比较，不一样才切换
      val language = SpUtils.getStringNotSp("language")
      // Tapping the already saved language does nothing.
      if (bean.language != language) {
        initLanguage(bean.language)
        AccountManagement.switchLanguage(this)
      }
    }
  }

  /**
   * Nothing is subscribed here; the override only satisfies BaseActivity.
   */
  override fun initSubscribe() {

  }

}
