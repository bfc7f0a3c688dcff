/*
 * Lists provinces in the searchable picker, labelled by province name and identified by province
 * id, using the base adapter's default label-contains search.
 */
package com.ixlenor.bench.Adapters

import android.content.Context
import com.ixlenor.bench.Models.ProvinceItemModel

/** Provinces for the searchable picker dialog. */
class SearchableProvinceListDialogAdapter(context: Context, resource: Int, items: ArrayList<ProvinceItemModel>) :
    SearchableListDialogAdapter<ProvinceItemModel>(context, resource, items) {

    override fun label(item: ProvinceItemModel): String = item.province

    override fun id(item: ProvinceItemModel): Int = item.provinceID
}
