/*
 * A fallback item whose blank package name keeps it always hidden.
 */
package com.coloros.sharescreen.connecting.link.view

internal class DefaultLinkItem : LinkItem
