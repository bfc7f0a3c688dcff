package com.ixlenor.bench.Adapters

import android.content.Context
import com.ixlenor.bench.Models.CityItemModel

/** Cities for the searchable picker dialog: those of the province set by setProvinceFiltercode (-1: every province). */
class SearchableCityListDialogAdapter(context: Context, resource: Int, items: ArrayList<CityItemModel>) :
    SearchableListDialogAdapter<CityItemModel>(context, resource, items) {

    private var provinceCode = -1

    fun setProvinceFiltercode(code: Int) {
        provinceCode = code
    }

    override fun label(item: CityItemModel): String = item.city

    override fun id(item: CityItemModel): Int = item.cityID

    override fun matches(item: CityItemModel, text: String): Boolean =
        (provinceCode == -1 || item.provinceID == provinceCode) && super.matches(item, text)
}
