package com.htc.sense.ime;

public final class R {
}
