// Stand-in for the AgentWeb library (com.just.agentweb), which is not served here.
// Only what X5WebViewClient uses: a plain android.webkit.WebViewClient.
package com.just.agentweb;

public class WebViewClient extends android.webkit.WebViewClient {
}
