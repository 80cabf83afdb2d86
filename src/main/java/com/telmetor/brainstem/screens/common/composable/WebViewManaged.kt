package com.telmetor.brainstem.screens.common.composable

import android.app.AlertDialog
import android.content.Context
import android.graphics.Bitmap
import android.util.Log
import android.view.ViewGroup
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebResourceResponse
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.remember
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.viewinterop.AndroidView
import app.browser.OpenUrlClickListener
import app.permissions.PermissionDialogClickListener
import java.io.BufferedReader
import java.io.IOException
import java.io.InputStreamReader

/**
 * onLoadingStateChanged and onError are required and fire from the client callbacks; the page
 * start and finish handlers default to no-ops and receive the URL the WebView reports.
 */
@Composable
fun ManagedWebView(
    url: String,
    modifier: Modifier = Modifier,
    onLoadingStateChanged: (Boolean) -> Unit,
    onError: (errorCode: Int?, errorDescription: String?) -> Unit,
    onPageStartedHandler: (url: String?) -> Unit = {},
    onPageFinishedHandler: (url: String?) -> Unit = {}
) {
    val context = LocalContext.current
    // Holds the same instance as webView so that onDispose can reach it and clear it after
    // destroying it.
    val webViewRef = remember { mutableStateOf<WebView?>(null) }

    // Created once per composition with the composable's context, so recompositions reuse this
    // view and its client rather than building a new WebView.
    val webView = remember {
        WebView(context).apply {
            layoutParams = ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT
            )

            webViewClient = object : WebViewClient() {
                private val errorTemplateFileName = "help_error_template.html"
                // Used both as the base URL for the template error page and to recognise that
                // page's own loads and errors in the callbacks below.
                private val errorBaseUrl =
                    "file:///android_asset/" // Base URL for template resources
                // Marker in the template that is replaced by the error text before the page is
                // loaded.
                private val placeholder = "__ERROR_DESCRIPTION__"

                // Exact string equality: a start event whose URL is exactly the asset base URL
                // neither raises the loading flag nor reaches onPageStartedHandler, and any other
                // URL does both.
                override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
                    Log.d("ManagedWebView", "onPageStarted: $url")
                    // Only show loading indicator for the main requested URL, not our base URL for errors
                    if (url != errorBaseUrl) {
                        Log.d("ManagedWebView", "Starting load for non-error page: $url")
                        onLoadingStateChanged(true)
                        onPageStartedHandler(url)
                    } else {
                        Log.d("ManagedWebView", "Skipping loading indicator for error page base URL: $url")
                    }
                }

                // Clears the loading flag for every finished load, including the error pages, so
                // the indicator ends even when the start event was skipped.
                override fun onPageFinished(view: WebView?, url: String?) {
                    Log.d("ManagedWebView", "Finished loading: $url")
                    onLoadingStateChanged(false)
                    onPageFinishedHandler(url)
                    super.onPageFinished(view, url)
                }

                // Shows a minimal built-in error page when the template can't be used
                private fun loadBasicErrorFallback(view: WebView?, errorDescription: String) {
                    // The HTML is built and loaded in a posted task rather than inside the error
                    // callback; if view is null nothing is posted and no page is shown.
                    view?.post {
                        val basicErrorHtml = """
                            <html><body style='font-family: sans-serif; padding: 20px;'>
                            <h2>Error Loading Page</h2>
                            <p>Could not load the help content.</p>
                            <p><i>Details: $errorDescription</i></p>
                            </body></html>
                            """.trimIndent()
                        view.loadData(basicErrorHtml, "text/html", "UTF-8")
                    }
                }

                // Sorts errors into three cases: a main-frame error on a normal URL shows the
                // error page, an error on a URL under the asset base URL is reported without
                // another page, and anything else is only logged.
                override fun onReceivedError(
                    view: WebView?,
                    request: WebResourceRequest?,
                    error: WebResourceError?
                ) {
                    val errorUrl = request?.url?.toString()
                    val errorCode = error?.errorCode
                    // A null, empty or whitespace-only description becomes the generic message, so
                    // the callers and the page always get some text.
                    val errorDesc = error?.description?.toString()
                        ?.takeIf { it.isNotBlank() } ?: "An unknown error occurred."

                    // Load error page for main frame errors, *unless* it's already our error page's base URL
                    if (request?.isForMainFrame == true && !errorUrl.isNullOrEmpty() && !errorUrl.startsWith(
                            errorBaseUrl
                        )
                    ) {
                        Log.e(
                            "ManagedWebView",
                            "Error loading main frame URL: $errorUrl, Code: $errorCode, Desc: $errorDesc"
                        )
                        onLoadingStateChanged(false) // Stop indicator on error
                        onError(errorCode, errorDesc) // Notify Composable

                        // Load the template error page
                        try {
                            // readAssetText handles its own IOException and returns null, so a
                            // missing or unreadable template goes through the else branch below.
                            val errorHtmlTemplate =
                                readAssetText(context, errorTemplateFileName)
                            if (errorHtmlTemplate != null) {
                                // Replaces every occurrence of the marker; for example, a
                                // description "net::ERR_NAME_NOT_RESOLVED" is placed wherever
                                // __ERROR_DESCRIPTION__ appears in the template.
                                val errorHtml = errorHtmlTemplate.replace(placeholder, errorDesc)
                                view?.post {
                                    // Loading with the asset base URL lets relative links in the
                                    // template resolve against the assets folder, and makes this
                                    // page's own errors fall into the second branch of
                                    // onReceivedError.
                                    view.loadDataWithBaseURL(
                                        errorBaseUrl,
                                        errorHtml,
                                        "text/html",
                                        "UTF-8",
                                        null
                                    )
                                }
                            } else {
                                Log.e(
                                    "ManagedWebView",
                                    "Failed to read error template file: $errorTemplateFileName"
                                )
                                // Fallback to basic error HTML
                                loadBasicErrorFallback(view, errorDesc)
                                // Also notify that loading finished (albeit with previous or basic HTML)
                                onLoadingStateChanged(false)
                                // In this branch the caller has already had onError with the
                                // original code, so it now gets a second call with a null code and
                                // the fallback message.
                                onError(
                                    null,
                                    "Failed to load custom error template, showing basic fallback."
                                )
                            }
                        } catch (e: IOException) {
                            Log.e(
                                "ManagedWebView",
                                "IOException reading error template file: $errorTemplateFileName",
                                e
                            )
                            // Fallback to basic error HTML on exception
                            loadBasicErrorFallback(view, errorDesc)
                            onLoadingStateChanged(false)
                            onError(
                                null,
                                "Failed to load custom error template, showing basic fallback."
                            )
                        }

                    } else if (errorUrl != null && errorUrl.startsWith(errorBaseUrl)) {
                        // If the error occurred *while loading our error template*, just log it.
                        Log.e(
                            "ManagedWebView",
                            "Critical Error: Failed to load the custom error page template processing. Code: $errorCode, Desc: $errorDesc"
                        )
                        // The error here is on the error page's own load, so the flag is cleared
                        // and the description is prefixed, with no further page loaded, which
                        // avoids loading error pages in a loop.
                        onLoadingStateChanged(false)
                        onError(errorCode, "Failed to load error page: $errorDesc")
                    } else {
                        // Sub-resource error, just log it
                        Log.w(
                            "ManagedWebView",
                            "Non-main frame error: $errorUrl, Code: $errorCode, Desc: $errorDesc"
                        )
                    }
                }

                // Only main-frame HTTP errors clear the flag and notify the caller; sub-resource
                // HTTP errors pass straight to the superclass.
                override fun onReceivedHttpError(
                    view: WebView?,
                    request: WebResourceRequest?,
                    errorResponse: WebResourceResponse?
                ) {
                    val requestUrl = request?.url?.toString()
                    val statusCode = errorResponse?.statusCode
                    val reasonPhrase = errorResponse?.reasonPhrase

                    if (request?.isForMainFrame == true) {
                        Log.e(
                            "ManagedWebView",
                            "HTTP Error loading URL: $requestUrl, Status: $statusCode $reasonPhrase"
                        )
                        onLoadingStateChanged(false)
                        // A 404 with reason "Not Found" is reported as code 404 and "HTTP Error:
                        // 404 Not Found"; a missing reason phrase is printed as null.
                        onError(statusCode, "HTTP Error: $statusCode $reasonPhrase") // Notify Composable
                    }
                    super.onReceivedHttpError(view, request, errorResponse)
                }

                // Returning false lets the WebView load the URL itself, while true cancels that
                // navigation in the view.
                override fun shouldOverrideUrlLoading(
                    view: WebView?,
                    request: WebResourceRequest?
                ): Boolean {
                    val urlString = request?.url?.toString()

                    if (urlString == null || view == null) {
                        return false // Cannot handle null URL, let default behavior proceed.
                    }

                    // --- Handle our internal brainstem links ---
                    if (urlString.contains("//brainstem")) {
                        // This test runs before the scheme check, so an http or https URL
                        // containing "//brainstem" also loads in the view without the dialog.
                        Log.d("ManagedWebView", "Internal link detected: $urlString")
                        return false // Allow default handling by WebViewClient (load in WebView)
                    } else {
                        // --- Handle external/other links (http/https) ---
                        if (urlString.startsWith("http://") || urlString.startsWith("https://")) {
                            // The dialog uses the composable's context; the positive button gets a
                            // listener built from the context and the URL, the negative button a
                            // PermissionDialogClickListener built with 3.
                            AlertDialog.Builder(context)
                                .setTitle("External Link")
                                .setMessage("Open this link in your default browser?\n\n$urlString")
                                .setPositiveButton(
                                    "Open",
                                    OpenUrlClickListener(
                                        context,
                                        urlString
                                    )
                                )
                                .setNegativeButton(
                                    "Cancel",
                                    PermissionDialogClickListener(3)
                                )
                                .setIcon(android.R.drawable.ic_dialog_alert)
                                .show()
                            // The page stays on its current URL whether or not the user confirms,
                            // because the navigation is cancelled before the dialog is answered.
                            return true // We handled it (by showing dialog), prevent WebView main frame loading
                        } else {
                            // Other schemes (file://, mailto:, etc.) - let default WebView handling proceed
                            return false
                        }
                    }
                }
            }

            // Configure WebView settings
            settings.javaScriptEnabled = false
            settings.domStorageEnabled = false
            // General file access is off, but the error template is passed in as a string read
            // through the asset manager, so it does not depend on this setting.
            settings.allowFileAccess = false
            settings.loadsImagesAutomatically = true
            // Every load is fetched again rather than served from the cache.
            settings.cacheMode = WebSettings.LOAD_NO_CACHE

            // Runs inside the remember block, so the reference is set once, when the view is
            // created.
            webViewRef.value = this // Keep reference for disposal
        }
    }

    // Handle WebView destruction
    DisposableEffect(Unit) {
        // Loading is stopped before destroy, and the reference is cleared afterwards so later code
        // cannot reach a destroyed view.
        onDispose {
            Log.d("ManagedWebView", "Disposing WebView instance")
            webViewRef.value?.stopLoading()
            webViewRef.value?.destroy()
            webViewRef.value = null
        }
    }

    // The factory hands back the remembered instance; update runs on every recomposition and
    // compares the view's current URL with the parameter.
    AndroidView(
        factory = { webView },
        modifier = modifier,
        update = { view ->
            // Load the URL only if it has changed
            if (view.url != url) {
                Log.d("ManagedWebView", "Update: Loading URL: $url")
                // When the parameter changes from one address to another, the new one is loaded
                // once; recomposing with an unchanged URL does not start another load.
                view.loadUrl(url)
            }
        }
    )
}

/**
 * Safely reads text content from an asset file.
 * @param context The context to access assets.
 * @param fileName The name of the asset file within the "assets" folder.
 * @return The content of the file as a String, or null if an I/O error occurs.
 */
fun readAssetText(context: Context, fileName: String): String? {
    // Reads the whole asset as text; use closes the reader and the stream on success and on
    // exceptions, and any IOException on the way is logged and turned into null.
    return try {
        // Use use blocks for automatic resource closing
        context.assets.open(fileName).use { stream ->
            BufferedReader(InputStreamReader(stream)).use { reader ->
                reader.readText()
            }
        }
    } catch (e: IOException) {
        Log.e("ManagedWebView", "Error reading asset file: $fileName", e)
        null // Return null on error
    }
}
