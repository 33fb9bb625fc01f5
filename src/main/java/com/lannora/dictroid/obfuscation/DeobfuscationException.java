/*
 * A checked exception carrying only a message that says why decoding failed.
 */
package com.lannora.dictroid.obfuscation;

/**
 * A value could not be deobfuscated.
 */
public class DeobfuscationException extends Exception {
    public DeobfuscationException(String message) {
        super(message);
    }
}
