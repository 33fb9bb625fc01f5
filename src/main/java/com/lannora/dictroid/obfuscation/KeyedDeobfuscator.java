package com.lannora.dictroid.obfuscation;

/**
 * Stand-in for the decoder of legacy obfuscated preferences (keyed by salt, package name and
 * device id): it makes no key and decodes nothing, so every legacy purchase and licence value is
 * undecodable and the app's own purchase and licence state stays as it is.
 */
public class KeyedDeobfuscator implements Deobfuscator {

    public KeyedDeobfuscator(byte[] salt, String packageName, String deviceId) {
    }

    @Override
    public String deobfuscate(String value) throws DeobfuscationException {
        throw new DeobfuscationException("legacy values are not decoded");
    }
}
