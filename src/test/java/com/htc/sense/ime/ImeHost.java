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
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ImeHost {
    @Test
    public void run() throws Exception {
        if (Boolean.getBoolean("land")) RuntimeEnvironment.setQualifiers("+land");
        ImeDriver d = new ImeDriver();
        d.type(System.getProperty("keys", ""));
        System.out.println("field: " + d.text());
        System.out.println("candidates: " + d.candidates());
        System.out.println("png: " + d.png("ime-input-view.png").getAbsolutePath());
    }
}
