package com.heytap.baselib.cloudctrl.interface_

/** The earlier names of the handler and parser types. */
interface StatisticHandler : com.heytap.baselib.cloudctrl.api.StatisticHandler

interface ExceptionHandler : com.heytap.baselib.cloudctrl.api.ExceptionHandler

interface ModuleParser : com.heytap.baselib.cloudctrl.api.ModuleParser
