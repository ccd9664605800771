/*
 * A WebChromeClient subclass that keeps the platform's default behaviour.
 */
package com.client.X5client;

import android.webkit.WebChromeClient;

public class X5WebChromeClient extends WebChromeClient {

    public X5WebChromeClient() {
        super();
    }
}
