/*
 * Checked exception with no message or cause, built with no arguments.
 */
package com.alnedor.wordapp;

public class WordAppCameraException extends Exception {
    public WordAppCameraException(){
        super();
    }
}
