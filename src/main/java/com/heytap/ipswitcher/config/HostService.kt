package com.heytap.ipswitcher.config

import com.heytap.nearx.cloudconfig.anotation.FieldIndex
import com.heytap.nearx.cloudconfig.observable.Observable

/** The cloud config of host strategies. */
interface HostService {
    val allHostStrategyConfig: Observable<List<HostStrategy>>
}

/** The IP strategy (see IPStrategy.Factory) of one host. */
data class HostStrategy(
    @FieldIndex(index = 1)
    val host: String = "",
    @FieldIndex(index = 2)
    val strategy: String = ""
)
