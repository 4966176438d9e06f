/*
 * Declares an empty interface with no methods to implement.
 */
package com.ralvoza.babyhey.utils;

public interface ToastPopupDeleteListener {
}
