package com.sybetro.util;

/**
 * Holder for the session dialog; WebRequester keeps a reference slot for it.
 */
public class DialogHolder {
}
