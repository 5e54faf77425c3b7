package com.alnedor.wordapp.interfaces;

public interface IQrFunctions {
    String VERSION_NAME();
    void OpenQrScanner(boolean qrFromIntent);
    void clearHistory();
    void exit();
}
