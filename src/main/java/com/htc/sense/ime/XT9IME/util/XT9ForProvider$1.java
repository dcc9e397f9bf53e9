package com.htc.sense.ime.XT9IME.util;

/* synthetic */ class XT9ForProvider$1 {
}
