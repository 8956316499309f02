/*
 * Empty class with only a no-argument constructor.
 */
package com.dorderex.TinyPushHeroes;

public class GooglePay {
    
    public GooglePay() {
    }
}
