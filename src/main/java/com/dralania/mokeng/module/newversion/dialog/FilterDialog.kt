/*
 * Shows a bottom-sheet filter that loads condition groups from ProductService into a four-column
 * grid, with a price-range block as the grid's header, and posts the user's choice on EventBus
 * under "TAG_Drawer". newInstance packs the tab id, earlier chosen items as a JSON array, a
 * "low-high" price string and the condition type into arguments, and onCreate reads them back.
 * onViewCreated builds the price block, wires the click handlers and then calls getConditionList,
 * whose result replaces mList and re-marks the earlier choices. Reset posts only the tab id;
 * submit posts the chosen ids and types plus the price string. The request is kept in
 * conditionDisposable and disposed in onDestroyView.
 */
package com.dralania.mokeng.module.newversion.dialog

import android.app.Dialog
import android.os.Bundle
import android.text.Editable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import androidx.core.os.bundleOf
import androidx.core.widget.doAfterTextChanged
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.google.gson.Gson
import com.google.gson.JsonParser
import com.jess.arms.integration.IRepositoryManager
import com.jess.arms.utils.ArmsUtils
import com.dralania.mokeng.R
import com.dralania.mokeng.app.data.api.service.ProductService
import com.dralania.mokeng.app.data.entity.ConditionInfo
import com.dralania.mokeng.app.data.entity.ConditionSection
import com.dralania.mokeng.app.data.entity.newversion.PriceVo
import com.dralania.mokeng.app.event.DrawerEvent
import com.dralania.mokeng.app.showToast
import com.dralania.mokeng.app.utils.FixHeightBottomSheetDialog
import com.dralania.mokeng.module.home.adapter.ConditionAdapter
import com.dralania.mokeng.module.home.adapter.ConditionPriceAdapter
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import me.jessyan.rxerrorhandler.core.RxErrorHandler
import me.jessyan.rxerrorhandler.handler.ErrorHandleSubscriber
import org.simple.eventbus.EventBus

/**
 * 筛选分类
 */
class FilterDialog : BottomSheetDialogFragment() {
    companion object {
        fun newInstance(tabId: String, classifyIds: String?, priceRange: String?, conditionType: Int? = 1): FilterDialog {
            val dialog = FilterDialog()
            dialog.arguments = bundleOf("KEY_ID" to tabId, "KEY_ATTACH" to classifyIds, "KEY_OTHER" to priceRange,
                "KEY_TYPE" to conditionType)
            return dialog
        }
    }

    /**
     * Lazy so the app component is looked up only once the fragment has a context, which is first
     * needed at request time.
     */
    private val errorHandler: RxErrorHandler by lazy { ArmsUtils.obtainAppComponentFromContext(context).rxErrorHandler() }
    private val repositoryManager: IRepositoryManager by lazy { ArmsUtils.obtainAppComponentFromContext(context).repositoryManager() }

    /**
     * Shared with mAdapter and mutated in place: it holds group header sections followed by their
     * item sections, and every handler below indexes it directly.
     */
    private val mList: MutableList<ConditionSection> by lazy { ArrayList<ConditionSection>() }
    private val mAdapter by lazy { ConditionAdapter(mList) }

    //为0时按tabId查询筛选项
    private var conditionType = 1
    private var tabId: String? = null
    private var classifyIds: String? = null
    private var priceRange: String? = null

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        return FixHeightBottomSheetDialog(context!!, R.style.CustomBottomSheetDialogTheme)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Bundle.getInt never returns null, so the fallback of 1 applies only when arguments is
        // null; a missing or null KEY_TYPE reads as 0, which means query by tab id.
        conditionType = arguments?.getInt("KEY_TYPE") ?: 1
        tabId = arguments?.getString("KEY_ID")
        classifyIds = arguments?.getString("KEY_ATTACH")
        priceRange = arguments?.getString("KEY_OTHER")

        // A blank tab id closes the dialog, since the tab id is sent back in every event and is
        // required by the request when the type is 0.
        if (tabId.isNullOrBlank()) {
            showToast(R.string.no_useful_info)
            dismiss()
        }
    }

    override fun onStart() {
        super.onStart()
        // Stretches the sheet container to the full height before the content is measured.
        dialog?.findViewById<View>(R.id.design_bottom_sheet)?.layoutParams?.height = ViewGroup.LayoutParams.MATCH_PARENT
        view?.let { sheetView ->
            //内容布局完成后展开到完整高度
            sheetView.post { BottomSheetBehavior.from(sheetView.parent as View).peekHeight = sheetView.measuredHeight }
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.filter_dialog, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        requireView().findViewById<RecyclerView>(R.id.main_condition_recycler).layoutManager =
                GridLayoutManager(activity, 4)

        // Keeps the price header visible even while the condition list is still empty.
        mAdapter.setHeaderAndEmpty(true)
        //价格的头部HeaderView
        val addFooterView = ArmsUtils.inflate(activity, R.layout.filter_dialog_price)
        editLow = addFooterView.findViewById(R.id.filter_price_edit_low)
        editHigh = addFooterView.findViewById(R.id.filter_price_edit_high)
        // Splits at the first dash: "500-2000" fills 500 and 2000, "10000-" fills 10000 and an
        // empty high field; with no dash both fields get the whole string, because the substring
        // calls return the input when the dash is missing.
        if (!priceRange.isNullOrEmpty()) priceRange?.let {
            editLow?.setText(it.substringBefore("-"))
            editHigh?.setText(it.substringAfter("-"))
        }
        // Both fields share one listener, which clears the preset chips when a typed value is not
        // a preset bound.
        editLow?.doAfterTextChanged(textChangedListener)
        editHigh?.doAfterTextChanged(textChangedListener)

        addFooterView.findViewById<RecyclerView>(R.id.filter_price_recycler).apply {
            layoutManager = GridLayoutManager(activity, 4)
            mAdapterPrice.bindToRecyclerView(this)
            // Tapping a chip toggles it and deselects the rest, then the fields are cleared and
            // refilled from the selected chip; tapping the selected chip again leaves both fields
            // empty. The setText calls fire textChangedListener, but preset bounds and empty text
            // are ignored there, so the chip just chosen stays selected.
            mAdapterPrice.setOnItemClickListener { _, _, position ->
                //更换选中状态
                mListPrice.forEachIndexed { index, priceVo ->
                    if (index != position) priceVo.isSelected = false
                    else priceVo.isSelected = !priceVo.isSelected
                }
                mAdapterPrice.notifyDataSetChanged()
                editLow?.setText("")
                editHigh?.setText("")
                mListPrice.forEach { vo ->
                    if (vo.isSelected) {
                        editLow?.setText(vo.lowPrice)
                        editHigh?.setText(vo.highPrice)
                    }
                }
            }
        }
        mAdapter.addHeaderView(addFooterView)
        mAdapter.bindToRecyclerView(requireView().findViewById<RecyclerView>(R.id.main_condition_recycler))
        //RecyclerView点击事件
        mAdapter.setOnItemClickListener { _, _, position ->
            val t = mList[position]
            // Group headers are not selectable; only item sections toggle.
            if (t.isHeader) return@setOnItemClickListener
            t.t.let { it.isSelected = !it.isSelected }
            mAdapter.notifyDataSetChanged()
        }
        //展开更多
        mAdapter.setOnItemChildClickListener { _, _, position ->
            val clickItem = mList[position]
            // Only header children expand; the header text is the group name, and convert2Section
            // stamped that name into type1, so this matches the header's own items and sets their
            // effect flag to the new expanded state.
            if (!clickItem.isHeader) return@setOnItemChildClickListener
            clickItem.isShowAll = !clickItem.isShowAll
            mList.filter { !it.isHeader }.forEach {
                if (it.t.type1 == clickItem.header) it.t.effect = clickItem.isShowAll
            }
            mAdapter.notifyDataSetChanged()
        }

        // //重置和提交按钮
        requireView().findViewById<TextView>(R.id.main_condition_reset).setOnClickListener {
            // Clears all selections and both price fields, then posts an event carrying only the
            // tab id, with no conditions or price.
            mList.filter { !it.isHeader }.forEach { it.t.isSelected = false }
            mAdapter.notifyDataSetChanged()
            editLow?.setText("")
            editHigh?.setText("")
            EventBus.getDefault().post(DrawerEvent(tabId), "TAG_Drawer")
            dismiss()
        }

        requireView().findViewById<TextView>(R.id.main_condition_submit).setOnClickListener {
            val strings = StringBuilder()
            (editLow?.text.toString()).let { left ->
                val right = (editHigh?.text.toString())
                // The price string is built only if at least one field has text, and the empty
                // side becomes 0: low empty and high 800 gives "0-800", low 300 and high empty
                // gives "300-0", both empty gives "".
                if (left.isNotEmpty() || right.isNotEmpty()) {
                    //价格不足时用0补齐
                    strings.append(if (left.isEmpty()) 0 else left)
                        .append("-").append(if (right.isEmpty()) 0 else right)
                }
            }
            //属性
            val selectedList = ArrayList<ConditionInfo.ArrsBean>().apply {
                // Only id and type are copied into the payload; this is the same JSON shape that
                // getConditionList parses back from classifyIds.
                mList.filter { !it.isHeader && it.t.isSelected }.forEach { condition ->
                    val entity = ConditionInfo.ArrsBean()
                    entity.id = condition.t.id
                    entity.type = condition.t.type
                    add(entity)
                }
            }
            val str = Gson().toJson(selectedList)
            // Gson renders an empty list as "[]", which is posted as an empty string so no
            // selection is sent as "".
            EventBus.getDefault().post(DrawerEvent(tabId, if (str == "[]") "" else str, strings.toString()), "TAG_Drawer")
            dismiss()
        }
        //查询列表
        getConditionList()
    }

    /**
     * 价格区间
     */
    private val mListPrice by lazy {
        mutableListOf<PriceVo>().apply {
            add(PriceVo("0-500", "0", "500"))
            add(PriceVo("500-2000", "500", "2000"))
            add(PriceVo("2000-4000", "2000", "4000"))
            add(PriceVo("4000-6000", "4000", "6000"))
            add(PriceVo("6000-10000", "6000", "10000"))
            // The top range has an empty high price, so choosing it fills only the low field.
            add(PriceVo(getString(R.string.above_10000), "10000", ""))
        }
    }
    private val mAdapterPrice by lazy { ConditionPriceAdapter(mListPrice) }

    private var editLow: EditText? = null
    private var editHigh: EditText? = null

    private var conditionDisposable: Disposable? = null

    override fun onDestroyView() {
        // Disposing the request stops onNext from touching mList and the adapter after the view is
        // gone.
        conditionDisposable?.dispose()
        super.onDestroyView()
    }

    /**
     * Ignores empty text and the preset bounds so that programmatic fills from a chip keep it
     * selected; any other value, such as a typed 700, deselects every chip.
     */
    private val textChangedListener: (Editable?) -> Unit = {
        val value = it.toString()
        if (!value.isNullOrBlank() && value != "0" && value != "500" && value != "2000"
            && value != "2000" && value != "4000" && value != "6000" && value != "10000"
        ) {
            mListPrice.forEach { vo -> vo.isSelected = false }
            mAdapterPrice.notifyDataSetChanged()
        }
    }

    private fun getConditionList() {
        repositoryManager.obtainRetrofitService(ProductService::class.java)
            .conditionList(linkedMapOf<String, Any>().apply {
                put("type", conditionType)
                // The tab id is sent only for type 0; the non-null assertion relies on the blank
                // check in onCreate.
                if (conditionType == 0) {
                    put("tabId", tabId!!)
                }
            })
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .doOnSubscribe { conditionDisposable = it }
            .map { it.result }
            .map {
                // Flattens each group into a header section carrying its name, followed by its
                // item sections, in server order.
                ArrayList<ConditionSection>().apply {
                    it.forEach { conditionInfo ->
                        add(ConditionSection(true, conditionInfo.name).apply {
                            // Marks only groups with more than eight items, matching
                            // convert2Section, which flags the first eight items of a group.
                            isOver8 = conditionInfo.arrs != null && conditionInfo.arrs.size > 8
                        })
                        addAll(convert2Section(conditionInfo))
                    }
                }
            }
            .subscribe(object : ErrorHandleSubscriber<MutableList<ConditionSection>>(errorHandler) {
                override fun onNext(sectionList: MutableList<ConditionSection>) {
                    mList.clear()
                    mList.addAll(sectionList)
                    // Restores an earlier submit: each item whose id appears in the parsed array
                    // is selected and every other item is cleared; an empty array leaves all flags
                    // as the server sent them.
                    if (!classifyIds.isNullOrEmpty()) {
                        val gson = Gson()
                        val jsonArr = JsonParser().parse(classifyIds).asJsonArray
                        val reLists = ArrayList<ConditionInfo.ArrsBean>()
                        jsonArr.forEach {
                            val bean = gson.fromJson(it, ConditionInfo.ArrsBean::class.java)
                            reLists.add(bean)
                        }
                        mList.filter { !it.isHeader }.forEach {
                            for (info in reLists) {
                                if (info.id == it.t.id) {
                                    it.t.isSelected = true
                                    break
                                } else it.t.isSelected = false
                            }
                        }
                    }
                    mAdapter.notifyDataSetChanged()
                }

                // Errors are only printed; mList keeps its previous contents, so the grid may stay
                // empty.
                override fun onError(t: Throwable) {
                    t.printStackTrace()
                }
            })
    }

    /**
     * Stamps each item with its group name in type1 and sets scope on indexes 0 to 7; a group with
     * null arrs yields no items.
     */
    private fun convert2Section(conditionInfo: ConditionInfo): List<ConditionSection> =
            ArrayList<ConditionSection>().apply {
                conditionInfo.arrs?.forEachIndexed { index, child ->
                    child.type1 = conditionInfo.name
                    if (index < 8) child.scope = true
                    this.add(ConditionSection(child))
                }
            }
}
