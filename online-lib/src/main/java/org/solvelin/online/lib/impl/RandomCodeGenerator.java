/*
 * Strips the four dashes from a random UUID's 36-character text, leaving 32 lowercase characters.
 */
package org.solvelin.online.lib.impl;

import java.util.UUID;

import org.solvelin.online.lib.api.OnlineCodeGenerator;

/**
 * Codes of 32 random hexadecimal digits.
 */
public class RandomCodeGenerator implements OnlineCodeGenerator {

    @Override
    public String generateCode() {
        return UUID.randomUUID().toString().replace("-", "");
    }
}
