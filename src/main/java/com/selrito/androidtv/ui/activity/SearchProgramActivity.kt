/*
 * Runs a TV program search screen: keys in a six-column on-screen keyboard append characters to
 * inputTv, the clear and delete buttons edit it, and each edit goes through updateKeyword. A blank
 * keyword resets the screen to its hint state, and any other keyword starts a search through
 * requestSearch. requestSearch calls ApiManager.searchProgram in a lifecycle coroutine with the
 * shared page counter and PAGE_SIZE. startNewSearch and loadNextPage both read and write page and
 * hasMore: a new search resets them to page one, and each load-more request moves to the next page
 * and appends its rows.
 */
package com.selrito.androidtv.ui.activity

import android.os.Bundle
import android.view.MotionEvent
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.widget.LinearLayoutCompat
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import api.ApiManager
import com.selrito.androidtv.mvp.adapter.SearchKeyAdapter
import com.selrito.androidtv.mvp.adapter.SearchProgramAdapter
import com.selrito.androidtv.mvp.data.SearchProgramData
import com.selrito.androidtv.mvp.data.ProgramList
import com.selrito.androidtv.utils.colorOf
import com.selrito.androidtv.utils.hide
import com.selrito.androidtv.utils.setupFocus
import com.selrito.androidtv.utils.show
import com.zylp.fitness.R
import helper.AppTracker
import helper.Navigator
import kotlinx.coroutines.launch
import tools.AppLog
import tools.ToastUtil

class SearchProgramActivity : BaseActivity() {

  private val TAG = "SearchProgramActivity"
  /**
   * Sent as the page size of every request and also used by startNewSearch to decide whether more
   * pages may exist.
   */
  private val PAGE_SIZE = 20

  lateinit var keyRv: RecyclerView

  lateinit var keyAdapter: SearchKeyAdapter

  lateinit var closeBtn: TextView

  lateinit var resultRv: RecyclerView

  private lateinit var resultAdapter: SearchProgramAdapter

  lateinit var clearGroup: LinearLayoutCompat

  lateinit var clearImg: ImageView

  lateinit var clearTv: TextView

  lateinit var deleteGroup: LinearLayoutCompat

  lateinit var deleteImg: ImageView

  lateinit var deleteTv: TextView

  private lateinit var inputTv: TextView

  private lateinit var emptyGroup: LinearLayoutCompat

  lateinit var hintImg: ImageView

  lateinit var labelTv: TextView

  override fun getLayoutId() = R.layout.activity_search_program


  /**
   * The page name passed here matches the one passed to pageEnd in onStop, so the two calls pair
   * up.
   */
  override fun onResume() {
    super.onResume()
    // 添加 APP 统计
    AppTracker.pageStart(TAG + "::节目搜索")
  }

  override fun onStop() {
    super.onStop()
    // 退出 APP 统计
    AppTracker.pageEnd(TAG + "::节目搜索")
  }

  override fun initViews(bundle: Bundle?) {
    // 初始化组件
    keyRv = findViewById(R.id.search_key_rv)
    closeBtn = findViewById(R.id.search_close)
    clearGroup = findViewById(R.id.search_clear_group)
    clearImg = findViewById(R.id.search_clear_img)
    clearTv = findViewById(R.id.search_clear_tv)
    deleteGroup = findViewById(R.id.search_delete_group)
    deleteImg = findViewById(R.id.search_delete_img)
    deleteTv = findViewById(R.id.search_delete_tv)
    inputTv = findViewById(R.id.search_input_tv)
    emptyGroup = findViewById(R.id.search_empty_group)
    hintImg = findViewById(R.id.search_hint_img)
    resultRv = findViewById(R.id.search_result_rv)
    labelTv = findViewById(R.id.search_label_tv)
    // Starts in the same state that updateKeyword sets for a blank keyword: hint visible, label
    // hidden.
    hintImg.show()
    labelTv.hide()

    // 关闭按钮焦点改变
    closeBtn.setOnFocusChangeListener { _, focus ->
      closeBtn.setTextColor(colorOf(if (focus) R.color.black else R.color.white))
    }
    // 关闭
    closeBtn.setOnClickListener {
      finish()
    }
    closeBtn.setupFocus()

    // 键盘适配器
    keyAdapter = SearchKeyAdapter().apply {
      setOnKeyInputListener {
        // 输入内容最多 20 个字符
        if (inputTv.text.length >= 20) {
          return@setOnKeyInputListener
        }
        // Each key appends one character, so typing "ab" runs two searches, for "a" and then "ab",
        // each from page one.
        updateKeyword("${inputTv.text}$it")
      }
    }
    keyRv.layoutManager = GridLayoutManager(this, 6)
    keyRv.addItemDecoration(SearchKeyAdapter.ItemDecoration())
    keyRv.adapter = keyAdapter

    resultAdapter = SearchProgramAdapter().apply {
      // 点击事件
      setOnItemClickListener {
        Navigator.openProgram(this@SearchProgramActivity, null, it.id)
      }
      // 加载下一页
      setOnLoadMoreListener {
        // The guard stops paging once hasMore has become false, and only startNewSearch sets it
        // back to true.
        if (hasMore) {
          loadNextPage()
        }
      }
    }
    resultRv.layoutManager = GridLayoutManager(this, 4)
    resultRv.addItemDecoration(SearchProgramAdapter.ItemDecoration())
    resultRv.adapter = resultAdapter

    // 清空按钮焦点改变
    clearGroup.setOnFocusChangeListener { _, focus ->
      when (focus) {
        true -> {
          clearImg.setImageResource(R.drawable.ic_clr_s)
          clearTv.setTextColor(colorOf(R.color.black))
        }
        false -> {
          clearImg.setImageResource(R.drawable.ic_clr_n)
          clearTv.setTextColor(colorOf(R.color.white))
        }
      }
    }
    // 清空输入内容
    clearGroup.setOnClickListener {
      updateKeyword("")
    }
    clearGroup.setupFocus()

    // 删除按钮焦点改变
    deleteGroup.setOnFocusChangeListener { _, focus ->
      when (focus) {
        true -> {
          deleteImg.setImageResource(R.drawable.ic_del_s)
          deleteTv.setTextColor(colorOf(R.color.black))
        }
        false -> {
          deleteImg.setImageResource(R.drawable.ic_del_n)
          deleteTv.setTextColor(colorOf(R.color.white))
        }
      }
    }
    // 删除输入的一个字符
    deleteGroup.setOnClickListener {
      if (!inputTv.text.isNullOrBlank()) {
        // Removes the last character, so "abc" becomes "ab" and runs a new search, while "a"
        // becomes "" and returns to the hint state.
        updateKeyword(inputTv.text.subSequence(0, inputTv.text.length - 1).toString())
      }
    }
    deleteGroup.setupFocus()
  }

  /** 加载下一页 */
  private fun loadNextPage() {
    // The page is advanced before requestSearch runs, because requestSearch reads page when it
    // builds the request.
    page++
    requestSearch {
      val list = it.list.row
      if (list.isNullOrEmpty()) {
        // An empty page ends paging and shows a toast, and the rows already in the adapter stay in
        // place.
        hasMore = false
        ToastUtil.show(this@SearchProgramActivity, R.string.no_more_data)
      } else {
        resultAdapter.append(list)
      }
    }
  }

  /**
   * Pages are numbered from 1, and a new search resets this counter to 1.
   */
  private var page = 1
  private var hasMore = true

  /** 开始新的搜索 */
  private fun startNewSearch() {
    hasMore = true
    page = 1
    requestSearch {
      val list = it.list.row
      if (list.isNullOrEmpty()) {
        hasMore = false
        emptyGroup.show()
        resultAdapter.clear()
      } else {
        // With PAGE_SIZE 20, a first page of 20 rows gives 20 % 20 == 0, so hasMore is true; 15
        // rows give false; 40 rows are more than 20, so hasMore is true.
        hasMore = list.size > PAGE_SIZE || list.size % PAGE_SIZE == 0
        emptyGroup.hide()
        AppLog.log("Search", "${list.size}")
        resultAdapter.replace(list)
      }
    }
  }

  private fun requestSearch(callback: (SearchProgramData) -> Unit) {
    showLoading()
    // The keyword is captured before the coroutine starts, so after await it can be compared with
    // whatever the input holds by then.
    val keyword = inputTv.text.toString()
    lifecycleScope.launch {
      try {
        // The keyword is read from the input at request time, with the current page and PAGE_SIZE.
        // Only return_code "0" reaches the callback, and only while the input still holds that
        // keyword; other answers just hide loading.
        ApiManager.searchProgram(keyword, page, PAGE_SIZE).await().let {
          if (it.return_code == "0" && keyword == inputTv.text.toString()) {
            callback(it)
          }
        }
        hideLoading()
      } catch (e: Exception) {
        // A failed request for the keyword still entered is passed on as an empty list, so the
        // caller's empty branch runs: a new search shows the empty view, and paging stops with a toast.
        if (keyword == inputTv.text.toString()) callback(SearchProgramData(ProgramList(ArrayList())))
        ApiManager.handleError(e)
        hideLoading()
      }
    }
  }

  /** 更新搜索关键字 */
  private fun updateKeyword(keyword: String) {
    inputTv.text = keyword
    // A blank keyword clears the results and hides the empty view without sending any request.
    if (keyword.isBlank()) {
      hintImg.show()
      labelTv.hide()
      emptyGroup.hide()
      resultAdapter.clear()
    } else {
      hintImg.hide()
      labelTv.show()
      startNewSearch()
    }
  }

  override fun dispatchTouchEvent(ev: MotionEvent): Boolean {
    // The gesture detector sees each touch first, and an event it consumes never reaches the
    // activity's views.
    if (getGestureDetector().onTouchEvent(ev)) {
      return true
    }
    return super.dispatchTouchEvent(ev)
  }
}
