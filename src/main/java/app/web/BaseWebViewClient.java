package app.web;

import android.webkit.WebViewClient;

/** The page client the resolvers' WebViews share; each overrides what its page needs. */
public class BaseWebViewClient extends WebViewClient {
}
