package elnevo.interred.de.apppublishing

/** The archive's offline reader is the same screen as the kiosk's. */
typealias OfflineGalleryReaderActivity = OfflineReaderActivity

/** The online e-paper reader adapts to tablets itself. */
typealias WebViewPdfReaderTablet = WebViewPdfReader

/** A link of an e-paper page opens in the in-app browser, which sends the same token headers. */
typealias ArticleViewModeActivity = InAppBrowser
