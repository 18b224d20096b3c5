package app.document.detail

/**
 * What a tapped suggestion row hands to its callback: the handler that opens the document.
 */
typealias SuggestionAction = DocumentHandler
