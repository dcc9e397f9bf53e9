package com.htc.sense.ime;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * The program's start: mvn -q test -Dtest=ImeHost -Dkeys="hello world". Types the keys on the
 * keyboard the service shows, then prints the field's text and the candidates, and writes a PNG
 * of the input view. -Dland=true starts it with the phone turned (a landscape configuration).
 * With -Dswipes="work the" the trace setting is on, each word is one swipe over its letters' keys
 * after the keys, and a PNG of the keyboard with the last trace is written too.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ImeHost {
    @Test
    public void run() throws Exception {
        if (Boolean.getBoolean("land")) RuntimeEnvironment.setQualifiers("+land");
        String swipes = System.getProperty("swipes", "").trim();
        if (!swipes.isEmpty()) ImeDriver.traceKeyboardOn();
        ImeDriver d = new ImeDriver();
        d.type(System.getProperty("keys", ""));
        if (!swipes.isEmpty()) {
            for (String letters : swipes.split("\\s+")) d.swipe(letters);
            System.out.println("trace png: " + d.keyboardPng("ime-trace.png").getAbsolutePath());
            d.layout();
        }
        System.out.println("field: " + d.text());
        System.out.println("candidates: " + d.candidates());
        System.out.println("png: " + d.png("ime-input-view.png").getAbsolutePath());
    }
}
