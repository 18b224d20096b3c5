/*
 * Wraps the optional DocumentHandler that a list item click carries.
 */
package app.contest

import app.document.detail.DocumentHandler

class ItemClick(val payload: DocumentHandler? = null)
