/*
 * A parcelable pair of model and value strings, both empty by default; equality and hash depend on
 * both fields, so items with equal contents match in sets and maps.
 */
package com.coloros.sharescreen.statemanager.config

import android.os.Parcelable
import kotlinx.android.parcel.Parcelize

@Parcelize
class ConfigItem(var model: String = "", var value: String = "") : Parcelable {

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is ConfigItem) return false

        if (model != other.model) return false
        if (value != other.value) return false

        return true
    }

    override fun hashCode(): Int {
        var result = model.hashCode()
        result = 31 * result + value.hashCode()
        return result
    }

    /**
     * Gives a log-friendly form such as ConfigItem{model=a, value=b}.
     */
    override fun toString(): String {
        return "ConfigItem{" +
                "model=" + model +
                ", value=" + value +
                "}"
    }
}
