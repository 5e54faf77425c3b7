/*
 * Declares a one-method callback that receives an integer result.
 */
package com.alnedor.wordapp;

public interface Callback {
    void call(int result);
}
