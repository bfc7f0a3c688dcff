/*
 * Holds one brand's name and optional id, with ordering and equality defined for it. Equality and
 * the hash use both fields, while the ordering puts any two brands with the same id level, so
 * sorted collections keep only one brand per id.
 */
package com.ixlenor.bench.Stores.Models

/**
 * Brands with equal brand_id compare as 0 whatever their names; otherwise the longer brand_name
 * sorts after, and equal lengths sort by brand_id.
 */
class StoreBrand: Comparable<StoreBrand> {

    var brand_name: String = ""
    /**
     * Nullable, defaulting to 0; compareValues sorts a null id before any number.
     */
    var brand_id: Int? = 0

    constructor()

    constructor(brand_name: String, brand_id: Int?)     {
        this.brand_name = brand_name
        this.brand_id = brand_id
    }

    override fun compareTo(other: StoreBrand): Int {
        return if(this.brand_id==other.brand_id)
            0
        else
            if(this.brand_name.length!=other.brand_name.length)
                this.brand_name.length.compareTo(other.brand_name.length)
            else
                compareValues(this.brand_id, other.brand_id)
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false

        other as StoreBrand

        if (brand_name != other.brand_name) return false
        if (brand_id != other.brand_id) return false

        return true
    }

    override fun hashCode(): Int {
        var result = brand_name.hashCode()
        // A null id hashes like 0; equals still tells null and 0 apart.
        result = 31 * result + (brand_id ?: 0)
        return result
    }

}
