/*
 * A single method maps a stored value to its plain value, or throws.
 */
package com.lannora.dictroid.obfuscation;

/**
 * Turns a stored obfuscated value back into its plain value.
 */
public interface Deobfuscator {
    String deobfuscate(String value) throws DeobfuscationException;
}
