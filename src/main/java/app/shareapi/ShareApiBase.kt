package app.shareapi

/**
 * Base of the share API; declares no members yet.
 */
interface ShareApiBase
