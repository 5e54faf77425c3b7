/*
 * Callback contract receiving an error code, message and failing URL.
 */
package com.alnedor.wordapp.interfaces;

public interface IWebViewErrorHandler {
    void onWebViewError(int errorCode, String message, String failingUrl);
}
