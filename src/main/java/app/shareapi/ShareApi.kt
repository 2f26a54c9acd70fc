/*
 * ShareApi adds no members; it only extends ShareApiBase.
 */
package app.shareapi

interface ShareApi : ShareApiBase
