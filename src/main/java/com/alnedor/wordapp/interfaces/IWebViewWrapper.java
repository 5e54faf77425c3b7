/*
 * Contract for a web view wrapper covering URL loading, back navigation, history, debugging, a
 * configurable timeout and error reporting to an attached handler.
 */
package com.alnedor.wordapp.interfaces;

public interface IWebViewWrapper {
    String TIMEOUT = "Timeout";
    String UA = " WordApp-Android";
    int DEFAULT_TIMEOUT = 10000;
    void setTimeOut(int newTimeOut);
    void loadUrl(String url);
    void clearHistory();
    void enableDebugger(boolean shouldEnable);
    void goBack();
    boolean canGoBack();
    int getCurrentNavigationHistory();
    void setErrorHandler(IWebViewErrorHandler errorHandler);
}
