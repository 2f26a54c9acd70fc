package com.heytap.common.interceptor

/** A lookup step that answers from a DNS source. */
interface IDnsInterceptor : ICommonInterceptor
