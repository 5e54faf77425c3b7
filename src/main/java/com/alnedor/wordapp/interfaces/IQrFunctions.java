/*
 * Contract exposing a version name, QR scanner opening, history clearing and exit.
 */
package com.alnedor.wordapp.interfaces;

public interface IQrFunctions {
    String VERSION_NAME();
    void OpenQrScanner(boolean isStartInAutoMode);
    void clearHistory();
    void exit();
}
